/*
 * Adapts a list of MusicInfo entries to a ListView, showing each row's name and style and marking
 * one selected index. Rows are inflated once and then recycled through a ViewHolder stored as the
 * view's tag. The selected row shows a drawable instead of its number, with one drawable for index
 * 0 and another for every other index.
 */
package com.melsatra.insta360one.ui.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.share.album.MusicInfo;

import java.util.ArrayList;

public class MusicAdapter  extends BaseAdapter {

    private ArrayList<MusicInfo> mMusicInfos;
    private Context mContext;
    /**
     * Starts at 0. After changing it, callers must call notifyDataSetChanged for the rows to
     * redraw.
     */
    private int mPosition;

    public MusicAdapter(ArrayList<MusicInfo> mMusicInfos, Context mContext) {
        this.mMusicInfos = mMusicInfos;
        this.mContext = mContext;
    }

        public void setSelectPosition(int position) {
        this.mPosition = position;
    }

    @Override
    public int getCount() {
        return mMusicInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mMusicInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow positions rather than items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.music_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        MusicInfo musicInfo = mMusicInfos.get(position);
        holder.tvName.setText(musicInfo.getName());
        holder.tvStyle.setText(musicInfo.getStyle());
        // Every branch sets both the text and the background, because a recycled view may still
        // carry the other state from its previous row.
        if (position == 0 && mPosition== position){
            holder.tvNum.setBackgroundResource(R.drawable.setting_ic_right);
            holder.tvNum.setText("");
        } else if (mPosition== position) {
            holder.tvNum.setBackgroundResource(R.drawable.album_ic_music_play);
            holder.tvNum.setText("");
        }else {
            // Numbers are 1-based, so the unselected row at position 2 shows "3".
            holder.tvNum.setText(""+ (position + 1));
            holder.tvNum.setBackground(null);
        }
        return convertView;
    }

    class ViewHolder {
        @Bind(R.id.tv_num)
        TextView tvNum;
        @Bind(R.id.tv_music_name)
        TextView tvName;
        @Bind(R.id.tv_music_style)
        TextView tvStyle;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
