/*
 * Keeps an ordered list of render sources and one current source, and moves the current one
 * forward or backward around the list, optionally only to sources of a given type. Each switch
 * method picks a target with the matching get method, makes it current, then asks the render host
 * to mark its texture dirty; if the host returns false, the previous source is restored. The host
 * is held weakly, so switching fails once it is gone. Load callbacks clear the texture-loading
 * flag and pass the result to an optional listener.
 */
package com.melsatra.insta360.sdk.render.source;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.utils.Insta360Log;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SourceManager {
    /**
     * Weak so this manager does not keep the host alive; every use checks both the reference and
     * its target.
     */
    private WeakReference<RenderHost> renderHost;
    private List<ISource> sources = null;
    private ISource currentSource;

    private boolean textureLoading = false;
    private OnLoadSourceListener sourceListener;

    public SourceManager(RenderHost renderHost) {
        // Copy-on-write lets the list be read during iteration while another thread adds or
        // removes entries.
        sources = Collections.synchronizedList(new CopyOnWriteArrayList<ISource>());
        this.renderHost = new WeakReference<RenderHost>(renderHost);
    }

    /**
     * After release getSourceSize reports 0, so the get and switch methods return null or false.
     */
    public void release() {
        if (sources != null) {
            sources.clear();
            sources = null;
        }
        currentSource = null;
        renderHost = null;
        sourceListener = null;
    }

    public void setTextureLoading(boolean textureLoading) {
        this.textureLoading = textureLoading;
    }

    public boolean isTextureLoading() {
        return textureLoading;
    }

    public void setOnLoadSourceListener(OnLoadSourceListener listener) {
        this.sourceListener = listener;
    }

    /**
     * The loading flag is cleared before notifying, so the listener already sees isTextureLoading
     * as false.
     */
    public void onLoadSourceFinish(ISource source) {
        this.textureLoading = false;
        if (sourceListener != null) {
            sourceListener.loadSourceFinish(source);
        }
    }

    public void onLoadSourceError(SourceException e) {
        this.textureLoading = false;
        if (sourceListener != null) {
            sourceListener.loadSourceError(e);
        }
    }

    public ISource getCurrentSource() {
        return currentSource;
    }

    public void setCurrentSource(ISource source) {
        currentSource = source;
    }

    /**
     * Wraps around: with 3 sources and the current at index 2, the result is index 0. An unmatched
     * current gives index -1, so the first source is chosen.
     */
    public synchronized ISource getNextSource() {
        if (getSourceSize() <= 0) {
            return null;
        }
        int last = findSource(getCurrentSource());
        Insta360Log.i("SourceManager", "lastIndex :" + last);
        int currentIndex = (last + 1) % getSourceSize();
        Insta360Log.i("SourceManager", "currentIndex :" + currentIndex + " sourceSize :" + getSourceSize());
        return sources.get(currentIndex);


    }

    /**
     * Returns false without changing anything when the list is empty or the host is gone.
     */
    public synchronized boolean switchNextSource() {
        if (getSourceSize() <= 0 || renderHost == null || renderHost.get() == null) {
            return false;
        }
        ISource last = currentSource;
        ISource target = getNextSource();
        if (target == null) {
            return false;
        } else {
            currentSource = target;
            Insta360Log.i("SourceManager", "mCurrentSource :" + currentSource.getData().toString());
            // The current source must be set before this call so the host reloads the new one; a
            // false result rolls it back to the previous source.
            boolean result = renderHost.get().setTextureDirty();
            if (!result) {
                setCurrentSource(last);
            }
            return result;
        }
    }

    /**
     * Walks forward at most once around the list, starting after the current source. With 3
     * sources and the current at index 1, it visits 2, 0 and finally 1, so the current source
     * itself is returned when it is the only one of that type.
     */
    public synchronized ISource getNextSource(SOURCE_TYPE type) {
        if (type == null) {
            return getNextSource();
        }
        if (getSourceSize() <= 0) {
            return null;
        }
        int last = findSource(getCurrentSource());
        Insta360Log.i("SourceManager", "lastIndex :" + last);
        int currentIndex = last;
        int i = 0;
        while (i < getSourceSize()) {
            i++;
            currentIndex = (currentIndex + 1) % getSourceSize();
            Insta360Log.i("SourceManager", "currentIndex :" + currentIndex + " sourceSize :" + getSourceSize());
            ISource source = sources.get(currentIndex);
            if (source.getType().equals(type)) {
                return source;
            }
            if (i == getSourceSize()) {
                return null;
            }
        }
        return null;


    }

    public synchronized boolean switchNextSource(SOURCE_TYPE type) {
        if (type == null) {
            return switchNextSource();
        }
        if (getSourceSize() <= 0 || renderHost == null || renderHost.get() == null) {
            return false;
        }
        ISource last = currentSource;
        ISource target = getNextSource(type);
        if (target == null) {
            return false;
        } else {
            currentSource = target;
            Insta360Log.i("SourceManager", "mCurrentSource :" + currentSource.getData().toString());
            boolean result = renderHost.get().setTextureDirty();
            if (!result) {
                setCurrentSource(last);
            }
            return result;
        }
    }

    /**
     * Adds the source even if an equal one is already listed, then makes it current. If the host
     * is gone, false is returned and the new source stays current; a host refusal restores the
     * previous one.
     */
    public synchronized boolean start(ISource source) {
        ISource last = currentSource;
        addSource(source);
        setCurrentSource(source);
        boolean result = false;
        if (renderHost != null && renderHost.get() != null) {
            result = renderHost.get().setTextureDirty();
            if (!result) {
                setCurrentSource(last);
            }
        }
        return result;
    }

    /**
     * Returns the first index whose entry is the same object or has equal data, or -1 for a null
     * source or no match, so two entries with equal data share one index.
     */
    public int findSource(ISource source) {
        int result = -1;
        for (int i = 0; i < sources.size(); i++) {
            if (source != null && sources.get(i) != null) {
                if (sources.get(i).equals(source) || sources.get(i).getData().equals(source.getData())) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Adding the size before the modulo keeps the index non-negative: with 3 sources and current
     * index 0 the result is 2. An unmatched current (-1) gives index 1.
     */
    public synchronized ISource getPrevSource() {
        if (getSourceSize() <= 0) {
            return null;
        }
        int last = findSource(getCurrentSource());
        int currentIndex = (last - 1 + getSourceSize()) % getSourceSize();
        Insta360Log.i("SourceManager", "currentIndex :" + currentIndex + " sourceSize :" + getSourceSize());
        return sources.get(currentIndex);
    }

    public synchronized boolean switchPrevSource() {
        if (getSourceSize() <= 0 || renderHost == null || renderHost.get() == null) {
            return false;
        }
        ISource last = currentSource;
        ISource target = getPrevSource();
        if (target == null) {
            return false;
        } else {
            currentSource = target;
            boolean result = renderHost.get().setTextureDirty();
            if (!result) {
                setCurrentSource(last);
            }
            return result;
        }
    }

    /**
     * Mirrors the typed forward search, walking backward at most once around the list.
     */
    public synchronized ISource getPrevSource(SOURCE_TYPE type) {
        if (type == null) {
            return getPrevSource();
        }
        if (getSourceSize() <= 0) {
            return null;
        }
        int last = findSource(getCurrentSource());
        Insta360Log.i("SourceManager", "lastIndex :" + last);
        int currentIndex = last;
        int i = 0;
        while (i < getSourceSize()) {
            i++;
            currentIndex = (currentIndex - 1 + getSourceSize()) % getSourceSize();
            Insta360Log.i("SourceManager", "currentIndex :" + currentIndex + " sourceSize :" + getSourceSize());
            ISource source = sources.get(currentIndex);
            if (source.getType().equals(type)) {
                return source;
            }
            if (i == getSourceSize()) {
                return null;
            }
        }
        return null;
    }

    public synchronized boolean switchPrevSource(SOURCE_TYPE type) {
        if (type == null) {
            return switchPrevSource();
        }
        if (getSourceSize() <= 0 || renderHost == null || renderHost.get() == null) {
            return false;
        }
        ISource last = currentSource;
        ISource target = getPrevSource(type);
        if (target == null) {
            return false;
        } else {
            currentSource = target;
            boolean result = renderHost.get().setTextureDirty();
            if (!result) {
                setCurrentSource(last);
            }
            return result;
        }
    }

    public int getSourceSize() {
        int result = 0;
        if (sources != null) {
            result = sources.size();
        }
        return result;
    }

    public ISource getSource(int index) {
        if (sources != null) {
            return sources.get(index);
        }
        return null;
    }

    /**
     * The first source added to an empty manager becomes current automatically.
     */
    public void addSource(ISource source) {
        sources.add(source);
        if (currentSource == null) {
            currentSource = source;
        }
    }

    public void setModelDirty() {
        if (renderHost != null && renderHost.get() != null) {
            renderHost.get().setModelDirty();
        }
    }

    public void addSource(int index, ISource source) {
        sources.add(index, source);
        if (currentSource == null) {
            currentSource = source;
        }
    }

    /**
     * Only when no source is current does the list's first element, not the first added here,
     * become current.
     */
    public void addSource(Collection<? extends ISource> sourcesList) {
        sources.addAll(sourcesList);
        if (currentSource == null && sources.size() > 0) {
            currentSource = sources.get(0);
        }
    }

    /**
     * Removal leaves currentSource untouched; a removed current then matches nothing unless an
     * entry has equal data, and the next switch starts from index -1.
     */
    public void removeSource(int index) {
        sources.remove(index);
    }

    public void removeSource(ISource source) {
        sources.remove(source);
    }

    public void removeAllSource() {
        sources.clear();
    }
}
