/*
 * EditText that highlights hashtags. After each user edit, it rebuilds the text as a
 * SpannableString with a TextClickableSpan over every #tag and records each tag's range in mTags.
 * The watcher tracks where the cursor should land, and when a deletion hits a tag's last character
 * it removes the rest of that tag. mIsChanged stops the watcher reacting to its own edits and
 * setText.
 */
package com.melsatra.insta360one.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.share.TextClickableSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("AppCompatCustomView")
public class TagEditText extends EditText {

    private boolean mIsChanged;

    private int mCursorPosition;

    private int mDeleteEnd = -1;

    /**
     * Keyed by the index of a tag's last character; the value holds the index of '#' and that same
     * last index.
     */
    private HashMap<Integer,Integer[]> mTags;

    public TagEditText(Context context) {
        super(context);
        mTags = new HashMap<>();
        initView();
    }

    public TagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTags = new HashMap<>();
        initView();
    }

    public TagEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTags = new HashMap<>();
        initView();
    }

    private void initView() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mIsChanged) {
                    if(before > 0 && count == 0){
                        //delete
                        mCursorPosition = start;
                        // Only a deletion starting exactly at a tag's last character marks that
                        // tag for full removal.
                        if(mTags.containsKey(start)){
                            mDeleteEnd = start;
                        }
                    }else{
                        //insert
                        mCursorPosition = start + count;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable text) {
                if (!TextUtils.isEmpty(text) && !mIsChanged) {
                    mIsChanged = true;
                    //如果删除了标签末尾的字符,整个标签都删除
                    if(mDeleteEnd != -1){
                        // For "#abc " the map holds 3 -> [0,3]. Deleting 'c' leaves "#ab ", then
                        // delete(0,3) removes "#ab", leaving " " with the cursor at 0.
                        Integer[] ints = mTags.get(mDeleteEnd);
                        text.delete(ints[0],ints[1]);
                        mCursorPosition = ints[0];
                        mTags.remove(mDeleteEnd);
                        mDeleteEnd = -1;
                    }
                    SpannableString titleSpan = getTitleSpan(text.toString());
                    // setText runs while mIsChanged is still true, so the watcher callbacks it
                    // triggers are ignored.
                    setText(titleSpan);
                    mIsChanged = false;
                    setSelection(mCursorPosition);
                    invalidate();
                }
            }
        });
    }

    private SpannableString getTitleSpan(String content) {
        //以,结尾才能匹配上
        String tempTitle = content + ",";
        SpannableString spanableInfo = new SpannableString(content);
        // A tag is '#' followed lazily by one or more characters other than '#', '|' or
        // whitespace, ending at the first whitespace or listed punctuation mark.
        Pattern p = Pattern.compile("#([^#|\\s]+?)[\\s\\《\\》\\、\\】\\【\\）\\（\\……\\…\\￥\\！\\，\\。\\？\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|\\?]");
        Matcher m = p.matcher(tempTitle);

        if(mTags != null){
            mTags.clear();
        }
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            //匹配的标签存入数组
            Integer[] ints = new Integer[2];
            ints[0] = start;
            // The match includes its terminator, so end-1 is the exclusive end of the tag and
            // end-2 its last character; "#abc," gives start 0, end 5, span 0..4 and key 3.
            ints[1] = end - 2;
            mTags.put(end - 2,ints);
            spanableInfo.setSpan(new TextClickableSpan(null, getResources().getColor(R.color.follow)), start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanableInfo;
    }
}
