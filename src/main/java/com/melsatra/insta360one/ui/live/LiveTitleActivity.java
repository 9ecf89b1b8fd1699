/*
 * Edits a live broadcast title: the "title" extra fills the text box, and confirm returns the text
 * with RESULT_OK in a new intent's "title" extra.
 */
package com.melsatra.insta360one.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.toast.AirToast;

@LayoutId(R.layout.activity_live_title)
public class LiveTitleActivity extends BaseActivity {
    @Bind(R.id.ed_title)
    EditText edLiveTitle;

    @OnClick(R.id.iv_back)
    public void back() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        edLiveTitle.setText(getIntent().getExtras().getString("title"));
        // Places the cursor after the prefilled text, so typing continues at the end.
        edLiveTitle.setSelection(edLiveTitle.getText().toString().length());
    }

    @OnClick(R.id.title_confirm)
    public void onConfirm() {
        // A title made only of whitespace is rejected with a hint toast. An accepted title is
        // returned untrimmed, with its surrounding spaces.
        if (edLiveTitle.getText().toString().trim().equals("")) {
            showToast(new AirToast().setInfoText(R.string.share_describe_hint));
        } else {
            Intent intent = new Intent();
            intent.putExtra("title", edLiveTitle.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
