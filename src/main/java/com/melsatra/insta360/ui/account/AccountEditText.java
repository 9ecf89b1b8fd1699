/*
 * Compound input view that inflates an EditText with a clear icon and an optional
 * password-visibility toggle. The password mode comes from the password XML attribute. A text
 * watcher shows the clear icon only while there is text, and posts an EdittextChangeEvent to the
 * default EventBus on every change. The bind activities listen for that event to recompute their
 * button state. Callers read and write the content through getText, setText and setHint instead of
 * reaching the inner EditText.
 */
package com.melsatra.insta360.ui.account;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.EdittextChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class AccountEditText extends RelativeLayout {

    ImageView mClear;
    ImageView mPasswordVisible;
    EditText mEditText;

    /**
     * mIsUsedForPassword is fixed by the XML attribute. mIsPasswordVisible tracks the toggle and
     * is only changed through setPasswordVisible.
     */
    private boolean mIsUsedForPassword;
    private boolean mIsPasswordVisible;

    public AccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_account_edittext, this);

        mClear = (ImageView) view.findViewById(R.id.account_edittext_clear);
        mPasswordVisible = (ImageView) view.findViewById(R.id.account_edittext_password_visible);
        mEditText = (EditText) view.findViewById(R.id.account_edittext_edittext);

        mClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers the watcher, which hides the icon and posts
                // change events.
                mEditText.setText("");
                mClear.setVisibility(GONE);
            }
        });

        mPasswordVisible.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsUsedForPassword) {
                    setPasswordVisible(!mIsPasswordVisible);
                }
            }
        });

        // initView must run after the three child views are found, because it sets their
        // visibility and input type.
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AccountEditText);
        mIsUsedForPassword = ta.getBoolean(R.styleable.AccountEditText_password, false);
        ta.recycle();

        mClear.setVisibility(GONE);
        if (mIsUsedForPassword) {
            // Password fields start hidden, and the toggle icon is shown only in password mode.
            setPasswordVisible(false);
            mPasswordVisible.setVisibility(VISIBLE);
        } else {
            mPasswordVisible.setVisibility(GONE);
        }

        // Each edit posts three change events, one from each callback. Subscribers only reset
        // state, so repeated events lead to the same result.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                EventBus.getDefault().post(new EdittextChangeEvent());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                EventBus.getDefault().post(new EdittextChangeEvent());
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (temp.length() == 0) {
                    mClear.setVisibility(View.GONE);
                } else {
                    mClear.setVisibility(View.VISIBLE);
                }
                EventBus.getDefault().post(new EdittextChangeEvent());
            }
        });
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void setHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    /**
     * Returns the current content as a String, empty when cleared, which the activities test with
     * isEmpty.
     */
    public String getText() {
        return mEditText.getText().toString();
    }

    private void setPasswordVisible(boolean visible) {
        mIsPasswordVisible = visible;
        if (mIsPasswordVisible) {
            // ORing the visible-password variation into the password variation yields the
            // visible-password variation, so characters show. The icon swaps to offer the opposite
            // action.
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPasswordVisible.setImageResource(R.drawable.account_edittext_password_invisible);
        } else {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPasswordVisible.setImageResource(R.drawable.account_edittext_password_visible);
        }
    }

}
