/*
 * Shows a vertical list of choices, either languages or storage locations. The choice is set by
 * the serializable extra "setting_selection_type" in the launching intent. initView picks the
 * adapter's data source and the header title from that type, then attaches a vertical
 * LinearLayoutManager and the adapter. An update event with id -108 makes the whole list rebind.
 */
package com.melsatra.insta360one.ui.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirSettingSelectionUpdateEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.setting.selection.SelectionItemLanguage;
import com.melsatra.insta360one.ui.setting.selection.SelectionItemStorage;
import com.melsatra.insta360one.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_setting_selection)
public class SettingSelectionActivity extends BaseActivity {

    @Bind(R.id.setting_selection_headerBar)
    HeaderBar mHeaderBar;
    @Bind(R.id.setting_selection_recyclerView)
    RecyclerView mRecyclerView;

    private SettingSelectionAdapter mAdapter;
    /**
     * Read once in onCreate and used only by initView to choose the data source and title.
     */
    private OperateType mListType;

    public enum OperateType {
        TYPE_LANGUAGE,
        TYPE_STORAGE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, mListType is null, and the switch in initView then throws a
        // NullPointerException.
        mListType = (OperateType) getIntent().getSerializableExtra("setting_selection_type");
        initView();
    }

    private void initView() {
        // Passing the activity gives the adapter its context; setData then supplies the item
        // provider that matches the list type.
        mAdapter = new SettingSelectionAdapter(this);
        switch (mListType) {
            case TYPE_LANGUAGE:
                mAdapter.setData(new SelectionItemLanguage());
                mHeaderBar.setTitle(AirApplication.getInstance().getResources().getString(R.string.language));
                break;
            case TYPE_STORAGE:
                mAdapter.setData(new SelectionItemStorage());
                mHeaderBar.setTitle(AirApplication.getInstance().getResources().getString(R.string.storage_location));
                break;
        }

        // Vertical and not reversed, so items appear top to bottom in the order the adapter gives
        // them.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirSettingSelectionUpdateEvent(AirSettingSelectionUpdateEvent event) {
        // 回调事件监听
        if (event.getEventId() == -108) {
            // Rebinds every row, so a new selection is shown wherever it sits in the list.
            mAdapter.notifyDataSetChanged();
        }
    }
}
