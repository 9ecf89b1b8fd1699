/*
 * Shows YouTube live broadcasts as RecyclerView rows, each with the broadcast title and its
 * scheduled time, and tracks which row the user has picked. fillData builds the time text for each
 * row with a date-time format chosen by the app's current language. curBroadcast reads from the
 * adapter's data at the index last passed to setCurPosition, so callers set the position before
 * they read the broadcast.
 */
package com.melsatra.insta360.ui.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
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
     * Index into getData() of the picked broadcast. It starts at 0, so curBroadcast returns the
     * first row until setCurPosition is called.
     */
    private int curPosition = 0;

    public BroadcastAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_broadcast_item);
        mContext = context;
        list = new ArrayList<>();
        addMoreData(list);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, LiveBroadcast model) {
        // The start time is read for every row, so each bound broadcast needs a snippet with a
        // scheduled start time. getValue gives epoch milliseconds, which is what new Date expects.
        long start = model.getSnippet().getScheduledStartTime().getValue();

        DateFormat format = null;
        // The locale follows the app's language setting, not the device's: Chinese for simplified
        // Chinese, English otherwise, with a medium date and a short time.
        if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE);
        } else {
            format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH);
        }

        helper.getTextView(R.id.broadcast_title).setText(model.getSnippet().getTitle());
        // With an end time the row reads "start —— end". Without one, the localized "start" string
        // follows the start time.
        if (model.getSnippet().getScheduledEndTime() != null) {
            long end = model.getSnippet().getScheduledEndTime().getValue();
            helper.getTextView(R.id.broadcast_time).setText(format.format(new Date(start)) + " —— " + format.format(new Date(end)));
        } else {
            helper.getTextView(R.id.broadcast_time).setText(format.format(new Date(start)) + " " + FrameworksStringUtils.getInstance().getString(R.string.start));
        }

    }

    public LiveBroadcast curBroadcast() {
        // Throws IndexOutOfBoundsException when the data is empty or curPosition is past its end.
        return getData().get(curPosition);
    }

    public void setCurPosition(int position) {
        this.curPosition = position;
    }
}
