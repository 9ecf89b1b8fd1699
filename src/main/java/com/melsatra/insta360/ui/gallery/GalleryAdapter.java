/*
 * Lays the gallery out as one flat position space. Positions 0 to works-1 are works, the samples
 * follow, and a single empty cell stands in when both lists are empty. Every lookup, selection and
 * click converts a position with isWork and isSample, subtracting the work count for samples. The
 * mode chooses between pano and un-pano view holders. The selection lists keep pick order, which
 * pano cells show as a number. getHeaderId groups positions under sticky headers, and an event-bus
 * subscriber refreshes a work's cell.
 */
package com.melsatra.insta360.ui.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.Sample;
import com.melsatra.insta360.ui.gallery.viewholder.GalleryEmptyViewHolder;
import com.melsatra.insta360.ui.gallery.viewholder.GallerySamplePanoViewHolder;
import com.melsatra.insta360.ui.gallery.viewholder.GallerySampleUnPanoViewHolder;
import com.melsatra.insta360.ui.gallery.viewholder.GalleryStickyHeaderViewHolder;
import com.melsatra.insta360.ui.gallery.viewholder.GalleryWorkPanoViewHolder;
import com.melsatra.insta360.ui.gallery.viewholder.GalleryWorkUnPanoViewHolder;
import com.melsatra.insta360.util.SystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery grid: the works first, then the samples, under sticky headers by day; one empty
 * cell across the row when there is nothing. Works and samples can be selected in order.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<GalleryStickyHeaderViewHolder> {

    public enum Mode {
        PANO, UN_PANO
    }

    public interface IOnClickGalleryAirWorkListener {
        void onClickGalleryAirWork(int position, AirWork airWork);

        void onLongClickGalleryAirWork(int position, AirWork airWork);
    }

    public interface IOnClickGallerySampleListener {
        void onClickGallerySample(int position, Sample sample);

        void onLongClickGallerySample(int position, Sample sample);
    }

    /**
     * Pano and un-pano cells of the same content use separate types, so RecyclerView never reuses
     * one layout for the other.
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_WORK = 1;
    private static final int TYPE_SAMPLE = 2;
    private static final int TYPE_WORK_UN_PANO = 3;
    private static final int TYPE_SAMPLE_UN_PANO = 4;
    /**
     * This is the number of grid columns. getSpanSize makes the empty cell span all of them. The
     * field is package-private, so the package can read it.
     */
    static final int SPAN_COUNT = 3;

    private final Context mContext;
    private Mode mMode = Mode.PANO;
    private List<AirWork> mWorks = new ArrayList<>();
    private List<Sample> mSamples = new ArrayList<>();
    /**
     * Selections are lists, not sets, so their order is the pick order shown as 1, 2, 3 on pano
     * cells.
     */
    private final ArrayList<AirWork> mSelectWorks = new ArrayList<>();
    private final ArrayList<Sample> mSelectSamples = new ArrayList<>();
    private boolean mSelectMode;
    private boolean mShowHeader = true;
    /**
     * While this is false, bound cells keep whatever image they already had, and no thumbnail load
     * starts.
     */
    private boolean mLoadEnable = true;
    private IOnClickGalleryAirWorkListener mAirWorkListener;
    private IOnClickGallerySampleListener mSampleListener;

    public GalleryAdapter(Context context) {
        mContext = context;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        // A full refresh is needed because every cell's view type depends on the mode.
        notifyDataSetChanged();
    }

    public void setWorks(List<AirWork> works) {
        // A null list becomes empty. The caller's list itself is kept, so the caller's later edits
        // show only after a notify.
        mWorks = works != null ? works : new ArrayList<AirWork>();
        // retainAll drops picks whose work is no longer listed and keeps the remaining pick order.
        // It relies on AirWork equals.
        mSelectWorks.retainAll(mWorks);
        notifyDataSetChanged();
    }

    public List<AirWork> getWorks() {
        return mWorks;
    }

    public void setSamples(List<Sample> samples) {
        mSamples = samples != null ? samples : new ArrayList<Sample>();
        mSelectSamples.retainAll(mSamples);
        notifyDataSetChanged();
    }

    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
        // Leaving select mode clears the picks, so entering it again starts with nothing selected.
        if (!selectMode) {
            mSelectWorks.clear();
            mSelectSamples.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return mSelectMode;
    }

    public void select(int position) {
        if (isWork(position)) {
            AirWork work = mWorks.get(position);
            // The contains check keeps a work from being picked twice, which would give it a
            // second number.
            if (!mSelectWorks.contains(work)) {
                mSelectWorks.add(work);
            }
        } else if (isSample(position)) {
            // Samples start after the works: with 5 works, position 7 is sample index 2.
            Sample sample = mSamples.get(position - mWorks.size());
            if (!mSelectSamples.contains(sample)) {
                mSelectSamples.add(sample);
            }
        }
        notifyDataSetChanged();
    }

    public void unselect(int position) {
        if (isWork(position)) {
            mSelectWorks.remove(mWorks.get(position));
        } else if (isSample(position)) {
            mSelectSamples.remove(mSamples.get(position - mWorks.size()));
        }
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        if (isWork(position)) {
            return mSelectWorks.contains(mWorks.get(position));
        }
        // Positions outside both ranges, such as the empty cell, are never selected.
        return isSample(position) && mSelectSamples.contains(mSamples.get(position - mWorks.size()));
    }

    public void selectAll() {
        mSelectWorks.clear();
        mSelectWorks.addAll(mWorks);
        mSelectSamples.clear();
        mSelectSamples.addAll(mSamples);
        notifyDataSetChanged();
    }

    public void unselectAll() {
        mSelectWorks.clear();
        mSelectSamples.clear();
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // Only the counts are compared. With nothing listed, both sides are 0 and the result is
        // true.
        return mSelectWorks.size() + mSelectSamples.size() == mWorks.size() + mSamples.size();
    }

    /** The selection as it is now: a later change of the selection leaves the returned list as it was. */
    public ArrayList<AirWork> getSelectWorks() {
        return new ArrayList<>(mSelectWorks);
    }

    public ArrayList<Sample> getSelectSamples() {
        return new ArrayList<>(mSelectSamples);
    }

    /**
     * This replaces the work picks in the given order and leaves sample picks unchanged. A null
     * list clears them.
     */
    public void setSelectWorks(List<AirWork> selectWorks) {
        mSelectWorks.clear();
        if (selectWorks != null) {
            mSelectWorks.addAll(selectWorks);
        }
        notifyDataSetChanged();
    }

    public void setShowHeader(boolean showHeader) {
        mShowHeader = showHeader;
        notifyDataSetChanged();
    }

    /** Thumbnails load only while enabled (the list turns it off during a fling). */
    public void setLoadEnable(boolean loadEnable) {
        // Only a change from false to true refreshes, so cells bound while loading was off get
        // their thumbnails. Turning loading off, or setting the same value again, redraws nothing.
        boolean changed = !mLoadEnable && loadEnable;
        mLoadEnable = loadEnable;
        if (changed) {
            notifyDataSetChanged();
        }
    }

    public int getSpanSize(int position) {
        // The empty cell fills the whole row of SPAN_COUNT columns, and every other cell takes one
        // column.
        return getItemViewType(position) == TYPE_EMPTY ? SPAN_COUNT : 1;
    }

    public void updateDownLoadProgress(AirWork airWork) {
        // indexOf relies on AirWork equals, and a work not in the list is ignored.
        int index = mWorks.indexOf(airWork);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void updateDownLoadProgress(Sample sample) {
        int index = mSamples.indexOf(sample);
        if (index >= 0) {
            // Sample cells come after the works, so the adapter position adds the work count.
            notifyItemChanged(mWorks.size() + index);
        }
    }

    public void setOnClickGalleryAirWorkListener(IOnClickGalleryAirWorkListener listener) {
        mAirWorkListener = listener;
    }

    public void setOnClickGallerySampleListener(IOnClickGallerySampleListener listener) {
        mSampleListener = listener;
    }

    /**
     * The event bus delivers this on the main thread, where RecyclerView notifications are
     * allowed. The adapter receives it only while registered on the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        updateDownLoadProgress(event.getAirWork());
    }

    private boolean isWork(int position) {
        return position >= 0 && position < mWorks.size();
    }

    private boolean isSample(int position) {
        return position >= mWorks.size() && position < mWorks.size() + mSamples.size();
    }

    @Override
    public int getItemCount() {
        int count = mWorks.size() + mSamples.size();
        // A count of 1 when both lists are empty makes room for the empty cell.
        return count == 0 ? 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        boolean pano = mMode == Mode.PANO;
        // Any position outside both lists maps to TYPE_EMPTY, which is what position 0 gives when
        // both lists are empty.
        return isWork(position) ? (pano ? TYPE_WORK : TYPE_WORK_UN_PANO)
                : isSample(position) ? (pano ? TYPE_SAMPLE : TYPE_SAMPLE_UN_PANO) : TYPE_EMPTY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // pano comes from the view type, which records the mode that was in force when the type
        // was chosen.
        boolean pano = viewType == TYPE_WORK || viewType == TYPE_SAMPLE;
        if (viewType == TYPE_WORK || viewType == TYPE_WORK_UN_PANO) {
            return pano ? new GalleryWorkPanoViewHolder(inflater.inflate(R.layout.item_gallery_work_pano, parent, false))
                    : new GalleryWorkUnPanoViewHolder(inflater.inflate(R.layout.item_gallery_work_unpano, parent, false));
        }
        if (viewType == TYPE_SAMPLE || viewType == TYPE_SAMPLE_UN_PANO) {
            return pano ? new GallerySamplePanoViewHolder(inflater.inflate(R.layout.item_gallery_sample_pano, parent, false))
                    : new GallerySampleUnPanoViewHolder(inflater.inflate(R.layout.item_gallery_sample_unpano, parent, false));
        }
        return new GalleryEmptyViewHolder(inflater.inflate(R.layout.item_gallery_empty, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatch is by holder class, and each class matches one type chosen in
        // onCreateViewHolder. The empty holder needs no binding.
        if (holder instanceof GalleryWorkPanoViewHolder) {
            GalleryWorkPanoViewHolder h = (GalleryWorkPanoViewHolder) holder;
            AirWork work = mWorks.get(position);
            loadThumb(work.getThumbSourcePath(), h.mContent);
            bindDuration(h.mDuration, work.isVideo(), work.getDuration());
            h.mSize.setText(SystemUtils.getFormattedSize(work.getSize()));
            // indexOf gives the pick order, or -1 when the work is not picked, and bindSelect
            // turns that into the shown number.
            bindSelect(h.mSelectBorder, h.mSelectIndex, mSelectWorks.indexOf(work));
            bindProgress(h.mDownLoadProgress, work.isDownloadingCameraWork(), work.getDownloadCameraWorkProgress());
            bindClicks(holder.itemView, position);
        } else if (holder instanceof GalleryWorkUnPanoViewHolder) {
            GalleryWorkUnPanoViewHolder h = (GalleryWorkUnPanoViewHolder) holder;
            AirWork work = mWorks.get(position);
            loadThumb(work.getThumbSourcePath(), h.mContent);
            bindDuration(h.mDuration, work.isVideo(), work.getDuration());
            h.mSize.setText(SystemUtils.getFormattedSize(work.getSize()));
            // Un-pano cells show only a selection mark, with no pick number.
            h.mSelect.setVisibility(mSelectMode && mSelectWorks.contains(work) ? View.VISIBLE : View.GONE);
            bindClicks(holder.itemView, position);
        } else if (holder instanceof GallerySamplePanoViewHolder) {
            GallerySamplePanoViewHolder h = (GallerySamplePanoViewHolder) holder;
            Sample sample = mSamples.get(position - mWorks.size());
            loadThumb(sample.getThumbFilePath(), h.mContent);
            bindDuration(h.mDuration, sample.isVideo(), sample.duration);
            h.mSize.setText(SystemUtils.getFormattedSize(sample.size));
            bindSelect(h.mSelectBorder, h.mSelectIndex, mSelectSamples.indexOf(sample));
            bindProgress(h.mDownLoadProgress, sample.isDownloadingSample(), sample.getDownloadSampleProgress());
            bindClicks(holder.itemView, position);
        } else if (holder instanceof GallerySampleUnPanoViewHolder) {
            GallerySampleUnPanoViewHolder h = (GallerySampleUnPanoViewHolder) holder;
            Sample sample = mSamples.get(position - mWorks.size());
            loadThumb(sample.getThumbFilePath(), h.mContent);
            bindDuration(h.mDuration, sample.isVideo(), sample.duration);
            h.mSize.setText(SystemUtils.getFormattedSize(sample.size));
            h.mSelect.setVisibility(mSelectMode && mSelectSamples.contains(sample) ? View.VISIBLE : View.GONE);
            bindClicks(holder.itemView, position);
        }
    }

    private void loadThumb(String path, ImageView imageView) {
        // A null path or disabled loading leaves the view's current image in place.
        if (mLoadEnable && path != null) {
            ImageFetcher.getInstance().loadImage(path, imageView);
        }
    }

    private void bindDuration(android.widget.TextView view, boolean video, long seconds) {
        view.setVisibility(video ? View.VISIBLE : View.GONE);
        // The time text is set even for items that are not videos, whose view stays hidden.
        view.setText(SystemUtils.getFormattedTime(seconds));
    }

    private void bindSelect(View border, android.widget.TextView index, int selectIndex) {
        boolean selected = mSelectMode && selectIndex >= 0;
        border.setVisibility(selected ? View.VISIBLE : View.GONE);
        index.setVisibility(selected ? View.VISIBLE : View.GONE);
        // selectIndex counts from 0, so the third pick (index 2) shows "3". The text is set even
        // when it is hidden.
        index.setText(String.valueOf(selectIndex + 1));
    }

    private void bindProgress(android.widget.TextView view, boolean downloading, int progress) {
        view.setVisibility(downloading ? View.VISIBLE : View.GONE);
        view.setText(progress + "%");
    }

    /**
     * Each listener captures the position it was bound at and re-checks the range when clicked, so
     * a position that is no longer in either list does nothing.
     */
    private void bindClicks(View itemView, final int position) {
        itemView.setOnClickListener(v -> {
            if (isWork(position) && mAirWorkListener != null) {
                mAirWorkListener.onClickGalleryAirWork(position, mWorks.get(position));
            } else if (isSample(position) && mSampleListener != null) {
                mSampleListener.onClickGallerySample(position, mSamples.get(position - mWorks.size()));
            }
        });
        itemView.setOnLongClickListener(v -> {
            if (isWork(position) && mAirWorkListener != null) {
                mAirWorkListener.onLongClickGalleryAirWork(position, mWorks.get(position));
            } else if (isSample(position) && mSampleListener != null) {
                mSampleListener.onLongClickGallerySample(position, mSamples.get(position - mWorks.size()));
            }
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        });
    }

    /** Works share a header per day; samples have one header of their own. */
    @Override
    public long getHeaderId(int position) {
        if (!mShowHeader || getItemViewType(position) == TYPE_EMPTY) {
            // -1 means no header: the sticky-header library shows none for a negative id, and this
            // covers hidden headers and the empty cell.
            return -1;
        }
        if (isSample(position)) {
            // Long.MAX_VALUE differs from every day number, so all samples share one header of
            // their own.
            return Long.MAX_VALUE;
        }
        // The creation time is taken as milliseconds, and dividing by a day's milliseconds gives
        // whole UTC days since the epoch; for example, 172800000 ms is day 2. Adjacent works from
        // the same day share a header.
        return mWorks.get(position).getCreationTime() / (24L * 60 * 60 * 1000);
    }

    @Override
    public GalleryStickyHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new GalleryStickyHeaderViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_gallery_sticky_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(GalleryStickyHeaderViewHolder holder, int position) {
        // Work headers show that work's creation date in the locale's date format.
        holder.mTvHeaderName.setText(isSample(position) ? mContext.getString(R.string.sample)
                : DateFormat.getDateFormat(mContext).format(mWorks.get(position).getCreationTime()));
    }
}
