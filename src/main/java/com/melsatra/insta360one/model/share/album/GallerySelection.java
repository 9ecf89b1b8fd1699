/*
 * Keeps an ordered list of selected LocalWork items and reports the new count to one listener
 * after each change through reset, add, addAll and remove, while toggle picks add or remove by
 * equality. The listener is called without a null check, so the constructor needs a non-null one.
 */
package com.melsatra.insta360one.model.share.album;

import com.melsatra.insta360one.model.manager.model.LocalWork;
import com.melsatra.insta360one.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GallerySelection {

    public static final Logger logger = Logger.getLogger(GallerySelection.class);

    public interface OnGallerySelectionChangeListener {

        void onGallerySelectionChanged(int selected);

    }

    private List<LocalWork> works = new ArrayList<>();
    private OnGallerySelectionChangeListener onGallerySelectionChangeListener;

    public GallerySelection(OnGallerySelectionChangeListener onGallerySelectionChangeListener) {
        this.onGallerySelectionChangeListener = onGallerySelectionChangeListener;
    }

    public void reset() {
        this.works.clear();
        this.onGallerySelectionChangeListener.onGallerySelectionChanged(0);
    }

    /**
     * Clears without reporting 0; the add call then reports 1.
     */
    public void reset(LocalWork Work) {
        this.works.clear();
        add(Work);
    }

    /**
     * Returns the live list, so changes made through it skip the listener.
     */
    public List<LocalWork> getWorks() {
        return this.works;
    }

    /**
     * No duplicate check here; toggle or addAll avoid adding an equal work twice.
     */
    public void add(LocalWork Work) {
        logger.d("addandStart selection --> " + Work);
        this.works.add(Work);
        this.onGallerySelectionChangeListener.onGallerySelectionChanged(this.works.size());
    }

    /**
     * Duplicates, including repeats within the given list, are skipped because contains also sees
     * works added earlier in this loop; the listener fires once even if nothing was added.
     */
    public void addAll(List<LocalWork> works) {
        for (LocalWork inWork : works) {
            if (!this.contains(inWork)) {
                this.works.add(inWork);
            }
        }
        this.onGallerySelectionChangeListener.onGallerySelectionChanged(this.works.size());
    }

    /**
     * Swaps in the stored instance equal to the argument and removes one occurrence; the listener
     * fires even when no match was found.
     */
    public void remove(LocalWork Work) {
        logger.d("remove selection --> "+Work);
        for (LocalWork needWork : works) {
            if (needWork.equals(Work)) {
                Work = needWork;
                break;
            }
        }
        this.works.remove(Work);
        this.onGallerySelectionChangeListener.onGallerySelectionChanged(this.works.size());
    }

    public void toggle(LocalWork Work) {
        if (this.contains(Work)) {
            logger.d("toggle remove: " + Work.getUrl());
            this.remove(Work);
        } else {
            logger.d("toggle add: " + Work.getUrl());
            this.add(Work);
        }
    }

    public boolean contains(LocalWork Work) {
        if (this.works.contains(Work)) {
            return true;
        } else {
            for (LocalWork work : works) {
                if (work.equals(Work)) {
                    return true;
                }
            }
            return false;
        }
    }

    public int getSelectedCount() {
        return this.works.size();
    }

    /**
     * Tries equality first, then the first stored work with the same URL, else -1; stored works
     * need a non-null getUrl or the fallback throws NullPointerException.
     */
    public int getSelectionIndex(LocalWork Work) {
        int index = this.works.indexOf(Work);
        if (index < 0) {
            // fall back to matching by URL
            for (int i = 0; i < works.size(); i++) {
                LocalWork getWork = works.get(i);
                if (getWork.getUrl().equals(Work.getUrl())) {
                    return i;
                }
            }
            return -1;
        } else {
            return index;
        }
    }

}
