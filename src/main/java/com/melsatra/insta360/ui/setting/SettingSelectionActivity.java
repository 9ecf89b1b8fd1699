/*
 * Shows a single-choice settings list whose content comes from the "setting_selection_type" intent
 * extra: either language or storage location. initView builds the matching SelectionItem, hands it
 * to SettingSelectionAdapter and sets the header title. Row taps go back to that item's doAction
 * with this activity. An update event with id -108 makes the adapter rebind every row.
 */
package com.melsatra.insta360.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirSettingSelectionUpdateEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.ui.setting.selection.SelectionItem;
import com.melsatra.insta360.ui.setting.selection.SelectionItemLanguage;
import com.melsatra.insta360.ui.setting.selection.SelectionItemStorage;
import com.melsatra.insta360.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingSelectionActivity extends FrameworksActivity {

    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;
    private SettingSelectionAdapter mAdapter;
    private OperateType mListType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_selection);

        mHeaderBar = (HeaderBar) findViewById(R.id.setting_selection_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.setting_selection_recyclerView);
        // A generic title; initView replaces it for both known list types.
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting));
        // The enum travels as a Serializable extra. A missing extra gives null, and the switch in
        // initView then throws NullPointerException.
        mListType = (OperateType) getIntent().getSerializableExtra("setting_selection_type");
        initView();
    }

    private void initView() {
        mAdapter = new SettingSelectionAdapter(this);
        SelectionItem selectionItem = null;
        // setData happens before setAdapter, which the adapter's getItemCount relies on.
        switch (mListType) {
            case TYPE_LANGUAGE:
                selectionItem = new SelectionItemLanguage();
                mAdapter.setData(selectionItem);
                mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.language));
                break;
            case TYPE_STORAGE:
                selectionItem = new SelectionItemStorage();
                mAdapter.setData(selectionItem);
                mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.storage_location));
                break;
        }
        // A plain vertical, non-reversed list.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirSettingSelectionUpdateEvent(AirSettingSelectionUpdateEvent event) {
        if (event.getEventId() == -108) {
            // Rebinding every row lets check marks and enabled states reflect whatever the
            // SelectionItem now reports.
            mAdapter.notifyDataSetChanged();
        }
    }

    public enum OperateType {
        TYPE_LANGUAGE,
        TYPE_STORAGE
    }
}
