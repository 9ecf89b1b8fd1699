/*
 * Lets the user pick a share-album soundtrack from all ShareMusic values, previews the choice in a
 * loop, and returns it to the caller. launchActivityForResult passes the current choice as
 * "selected_music", and initView hands it to the adapter. Tapping a row updates the adapter's
 * selection and plays that track from assets. The confirm text, the header back arrow, the header
 * title and the hardware back key each set the result, stop and release the single MediaPlayer,
 * then finish. An AirAirWorkValidChangeEvent reporting that the matching work became invalid
 * closes the screen without setting a result.
 */
package com.melsatra.insta360.share.ui.album;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.share.model.AirShareManager;
import com.melsatra.insta360.share.model.album.ShareMusic;
import com.melsatra.insta360.ui.view.HeaderBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareMusicActivity extends FrameworksActivity {

    private ShareMusicAdapter mShareMusicAdapter;
    private ListView mLvMusic;
    private TextView mTvMusicSure;
    /**
     * One player is reused for every preview through reset; it becomes null after release.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * The same "selected_music" key carries the selection in and, in setBackResult, back out.
     */
    public static void launchActivityForResult(Activity activity, ShareMusic shareMusic, int requestCode) {
        Intent intent = new Intent(activity, ShareMusicActivity.class);
        intent.putExtra("selected_music", shareMusic);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        TextView tvMusicSure = (TextView) findViewById(R.id.share_music_sure);
        tvMusicSure.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        mLvMusic = (ListView) findViewById(R.id.share_music_list);
        mTvMusicSure = (TextView) findViewById(R.id.share_music_sure);
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.share_music_header_bar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.music));
        initView();
    }

    @Override
    protected void onDestroy() {
        // If a button already released the player, these calls do nothing, because both check for
        // null.
        stopPlay();
        release();
        super.onDestroy();
    }

    private void initView() {
        ArrayList<ShareMusic> musicList = new ArrayList<>();
        // The list keeps the order of ShareMusic.values(); onItemClick relies on this to map a
        // position back to a value.
        musicList.addAll(Arrays.asList(ShareMusic.values()));
        mShareMusicAdapter = new ShareMusicAdapter(musicList, this);
        // The preselected value comes from the caller; if it matches no row, no row is marked.
        mShareMusicAdapter.setSelectMusic((ShareMusic) getIntent().getSerializableExtra("selected_music"));
        mLvMusic.setAdapter(mShareMusicAdapter);
        mTvMusicSure.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        mTvMusicSure.setEnabled(true);
        mTvMusicSure.setClickable(true);

        mLvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes values() directly, which matches the adapter's list order.
                ShareMusic shareMusic = ShareMusic.values()[position];
                mShareMusicAdapter.setSelectMusic(shareMusic);
                // The redraw moves the selected-row icon to the new choice and restores the index
                // on the old one.
                mShareMusicAdapter.notifyDataSetChanged();
                startPlay(shareMusic);
            }
        });

        mTvMusicSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackResult();
                stopPlay();
                release();
                finish();
            }
        });

        findViewById(R.id.headerBar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        findViewById(R.id.headerBar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
    }

    private void startPlay(ShareMusic music) {
        // Choosing None stops any preview instead of loading a file.
        if (music == ShareMusic.None) {
            stopPlay();
        } else {
            try {
                String musicName = music.getName();
                AssetManager am = getAssets();
                // Each track is an asset named after the music's name plus ".mp3".
                AssetFileDescriptor fd = am.openFd(musicName + ".mp3");
                // reset returns the player to its idle state, so a new data source can be set
                // while another track was playing.
                mMediaPlayer.reset();
                // An asset descriptor covers only a range of a larger file, so the start offset
                // and length are passed with it.
                mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                mMediaPlayer.prepare();
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
            } catch (Exception e) {
                sLogger.e("start play share album music fail");
                e.printStackTrace();
            }
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Setting the field to null makes later stopPlay and release calls skip the player.
            mMediaPlayer = null;
        }
    }

    private void stopPlay() {
        try {
            // stop is only called while the player is playing.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {
            sLogger.e("stop play share album music fail");
            e.printStackTrace();
        }
    }

    private void onBackClick() {
        setBackResult();
        stopPlay();
        release();
        finish();
    }

    /**
     * The result is the adapter's current selection: the value passed in if the user tapped
     * nothing, or the last row tapped.
     */
    public void setBackResult() {
        Intent intent = new Intent();
        intent.putExtra("selected_music", mShareMusicAdapter.getSelectedMusic());
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so it goes through the same set-result, stop, release and
        // finish steps as the buttons.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            setBackResult();
            stopPlay();
            release();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        // Only events with this id and an error code of 0 are acted on; all others are ignored.
        if (event.getEventId() != -118 || event.getErrorCode() != 0) {
            return;
        }
        List<AirWork> list = AirShareManager.getInstance().getAirWorkList();
        for (int i = 0; i < list.size(); i++) {
            AirWork airWork = list.get(i);
            // The match is by identity: the event must carry the same AirWork instance held in the
            // manager's list.
            if (airWork == event.getAirWork() && !airWork.isValid()) {
                stopPlay();
                release();
                finish();
                return;
            }
        }
    }

}
