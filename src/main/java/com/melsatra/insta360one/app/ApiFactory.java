/*
 * Keeps one process-wide factory that maps each module type to a single API implementation, each
 * built with its matching dependency adapter. init() eagerly builds the groups, community and
 * message APIs, then obtains the share API through its getter and starts it. Afterwards each
 * getter returns the mapped instance, or builds and stores a new one if the key is absent. The
 * dependency adapters call back into this factory, so the modules reach one another only through
 * these getters.
 */
package com.melsatra.insta360one.app;

import com.melsatra.insta360.DefaultGroupsApiImpl;
import com.melsatra.insta360.IGroupsApi;
import com.melsatra.insta360.community.DefaultCommunityApiImpl;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.message.IMessageApi;
import com.melsatra.insta360.message.IMessageApiImpl;
import com.melsatra.insta360.share.DefaultShareApiImpl;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360one.app.dependency.CommunityDependencyImpl;
import com.melsatra.insta360one.app.dependency.GroupsDependencyImpl;
import com.melsatra.insta360one.app.dependency.MessageDependencyImpl;
import com.melsatra.insta360one.app.dependency.ShareDependencyImpl;

import java.util.HashMap;
import java.util.Map;

public class ApiFactory {

    /**
     * Keys of the API map; Share is never put by init() directly, only by getShareApi().
     */
    enum ApiType {
        Groups,
        Community,
        Message,
        Share,
    }

    private static ApiFactory sInstance;

    /**
     * Holds one instance per ApiType; a second put for the same key replaces the first, so calling
     * init() twice swaps in fresh groups, community and message APIs.
     */
    private Map<ApiType, IApi> mApiMap = new HashMap<>();

    private ApiFactory() {
    }

    public static synchronized ApiFactory getInstance() {
        if (sInstance == null) {
            sInstance = new ApiFactory();
        }
        return sInstance;
    }

    public void init() {
        mApiMap.put(ApiType.Groups, new DefaultGroupsApiImpl(new GroupsDependencyImpl()));
        mApiMap.put(ApiType.Community, new DefaultCommunityApiImpl(new CommunityDependencyImpl()));
        mApiMap.put(ApiType.Message, new IMessageApiImpl(new MessageDependencyImpl()));
        // getShareApi() creates the share API if it is absent, so start() and
        // updateServiceAgreement() act on the same instance that later callers receive.
        getInstance().getShareApi().start();
        getInstance().getShareApi().updateServiceAgreement();
    }

    public ICommunityApi getCommunityApi() {
        ICommunityApi communityApi = getApi(ApiType.Community);
        if (communityApi == null) {
            communityApi = new DefaultCommunityApiImpl(new CommunityDependencyImpl());
            mApiMap.put(ApiType.Community, communityApi);
        }
        return communityApi;
    }

    public IGroupsApi getGroupsApi() {
        IGroupsApi groupsApi = getApi(ApiType.Groups);
        if (groupsApi == null) {
            groupsApi = new DefaultGroupsApiImpl(new GroupsDependencyImpl());
            mApiMap.put(ApiType.Groups, groupsApi);
        }
        return groupsApi;
    }

    public IMessageApi getMessageApi() {
        IMessageApi messageApi = getApi(ApiType.Message);
        if (messageApi == null) {
            messageApi = new IMessageApiImpl(new MessageDependencyImpl());
            mApiMap.put(ApiType.Message, messageApi);
        }
        return messageApi;
    }

    public IShareApi getShareApi() {
        IShareApi shareApi = getApi(ApiType.Share);
        if (shareApi == null) {
            shareApi = new DefaultShareApiImpl(new ShareDependencyImpl());
            mApiMap.put(ApiType.Share, shareApi);
        }
        return shareApi;
    }

    /**
     * The cast is unchecked: T is inferred from the caller's variable, so an entry of another type
     * would fail only at that assignment with a ClassCastException; a missing key yields null.
     */
    private <T extends IApi> T getApi(ApiType moduleType) {
        return (T) mApiMap.get(moduleType);
    }

}
