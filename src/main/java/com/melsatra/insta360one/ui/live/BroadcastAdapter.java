/*
 * Shows a list of YouTube live broadcasts in a RecyclerView, each row with its title and a
 * scheduled time formatted for the app's current language. The adapter also tracks one selected
 * row. setCurPosition stores an index, and curBroadcast returns the broadcast at that index from
 * the adapter's data, so callers set the position before they read it.
 */
package com.melsatra.insta360one.ui.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.model.Language;
import com.google.api.services.youtube.model.LiveBroadcast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BroadcastAdapter extends BGARecyclerViewAdapter<LiveBroadcast> {
    private Context mContext;
    private List<LiveBroadcast> list;
    /**
     * Index of the selected row; defaults to 0, the first row.
     */
    private int curPosition = 0;

    public BroadcastAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_broadcast_item);
        mContext = context;
        list = new ArrayList<>();
        // The adapter's data starts out as an empty list.
        addMoreData(list);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, LiveBroadcast model) {
        // Assumes every broadcast has a scheduled start; the value is in epoch milliseconds, which
        // is what Date expects.
        long start = model.getSnippet().getScheduledStartTime().getValue();
        DateFormat format;
        // Uses the Chinese locale only when simplified Chinese is active; every other language
        // falls back to English. Dates are medium style and times are short style.
        if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE);
        } else {
            format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH);
        }

        helper.getTextView(R.id.broadcast_title).setText(model.getSnippet().getTitle());
        // A broadcast without a scheduled end shows its start followed by the localized start
        // label instead of a range.
        if (model.getSnippet().getScheduledEndTime() != null) {
            long end = model.getSnippet().getScheduledEndTime().getValue();
            helper.getTextView(R.id.broadcast_time).setText(format.format(new Date(start)) + " —— " + format.format(new Date(end)));
        } else {
            helper.getTextView(R.id.broadcast_time).setText(format.format(new Date(start)) + " " + mContext.getString(R.string.start));
        }
    }

    public LiveBroadcast curBroadcast() {
        // Throws IndexOutOfBoundsException when curPosition is not below the data size, for
        // example index 0 on an empty list.
        return getData().get(curPosition);
    }

    public void setCurPosition(int position) {
        this.curPosition = position;
    }
}
