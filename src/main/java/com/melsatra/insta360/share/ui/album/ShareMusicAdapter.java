/*
 * Backs the music ListView with a list of ShareMusic values and one selected value, which the
 * activity sets and reads back. Each row shows the music's name and style. The number field shows
 * the 1-based index, except on the selected row, where it shows an icon instead. The None entry
 * gets a different icon from the other entries. Row views are recycled, with a ViewHolder kept in
 * each view's tag.
 */
package com.melsatra.insta360.share.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.share.model.album.ShareMusic;

import java.util.ArrayList;

public class ShareMusicAdapter extends BaseAdapter {

    private ArrayList<ShareMusic> mShareMusicList;
    private ShareMusic mSelectedMusic;
    private Context mContext;

    public ShareMusicAdapter(ArrayList<ShareMusic> shareMusicList, Context context) {
        this.mShareMusicList = shareMusicList;
        this.mContext = context;
    }

    public void setSelectMusic(ShareMusic shareMusic) {
        mSelectedMusic = shareMusic;
    }

    public ShareMusic getSelectedMusic() {
        return mSelectedMusic;
    }

    @Override
    public int getCount() {
        return mShareMusicList.size();
    }

    @Override
    public Object getItem(int position) {
        return mShareMusicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            // A recycled view already carries the holder created when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.music_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ShareMusic shareMusic = mShareMusicList.get(position);
        holder.mTvName.setText(shareMusic.getName());
        holder.mTvStyle.setText(shareMusic.getStyle());
        // Enum constants are singletons, so identity comparison picks out the selected entry.
        if (shareMusic == mSelectedMusic) {
            if (shareMusic == ShareMusic.None) {
                holder.mTvNum.setBackgroundResource(R.drawable.setting_ic_right);
            } else {
                holder.mTvNum.setBackgroundResource(R.drawable.album_ic_music_play);
            }
            // The index text is cleared so that only the icon shows on the selected row.
            holder.mTvNum.setText("");
        } else {
            // The background is cleared because a recycled view may still show the icon from a
            // previously selected row.
            holder.mTvNum.setBackground(null);
            // For example, position 2 shows "3".
            holder.mTvNum.setText((position + 1) + "");
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView mTvNum;
        private TextView mTvName;
        private TextView mTvStyle;

        private ViewHolder(View view) {
            mTvNum = (TextView) view.findViewById(R.id.share_music_index);
            mTvName = (TextView) view.findViewById(R.id.share_music_name);
            mTvStyle = (TextView) view.findViewById(R.id.share_music_style);
        }
    }
}
