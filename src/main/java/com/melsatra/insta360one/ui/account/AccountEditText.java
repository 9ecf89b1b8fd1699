/*
 * Compound input widget. The constructor inflates the layout named by the class's LayoutId
 * annotation into itself, binds the clear button, the password toggle and the text field, then
 * reads the hint and the password flag from XML attributes. A text watcher shows the clear button
 * only while the field holds text, and it posts an EdittextChangeEvent on the default EventBus
 * from every callback so that subscribers can re-check their state. For password fields,
 * mIsPasswordVisible records whether the text is masked, and the toggle icon is swapped to match.
 */
package com.melsatra.insta360one.ui.account;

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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.EdittextChangeEvent;
import com.melsatra.insta360one.ui.base.LayoutId;

import org.greenrobot.eventbus.EventBus;

@LayoutId(R.layout.view_account_edittext)
public class AccountEditText extends RelativeLayout {

    @Bind(R.id.account_edittext_clear)
    ImageView mClear;
    @Bind(R.id.account_edittext_password_visible)
    ImageView mPasswordVisible;
    @Bind(R.id.account_edittext_edittext)
    EditText mEditText;

    private String mHint;
    private boolean mIsUsedForPassword;
    private boolean mIsPasswordVisible;

    public AccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Uses the runtime class's annotation; if it has none, nothing is inflated.
        LayoutId contentView = this.getClass().getAnnotation(LayoutId.class);
        if (contentView != null) {
            int contentViewLayoutId = contentView.value();
            LayoutInflater.from(getContext()).inflate(contentViewLayoutId, this);
        }

        // Binding must follow inflation, because it looks up child ids that only the inflated
        // layout supplies.
        ButterKnife.bind(this);

        // initView dereferences the bound fields, so it has to run after binding.
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AccountEditText);
        // index 0: hint text, index 1: whether this field holds a password
        mHint = typedArray.getString(0);
        mIsUsedForPassword = typedArray.getBoolean(1, false);
        // Both attribute values are read before recycle, because the TypedArray must not be used
        // after it is returned.
        typedArray.recycle();

        mEditText.setHint(mHint);
        // Starts hidden; afterTextChanged shows it once any text appears.
        mClear.setVisibility(GONE);

        // Password fields start masked with the toggle shown. Other fields hide the toggle, and
        // its click handler ignores them as well.
        if (mIsUsedForPassword) {
            setPasswordVisible(false);
            mPasswordVisible.setVisibility(VISIBLE);
        } else {
            mPasswordVisible.setVisibility(GONE);
        }

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Events are posted from all three callbacks, so a single edit produces three
                // EdittextChangeEvents.
                EventBus.getDefault().post(new EdittextChangeEvent());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EventBus.getDefault().post(new EdittextChangeEvent());
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // For example, deleting the last character leaves length 0 and hides the button,
                // while typing "a" into an empty field shows it.
                if (text.length() == 0) {
                    mClear.setVisibility(GONE);
                } else {
                    mClear.setVisibility(VISIBLE);
                }
                EventBus.getDefault().post(new EdittextChangeEvent());
            }
        });
    }

    @OnClick(R.id.account_edittext_clear)
    public void onClearClick(View view) {
        // Setting empty text also runs the watcher, so subscribers receive change events just as
        // they do for typed input.
        mEditText.setText("");
        mClear.setVisibility(GONE);
    }

    @OnClick(R.id.account_edittext_password_visible)
    public void onPasswordVisibleButtonClick(View view) {
        if (mIsUsedForPassword) {
            setPasswordVisible(!mIsPasswordVisible);
        }
    }

    /**
     * Replacing the text runs the watcher, which posts change events and updates the clear button.
     */
    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    /**
     * Reads the current contents as a String; a blank field gives an empty string.
     */
    public String getText() {
        return mEditText.getText().toString();
    }

    /**
     * Stores the new state, then switches between the visible-password and password input
     * variations. The icon is set to the drawable named for the opposite state.
     */
    private void setPasswordVisible(boolean visible) {
        mIsPasswordVisible = visible;
        if (visible) {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPasswordVisible.setImageResource(R.drawable.account_edittext_password_invisible);
        } else {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPasswordVisible.setImageResource(R.drawable.account_edittext_password_visible);
        }
    }

}
