/*
 * Runs account requests (type check, sign-in, third-party bind sign-in, bind, captcha, password
 * reset and sign-up) on one dedicated looper thread and reports each outcome as an event on the
 * default EventBus. A caller gets the shared instance, starts the thread, then calls a public
 * request method. That method packs its arguments and an eventId into a Bundle and queues it on
 * the inner handler. The handler dispatches by message code to the private Bundle overload, which
 * builds the call through AirRxNetworkHelper.pack and AirApi, receives results back on this same
 * thread through the Executor implementation, and posts an event tagged with the eventId. On
 * success, every request except the type check and captcha also hands the returned account to
 * Groups after the event is posted.
 */
package com.melsatra.insta360.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.Groups;
import com.melsatra.insta360.event.AirAccountBindSignInEvent;
import com.melsatra.insta360.event.AirAccountCheckTypeEvent;
import com.melsatra.insta360.event.AirAccountDoBindEvent;
import com.melsatra.insta360.event.AirAccountResetPasswordEvent;
import com.melsatra.insta360.event.AirAccountSendCaptchaEvent;
import com.melsatra.insta360.event.AirAccountSignInEvent;
import com.melsatra.insta360.event.AirAccountSignupEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.BindSignInResultData;
import com.melsatra.insta360.model.api.airresult.CheckTypeResultData;
import com.melsatra.insta360.model.api.airresult.DoBindResultData;
import com.melsatra.insta360.model.api.airresult.ResetPasswordResultData;
import com.melsatra.insta360.model.api.airresult.SendCaptchaResultData;
import com.melsatra.insta360.model.api.airresult.SigninResultData;
import com.melsatra.insta360.model.api.airresult.SignupResultData;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;

import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

import rx.schedulers.Schedulers;

/**
 * Serves as both the HandlerThread that owns the request looper and an Executor, so RxJava
 * callbacks can be scheduled back onto that looper. Besides the shared instance and its handler it
 * holds no state; every request's data lives only in its own message Bundle.
 */
public class AirAccountController extends HandlerThread implements Executor {
    /**
     * Bundle keys written by the public request methods and read back by their private overloads.
     * A key a request did not write reads as null, or as 0 for the event id.
     */
    private static final String KEY_EVENT_ID = "event_id";

    /**
     * Holds an account name for sign-in, sign-up and type check, and an email for captcha and
     * password reset.
     */
    private static final String KEY_ACCOUNT = "account";
    /**
     * Carries the third-party token for bind sign-in and bind.
     */
    private static final String KEY_TOKEN = "token";

    private static final String KEY_TYPE = "type";
    private static final String KEY_CAPTCHA = "captcha";
    /**
     * Shared by sign-in, bind, password reset (the new password) and sign-up.
     */
    private static final String KEY_PASSWORD = "password";
    /**
     * Written only by bind and sign-up, and passed to the server unchanged.
     */
    private static final String KEY_SOURCE = "source";

    /**
     * Platform, bind name and avatar serve both bind flows; user name is written only by bind and
     * user data only by bind sign-in.
     */
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_BIND_NAME = "bind_name";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_USER_DATA = "user_data";
    /**
     * Account MSG
     */
    private static final int ACCOUNT_CHECK_TYPE = 100;
    /**
     * Message codes, one per request; handleMessage maps each to the private overload of the same
     * name. They need only be distinct within AccountHandler, since no other handler sees them.
     */
    private static final int ACCOUNT_SIGNIN = 101;
    private static final int ACCOUNT_BIND_SIGNIN = 102;
    /**
     * Value 103 is the message used for the doBind request.
     */
    private static final int ACCOUNT_DO_BINE = 103;
    private static final int ACCOUNT_SEND_CAPTCHA = 104;
    private static final int ACCOUNT_RESET_PASSWORD = 105;
    private static final int ACCOUNT_SIGNUP = 106;
    /**
     * Used only to log a successful type check.
     */
    private static final Logger sLogger = Logger.getLogger(AirAccountController.class);
    /**
     * Created on first getInstance and kept for the life of the process; it is never cleared.
     */
    private static AirAccountController mInstance = null;
    /**
     * Every queued request and every Rx callback runs through this handler, so they execute one at
     * a time on the controller's thread and need no locking between them.
     */
    private AccountHandler mHandler;

    /**
     * Private, so instances come only from getInstance.
     */
    private AirAccountController(String name, int priority) {
        super(name, priority);
    }

    /**
     * Lazy singleton with no synchronization: two threads calling this at the same time for the
     * first time can each build a controller. The returned thread still has to be started by the
     * caller before any request is made.
     */
    public static AirAccountController getInstance() {
        if (mInstance == null) {
            // Thread named "Community" with priority 5 passed to HandlerThread.
            mInstance = new AirAccountController("Community", 5);
        }
        // Later calls return the same object whether or not it has been started.
        return mInstance;
    }

    /**
     * Executor view of this thread. Handing it to Schedulers.from(this) makes every network
     * callback below run on the same looper thread as the request handlers, so results and Realm
     * access stay on one thread.
     */
    @Override
    public void execute(Runnable command) {
        // post puts the runnable at the end of the looper queue, behind request messages already
        // sent, so a network result is handled after any request queued before it arrived.
        mHandler.post(command);
    }

    @Override
    protected void onLooperPrepared() {
        // Built inside onLooperPrepared, so the handler is bound to this thread's looper. mHandler
        // stays null until the thread has been started and its looper prepared; every public
        // request method and execute() dereference it, so calling them before start() and looper
        // preparation throws a NullPointerException.
        mHandler = new AccountHandler();
        // HandlerThread calls this hook before it starts looping, so mHandler is set before any
        // queued message can be dispatched.
        super.onLooperPrepared();
    }

    /**
     * Public request methods only pack their arguments into a Bundle and queue it; no network call
     * happens on the caller's thread. The result arrives later as an event on the default EventBus
     * carrying the same eventId.
     */
    public void checkType(int eventId, String account) {
        // eventId is not checked or stored; the controller only copies it onto the result event,
        // so the caller must pick a value it can match.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_ACCOUNT, account);
        // The boolean from enqueueMsg is not checked here; if the message is not queued, no event
        // follows.
        mHandler.enqueueMsg(ACCOUNT_CHECK_TYPE, bundle);
    }

    /**
     * The password travels in the Bundle to the looper thread and from there to AirApi.signin.
     */
    public void signIn(int eventId, String account, String password) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_ACCOUNT, account);
        bundle.putString(KEY_PASSWORD, password);
        mHandler.enqueueMsg(ACCOUNT_SIGNIN, bundle);
    }

    /**
     * bindName and avatar are not sent to the server by bind sign-in; they are carried only so a
     * failed API call can return them on the event.
     */
    public void bindSignIn(int eventId, String platform, String token, String bindName, String avatar, String userData) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_PLATFORM, platform);
        bundle.putString(KEY_TOKEN, token);
        bundle.putString(KEY_BIND_NAME, bindName);
        bundle.putString(KEY_AVATAR, avatar);
        bundle.putString(KEY_USER_DATA, userData);
        mHandler.enqueueMsg(ACCOUNT_BIND_SIGNIN, bundle);
    }

    /**
     * Every argument except eventId is passed through to AirApi.doBind in the same order.
     */
    public void doBind(int eventId, String platform, String token, String bindName, String userName, String source, String password, String avatar) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_PLATFORM, platform);
        bundle.putString(KEY_TOKEN, token);
        bundle.putString(KEY_BIND_NAME, bindName);
        bundle.putString(KEY_USER_NAME, userName);
        bundle.putString(KEY_SOURCE, source);
        bundle.putString(KEY_PASSWORD, password);
        bundle.putString(KEY_AVATAR, avatar);
        mHandler.enqueueMsg(ACCOUNT_DO_BINE, bundle);
    }

    /**
     * The email is stored under the account key, and type goes to AirApi.sendCaptcha unchanged.
     */
    public void sendCaptcha(int eventId, String email, String type) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_ACCOUNT, email);
        bundle.putString(KEY_TYPE, type);
        mHandler.enqueueMsg(ACCOUNT_SEND_CAPTCHA, bundle);
    }

    /**
     * Password and captcha are stored under separate keys and passed to AirApi.resetPassword as
     * email, password, captcha.
     */
    public void resetPassword(int eventId, String email, String password, String captcha) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_ACCOUNT, email);
        bundle.putString(KEY_PASSWORD, password);
        bundle.putString(KEY_CAPTCHA, captcha);
        mHandler.enqueueMsg(ACCOUNT_RESET_PASSWORD, bundle);
    }

    /**
     * source is forwarded to AirApi.signup unchanged, as it is for bind.
     */
    public void signup(int eventId, String account, String password, String source) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_ACCOUNT, account);
        bundle.putString(KEY_PASSWORD, password);
        bundle.putString(KEY_SOURCE, source);
        mHandler.enqueueMsg(ACCOUNT_SIGNUP, bundle);
    }

    /**
     * Posts an AirAccountCheckTypeEvent on every outcome. Error code 0 means success, -9998 marks
     * a non-API failure such as a network exception, and any other value is the server's
     * errorCode.
     */
    private void checkType(Bundle bundle) {
        String account = bundle.getString(KEY_ACCOUNT);
        int eventId = bundle.getInt(KEY_EVENT_ID);
        // pack wraps the AirApi call so its result is parsed as CheckTypeResultData. observeOn
        // with this executor delivers onApiSuccess, onApiError and onPlainError on the
        // controller's looper rather than on whatever thread completes the call.
        AirRxNetworkHelper.pack(AirApi.checkType(account), CheckTypeResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<CheckTypeResultData>() {
                    @Override
                    public void onApiSuccess(CheckTypeResultData checkTypeResultData) {
                        // The only log line in the controller; the other outcomes are reported
                        // only through events.
                        sLogger.d("packInsta data onApiSuccess");
                        AirAccountCheckTypeEvent event = new AirAccountCheckTypeEvent(eventId);
                        event.setErrorCode(0);
                        // The type string comes straight from the server and is passed to the
                        // event unchanged.
                        event.mType = checkTypeResultData.type;
                        // Platform and bind name are read only when the type is "bind"; for other
                        // types they are left unset. equals is called on the server value, so a
                        // null type throws here.
                        if (event.mType.equals("bind")) {
                            // For a bind result the nested bind object supplies platform and bind
                            // name.
                            event.mPlatform = checkTypeResultData.bind.platform;
                            event.mBindName = checkTypeResultData.bind.bind_name;
                        }
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirAccountCheckTypeEvent event = new AirAccountCheckTypeEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirAccountCheckTypeEvent event = new AirAccountCheckTypeEvent(eventId);
                        // The server's own code is forwarded, but the type check drops errorMsg,
                        // unlike sign-in, reset and sign-up.
                        event.setErrorCode(error.errorCode);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * On success the event is posted first and the account is then written to Realm, so
     * subscribers may run before the local user record is updated. The API error message is
     * forwarded only in onApiError.
     */
    private void signIn(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        String account = bundle.getString(KEY_ACCOUNT);
        String password = bundle.getString(KEY_PASSWORD);
        // Same pattern as the type check: pack parses SigninResultData and callbacks return to
        // this looper.
        AirRxNetworkHelper.pack(AirApi.signin(account, password), SigninResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SigninResultData>() {
                    @Override
                    public void onApiSuccess(SigninResultData signinResultData) {
                        AirAccountSignInEvent event = new AirAccountSignInEvent(eventId);
                        event.setErrorCode(0);
                        // Sign-in, reset and sign-up read the token from userToken, while bind
                        // sign-in and bind read a field named token.
                        event.mToken = signinResultData.userToken;
                        event.mUid = signinResultData.account.id;
                        event.mPasswordTag = signinResultData.account.password_tag;
                        event.mAvatar = signinResultData.account.avatar;
                        EventBus.getDefault().post(event);
                        // Groups receives the eventId together with the account object from the
                        // server response.
                        Groups.getInstance().communityAddUserInfoToDB(eventId, signinResultData.account);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirAccountSignInEvent event = new AirAccountSignInEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirAccountSignInEvent event = new AirAccountSignInEvent(eventId);
                        event.setErrorCode(error.errorCode);
                        // Only the API error path fills mErrorMsg; a plain failure leaves it
                        // unset.
                        event.mErrorMsg = error.errorMsg;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * On an API error the event carries back the token, bind name and avatar the caller sent in,
     * so the UI can continue the bind flow without keeping them itself. The userData value goes to
     * the server but is never put on the event.
     */
    private void bindSignIn(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String platform = bundle.getString(KEY_PLATFORM);
        final String token = bundle.getString(KEY_TOKEN);
        final String bindName = bundle.getString(KEY_BIND_NAME);
        final String avatar = bundle.getString(KEY_AVATAR);
        String userData = bundle.getString(KEY_USER_DATA);
        // Only platform, token and userData go to the server; the other Bundle values stay local
        // for the error event.
        AirRxNetworkHelper.pack(AirApi.bindSignIn(platform, token, userData), BindSignInResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<BindSignInResultData>() {
                    @Override
                    public void onApiSuccess(BindSignInResultData bindSignInResultData) {
                        AirAccountBindSignInEvent event = new AirAccountBindSignInEvent(eventId);

                        event.setErrorCode(0);
                        event.mToken = bindSignInResultData.token;
                        event.mUid = bindSignInResultData.account.id;
                        // Unlike sign-in, this event also carries the username from the returned
                        // account, because the caller supplied no account name.
                        event.mAccount = bindSignInResultData.account.username;
                        event.mPasswordTag = bindSignInResultData.account.password_tag;
                        event.mAvatar = bindSignInResultData.account.avatar;
                        EventBus.getDefault().post(event);
                        Groups.getInstance().communityAddUserInfoToDB(eventId, bindSignInResultData.account);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirAccountBindSignInEvent event = new AirAccountBindSignInEvent(eventId);
                        event.setErrorCode(error.errorCode);
                        // Echoes the request's own values, not anything from the error response.
                        event.mToken = token;
                        event.mBindName = bindName;
                        event.mAvatar = avatar;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        // Unlike onApiError, a plain failure does not echo token, bind name or
                        // avatar, so those fields stay unset.
                        AirAccountBindSignInEvent event = new AirAccountBindSignInEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Posts an AirAccountDoBindEvent for every outcome, with the same 0 / -9998 / server-code
     * convention as the other requests.
     */
    private void doBind(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        String platform = bundle.getString(KEY_PLATFORM);
        final String token = bundle.getString(KEY_TOKEN);
        final String bindName = bundle.getString(KEY_BIND_NAME);
        String userName = bundle.getString(KEY_USER_NAME);
        String source = bundle.getString(KEY_SOURCE);
        String password = bundle.getString(KEY_PASSWORD);
        String avatar = bundle.getString(KEY_AVATAR);
        // Bind reads its response fields the same way bind sign-in does, from token and the nested
        // account.
        AirRxNetworkHelper.pack(AirApi.doBind(platform, token, bindName, userName, source, password, avatar), DoBindResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<DoBindResultData>() {
                    @Override
                    public void onApiSuccess(DoBindResultData doBindResultData) {
                        AirAccountDoBindEvent event = new AirAccountDoBindEvent(eventId);

                        event.setErrorCode(0);
                        event.mToken = doBindResultData.token;
                        // Both bind flows report the username from the returned account as
                        // mAccount.
                        event.mAccount = doBindResultData.account.username;
                        event.mUid = doBindResultData.account.id;
                        event.mPasswordTag = doBindResultData.account.password_tag;
                        event.mAvatar = doBindResultData.account.avatar;
                        EventBus.getDefault().post(event);
                        Groups.getInstance().communityAddUserInfoToDB(eventId, doBindResultData.account);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        // For error 1009 the bind name and platform are taken from errorData.bind
                        // when present; each one stays null when its key is missing.
                        if (error.errorCode == 1009) {
                            // For example, errorData holding a bind object with only bind_name
                            // gives an event whose mBindName is set and whose mPlatform is null.
                            String bindName = null;
                            String bindPlatform = null;
                            // Assumes errorData is non-null whenever the code is 1009.
                            if (error.errorData.containsKey("bind")) {
                                // The nested object is read again only for the two keys this event
                                // uses; any other keys in it are ignored.
                                JSONObject jsonObject = error.errorData.getJSONObject("bind");
                                if (jsonObject.containsKey("bind_name")) {
                                    bindName = jsonObject.getString("bind_name");
                                }
                                if (jsonObject.containsKey("platform")) {
                                    bindPlatform = jsonObject.getString("platform");
                                }
                            }

                            AirAccountDoBindEvent event = new AirAccountDoBindEvent(eventId);
                            event.setErrorCode(1009);
                            event.mBindName = bindName;
                            event.mPlatform = bindPlatform;
                            EventBus.getDefault().post(event);
                        } else if (error.errorCode == 1002) {
                            AirAccountDoBindEvent event = new AirAccountDoBindEvent(eventId);
                            event.setErrorCode(1002);
                            EventBus.getDefault().post(event);
                        } else {
                            // Any other server code yields an event with just that code; errorMsg
                            // is not forwarded for bind.
                            AirAccountDoBindEvent event = new AirAccountDoBindEvent(eventId);
                            event.setErrorCode(error.errorCode);
                            EventBus.getDefault().post(event);
                        }

                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirAccountDoBindEvent event = new AirAccountDoBindEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Success carries no payload, only error code 0.
     */
    private void sendCaptcha(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        String account = bundle.getString(KEY_ACCOUNT);
        String type = bundle.getString(KEY_TYPE);
        // The captcha response body is parsed but none of its fields is read.
        AirRxNetworkHelper.pack(AirApi.sendCaptcha(account, type), SendCaptchaResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SendCaptchaResultData>() {
                    @Override
                    public void onApiSuccess(SendCaptchaResultData sendCaptchaResultData) {
                        AirAccountSendCaptchaEvent event = new AirAccountSendCaptchaEvent(eventId);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirAccountSendCaptchaEvent event = new AirAccountSendCaptchaEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirAccountSendCaptchaEvent event = new AirAccountSendCaptchaEvent(eventId);
                        event.setErrorCode(error.errorCode);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * The account on the success event is the email from the request, not a value returned by the
     * server. The server errorMsg is forwarded only in onApiError.
     */
    private void resetPassword(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String email = bundle.getString(KEY_ACCOUNT);
        String captcha = bundle.getString(KEY_CAPTCHA);
        String password = bundle.getString(KEY_PASSWORD);
        AirRxNetworkHelper.pack(AirApi.resetPassword(email, password, captcha), ResetPasswordResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ResetPasswordResultData>() {
                    @Override
                    public void onApiSuccess(ResetPasswordResultData resetPasswordResultData) {
                        AirAccountResetPasswordEvent event = new AirAccountResetPasswordEvent(eventId);
                        event.setErrorCode(0);
                        // Echoes the request email back to the caller.
                        event.mAccount = email;
                        // As in sign-in, a successful reset returns a token and account, so the
                        // caller ends up signed in.
                        event.mToken = resetPasswordResultData.userToken;
                        event.mUid = resetPasswordResultData.account.id;
                        event.mPasswordTag = resetPasswordResultData.account.password_tag;
                        event.mAvatar = resetPasswordResultData.account.avatar;
                        EventBus.getDefault().post(event);
                        // The account is stored after the event is posted, as in sign-in.
                        Groups.getInstance().communityAddUserInfoToDB(eventId, resetPasswordResultData.account);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirAccountResetPasswordEvent event = new AirAccountResetPasswordEvent(eventId);
                        // The message and code are both taken from the same InstaApiError; the
                        // order of the two assignments has no effect.
                        event.mErrorMsg = error.errorMsg;
                        event.setErrorCode(error.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirAccountResetPasswordEvent event = new AirAccountResetPasswordEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Same order as sign-in: post the event, then store the account in Realm. API errors also
     * forward errorMsg.
     */
    private void signup(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String account = bundle.getString(KEY_ACCOUNT);
        String password = bundle.getString(KEY_PASSWORD);
        String source = bundle.getString(KEY_SOURCE);
        // account is captured as final but only account, password and source go to the server; the
        // event never echoes it back.
        AirRxNetworkHelper.pack(AirApi.signup(account, password, source), SignupResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SignupResultData>() {
                    @Override
                    public void onApiSuccess(SignupResultData signupResultData) {
                        AirAccountSignupEvent event = new AirAccountSignupEvent(eventId);
                        event.setErrorCode(0);
                        // The token comes from userToken, as in sign-in and reset.
                        event.mToken = signupResultData.userToken;
                        event.mUid = signupResultData.account.id;
                        event.mPasswordTag = signupResultData.account.password_tag;
                        event.mAvatar = signupResultData.account.avatar;
                        EventBus.getDefault().post(event);
                        // Storage happens after the event is posted, so subscribers may react
                        // before Groups has the account.
                        Groups.getInstance().communityAddUserInfoToDB(eventId, signupResultData.account);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirAccountSignupEvent event = new AirAccountSignupEvent(eventId);
                        event.mErrorMsg = error.errorMsg;
                        event.setErrorCode(error.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirAccountSignupEvent event = new AirAccountSignupEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * A non-static inner Handler built with the no-argument constructor, so it binds to the looper
     * of the thread that creates it; onLooperPrepared creates it on this controller's thread.
     * Being an inner class lets handleMessage call the controller's private overloads directly.
     */
    private class AccountHandler extends Handler {

        /**
         * The hasMessages check has an empty body, so a pending message with the same what is
         * neither dropped nor replaced; duplicate requests are all queued and all sent. Returns
         * false when the looper is already quitting and the message could not be queued.
         */
        private boolean enqueueMsg(int what, Bundle bundle) {
            if (hasMessages(what)) {
            }
            // obtainMessage takes a pooled Message already targeted at this handler and sets its
            // what code.
            Message msg = obtainMessage(what);
            // The Bundle rides on the message and is read back in handleMessage through getData.
            msg.setData(bundle);
            // Queued without delay, so requests run in the order they were sent, interleaved with
            // posted Rx callbacks by arrival.
            return sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            // Handler's own handleMessage does nothing, so this call does not affect dispatch.
            super.handleMessage(msg);
            // getData creates an empty Bundle if none was set. Messages from enqueueMsg always
            // carry the caller's Bundle, so each overload reads the keys its public method wrote.
            Bundle bundle = msg.getData();
            // Each case runs on the looper thread and calls the private overload whose name
            // matches the public method that queued the message.
            switch (msg.what) {
                case ACCOUNT_CHECK_TYPE:
                    checkType(bundle);
                    break;
                case ACCOUNT_SIGNIN:
                    signIn(bundle);
                    break;
                case ACCOUNT_BIND_SIGNIN:
                    bindSignIn(bundle);
                    break;
                case ACCOUNT_DO_BINE:
                    doBind(bundle);
                    break;
                case ACCOUNT_SEND_CAPTCHA:
                    sendCaptcha(bundle);
                    break;
                case ACCOUNT_RESET_PASSWORD:
                    resetPassword(bundle);
                    break;
                case ACCOUNT_SIGNUP:
                    signup(bundle);
                    break;
                // Unknown what values are ignored without posting any event.
                default:
                    break;
            }
        }
    }
}
