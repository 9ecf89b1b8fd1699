/*
 * Edits the title of a live broadcast. The field is prefilled from the "title" extra, and confirm
 * returns the edited text in a "title" extra with RESULT_OK. Whitespace-only input shows a toast
 * and keeps the screen open. Back closes the screen without a result.
 */
package com.melsatra.insta360.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;

public class LiveTitleActivity extends FrameworksActivity {

    EditText edLiveTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_title);
        ((TextView) findViewById(R.id.title_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView) findViewById(R.id.ed_title)).setHint(FrameworksStringUtils.getInstance().getString(R.string.share_describe_hint));
        edLiveTitle = (EditText) findViewById(R.id.ed_title);
        edLiveTitle.setText(getIntent().getStringExtra("title"));
        // Moves the cursor to the end of the prefilled title.
        edLiveTitle.setSelection(edLiveTitle.getText().toString().length());

        findViewById(R.id.title_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only text is refused, but accepted text is returned untrimmed, so "
                // Hi " comes back as " Hi ".
                if (!edLiveTitle.getText().toString().trim().equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("title", edLiveTitle.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    // The hint text is reused as the message asking for a description.
                    showToast(new AirToast().setInfoText(R.string.share_describe_hint));
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without setResult gives the caller RESULT_CANCELED.
                finish();
            }
        });
    }
}
