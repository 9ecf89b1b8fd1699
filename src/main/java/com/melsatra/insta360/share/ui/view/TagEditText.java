/*
 * Highlights hashtags in an editable field and deletes a whole tag when its last character is
 * backspaced. After every edit the watcher re-scans the full text, colors each tag with a
 * TextClickableSpan, and records each tag's range in mTags. onTextChanged decides where the caret
 * should end up and whether a deletion hit a tag's last character. afterTextChanged then removes
 * the rest of that tag, rewrites the text with fresh spans and restores the caret. A flag stops
 * the watcher's own rewrites from being processed again.
 */
package com.melsatra.insta360.share.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.ui.community.listener.TextClickableSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * desc: 这个view主要是用来显示话题编辑的，如果你需要处理一些关于话题的东西时，你需要在EditText事件监听里自行处理。
 */
@SuppressLint("AppCompatCustomView")
public class TagEditText extends EditText {

    /**
     * Maps the index of each tag's last character to {tag start, that same index}. It is cleared
     * and rebuilt on every scan.
     */
    private HashMap<Integer, Integer[]> mTags;
    /**
     * mTags key recorded when a deletion starts at a tag's last character; -1 means no whole-tag
     * removal is pending.
     */
    private int mDeleteEnd = -1;
    /**
     * True while afterTextChanged is rewriting the text itself, so the nested watcher calls this
     * triggers are skipped.
     */
    private boolean mIsChanged;
    /**
     * Where the caret is put after the rewrite, because setText moves it.
     */
    private int mCursorPosition;

    public TagEditText(Context context) {
        super(context);
        initView();
    }

    public TagEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mTags = new HashMap<>();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mIsChanged) {
                    // A pure deletion: characters removed, none inserted. In the text "#abc " the
                    // key for 'c' is 3; backspacing 'c' gives start 3, which matches and queues
                    // removal of the rest of the tag.
                    if (before > 0 && count == 0) {
                        mCursorPosition = start;
                        if (mTags.containsKey(start)) {
                            mDeleteEnd = start;
                        }
                    } else {
                        // After an insertion or replacement, the caret goes just past the new
                        // text.
                        mCursorPosition = start + count;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is left alone with no span scan.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                if (!mIsChanged) {
                    mIsChanged = true;
                    if (mDeleteEnd != -1) {
                        Integer[] info = mTags.get(mDeleteEnd);
                        // Continuing the example, delete(0, 3) removes "#ab" and keeps the space,
                        // and the caret moves to 0.
                        s.delete(info[0], info[1]);
                        mCursorPosition = info[0];
                        mTags.remove(mDeleteEnd);
                        mDeleteEnd = -1;
                    }
                    SpannableString ss = getTitleSpan(s.toString());
                    // setText fires the watcher again, but mIsChanged is still true here, so those
                    // calls do nothing; it is cleared only afterwards.
                    setText(ss);
                    mIsChanged = false;
                    setSelection(mCursorPosition);
                    invalidate();
                }
            }
        });
    }

    private SpannableString getTitleSpan(String text) {
        // 多加一个','就可以在 匹配到话题时会有一个End > start
        String terminatedText = text + ",";
        //切出来的内容样式
        SpannableString sString = new SpannableString(text);
        // A tag is '#' followed by the shortest run of characters other than '#', '|' or
        // whitespace. It ends at the first whitespace or listed punctuation character, and that
        // terminator is part of the match.
        Pattern pattern = Pattern.compile("#([^#|\\s]+?)[\\s\\《\\》\\、\\】\\【\\）\\（\\……\\…\\￥\\！\\，\\。\\？\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/" +
                "\\," + "\\." + "\\|" + "\\?" +
                "]");
        // Matching runs on the text with the extra comma, while spans go on sString, which holds
        // the text without it; indices agree because the comma is only appended.
        Matcher matcher = pattern.matcher(terminatedText);
        if (mTags != null) {
            mTags.clear();
        }
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            //话题集合
            Integer[] info = {start, end - 2};
            // end - 2 is the index of the tag's last character: for "#abc " at 0, end is 5, so the
            // key is 3 and info is {0, 3}.
            mTags.put(end - 2, info);
            // The span runs from start to end - 1, covering '#' and the name but not the
            // terminator; for "#abc " that is 0 to 4.
            int color = getResources().getColor(R.color.follow);
            //话题样式
            sString.setSpan(new TextClickableSpan(null, color), start, end - 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sString;
    }

}
