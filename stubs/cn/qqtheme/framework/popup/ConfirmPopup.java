package cn.qqtheme.framework.popup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for AndroidPicker 1.5's BasicPopup and ConfirmPopup (not served): a dialog that shows
 * a header (cancel and submit by default), a line, the picker's own center view and a footer.
 */
public abstract class ConfirmPopup {
    protected Activity activity;
    protected CharSequence cancelText;
    protected CharSequence submitText;
    private final Dialog dialog;
    private final FrameLayout rootLayout;
    private boolean topLineVisible = true;
    private boolean prepared;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int gravity = Gravity.BOTTOM;

    public ConfirmPopup(Activity activity) {
        this.activity = activity;
        cancelText = activity.getString(android.R.string.cancel);
        submitText = activity.getString(android.R.string.ok);
        rootLayout = new FrameLayout(activity);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(rootLayout);
    }

    protected abstract View makeCenterView();

    protected View makeHeaderView() {
        LinearLayout header = new LinearLayout(activity);
        TextView cancel = new TextView(activity);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onCancel();
            }
        });
        TextView submit = new TextView(activity);
        submit.setText(submitText);
        submit.setGravity(Gravity.END);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onSubmit();
            }
        });
        header.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return header;
    }

    protected View makeFooterView() {
        return null;
    }

    protected void onSubmit() {
    }

    protected void onCancel() {
    }

    /** Called once, after the content view is built and before it is first shown. */
    protected void setContentViewAfter(View contentView) {
    }

    protected void showAfter() {
    }

    public void setTopLineVisible(boolean topLineVisible) {
        this.topLineVisible = topLineVisible;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public View getRootView() {
        return rootLayout;
    }

    public void show() {
        if (!prepared) {
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            View header = makeHeaderView();
            if (header != null) {
                content.addView(header);
            }
            if (topLineVisible) {
                View line = new View(activity);
                line.setBackgroundColor(Color.LTGRAY);
                content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            content.addView(makeCenterView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            View footer = makeFooterView();
            if (footer != null) {
                content.addView(footer);
            }
            rootLayout.addView(content);
            setContentViewAfter(content);
            prepared = true;
        }
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        window.setLayout(width, height);
        showAfter();
    }

    public void dismiss() {
        dismissImmediately();
    }

    public void dismissImmediately() {
        dialog.dismiss();
    }
}
