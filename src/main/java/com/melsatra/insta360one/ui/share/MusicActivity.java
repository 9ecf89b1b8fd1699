/*
 * Lets the user pick background music from a fixed list, previews each pick by looping a bundled
 * MP3 from the app assets, and returns the chosen index to the caller. The index arrives and
 * leaves in the "music" intent extra, and index 0 means no music. Confirm, header back and the
 * hardware back key each set the result, stop playback, release the single MediaPlayer and finish.
 * The album-work event path stops, releases and finishes without setting a result.
 */
package com.melsatra.insta360one.ui.share;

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

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.share.album.MusicInfo;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_music)
public class MusicActivity extends BaseActivity{

    @Bind(R.id.lv_music)
    ListView mLvMusic;
    @Bind(R.id.tv_music_sure)
    TextView mTvMusicSure;

    /**
     * Filled in the same order as mMusicNames, so a list index selects both the row data and the
     * asset name.
     */
    ArrayList<MusicInfo> mMusicInfos = new ArrayList<>();
    private MusicAdapter mMusicAdapter;
    /**
     * Starts from the intent extra, follows each row tap, and is the value sent back in the
     * result.
     */
    private int mPosition;
    private String[] mMusicNames;

    /**
     * One player serves every preview through reset; release sets the field to null, which
     * stopPlay and release check.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        stopPlay();
        release();
        super.onDestroy();
    }


    private void initView(){
        // the first entry means no music; the others are asset file names without ".mp3"
        mMusicNames = new String[]{getString(R.string.none), "Sight Seeing With You", "Slow Walk Down The Lane", "Sound Lighter" , "Sunny Day","Sweet Moments"};
        // Styles line up with mMusicNames by index; the empty first style belongs to the no-music
        // entry.
        String[] musicStyle = new String[]{"",getString(R.string.dynamic), getString(R.string.cheerful), getString(R.string.blues), getString(R.string.romantic), getString(R.string.popular)};
        // Falls back to 0, the no-music entry, when the caller passes no extra.
        mPosition = getIntent().getIntExtra("music",0);

        for (int i = 0; i < mMusicNames.length; i++) {
            MusicInfo musicInfo = new MusicInfo(mMusicNames[i], musicStyle[i]);
            mMusicInfos.add(musicInfo);
        }
        mMusicAdapter = new MusicAdapter(mMusicInfos,this);
        mMusicAdapter.setSelectPosition(mPosition);
        mLvMusic.setAdapter(mMusicAdapter);
        mTvMusicSure.setText(R.string.sure);
        mTvMusicSure.setEnabled(true);
        mTvMusicSure.setClickable(true);
        // A tap moves the adapter's highlight, redraws the list and starts the preview; tapping
        // row 0 stops playback instead.
        mLvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mMusicAdapter.setSelectPosition(position);
                mPosition = position;
                mMusicAdapter.notifyDataSetChanged();
                startPlay(position);
            }
        });
    }

    /**
     * Maps an index to an asset named after the song, so index 4 loops "Sunny Day.mp3". Any
     * failure while opening or preparing the file is swallowed, which leaves the player silent.
     */
    private void startPlay(int position) {
        if (position == 0){
            stopPlay();
        } else {
            try {
                String musicName = mMusicNames[position];
                AssetManager assetManager = getAssets();
                AssetFileDescriptor fileDescriptor = assetManager.openFd(musicName + ".mp3");
                // Returns the player to idle so a new data source can be set even while another
                // track is playing.
                mMediaPlayer.reset();
                // The asset descriptor points into the packaged app, so the offset and length pick
                // out just this file.
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                mMediaPlayer.prepare();
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
            } catch (Exception e) {}
        }
    }

    /**
     * Because the field is nulled, a second call is a no-op, as when an exit handler has already
     * run before onDestroy.
     */
    private void release() {
        if(mMediaPlayer != null){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void stopPlay() {
        try {
            // The stop is sent only while audio runs; exceptions from a player in an unexpected
            // state are ignored.
            if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        } catch (Exception e) {}
    }

    @OnClick(R.id.tv_music_sure)
    public void onSureClick() {
        setBackResult();
        stopPlay();
        release();
        finish();
    }

    @OnClick({R.id.headerBar_back,R.id.headerBar_title})
    public void onBackClick() {
        setBackResult();
        stopPlay();
        release();
        finish();
    }

    /**
     * Puts the current index under the same "music" key used for input, with result code 66.
     */
    public void setBackResult(){
        Intent intent = new Intent();
        intent.putExtra("music",mPosition);
        setResult(66,intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is consumed by returning true, so the result is set before finishing; other keys
        // get the default handling.
        switch (event.getKeyCode()){
            case KeyEvent.KEYCODE_BACK:
                setBackResult();
                stopPlay();
                release();
                finish();
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode,event);
                break;
        }
        return flag;
    }

    /**
     * Closes the screen only when event -118 reports error code 0 and the work it carries, matched
     * by identity in the album list, is no longer valid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        if (event.getEventId() != -118) {
            return;
        }
        if (event.getErrorCode() != 0) {
            return;
        }

        ArrayList<AirWork> airWorkList = AirFileManager.getInstance().getAirWorkList("album");
        for (int index = 0; index < airWorkList.size(); index++) {
            AirWork airWork = airWorkList.get(index);
            if (airWork != event.getAirWork()) {
                continue;
            }

            if (!airWork.isValid()) {
                stopPlay();
                release();
                finish();
                break;
            }
        }
    }

}
