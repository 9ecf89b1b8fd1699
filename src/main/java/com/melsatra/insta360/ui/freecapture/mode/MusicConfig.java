/*
 * Builds the ordered track list by parsing an XML asset with the platform DOM parser, turning each
 * music element's attributes into a Music. The list is never empty. getMusicPosition maps a saved
 * Music back to its index by asset path, so a Music restored from JSON can find its row.
 */
package com.melsatra.insta360.ui.freecapture.mode;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The tracks listed in an assets XML file, in order; the first is the "none" choice.
 * Each entry: {@code <music title="" file="" duration="ms" points="ms,ms,..."/>}.
 */
public class MusicConfig {

    private final List<Music> mMusics = new ArrayList<>();

    /**
     * An unreadable file gives a list holding only the "none" choice.
     */
    public static MusicConfig createFromAssets(Context context, String path) {
        MusicConfig config = new MusicConfig();
        try (InputStream in = context.getAssets().open(path)) {
            // getElementsByTagName returns music elements at any depth in document order, and that
            // order is the list order.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("music");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element element = (Element) nodes.item(i);
                String points = element.getAttribute("points");
                // A missing attribute reads as an empty string, which gives an empty points array.
                // For example, "500, 1200" becomes {500, 1200} after trimming.
                String[] parts = TextUtils.isEmpty(points) ? new String[0] : points.split(",");
                long[] longPoints = new long[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    longPoints[j] = Long.parseLong(parts[j].trim());
                }
                String duration = element.getAttribute("duration");
                config.mMusics.add(new Music(element.getAttribute("title"), element.getAttribute("file"),
                        TextUtils.isEmpty(duration) ? 0 : Long.parseLong(duration), longPoints));
            }
        } catch (Exception e) {
            // Any failure, including a badly formed number, stops the parse, and tracks added
            // before it stay in the list.
            e.printStackTrace();
        }
        if (config.mMusics.isEmpty()) {
            // A single track with no file keeps index 0 valid for getMusicPosition and its
            // callers.
            config.mMusics.add(new Music("", "", 0, new long[0]));
        }
        return config;
    }

    public List<Music> getMusics() {
        return mMusics;
    }

    /**
     * Index of the track with the music's file, or 0 (none) when it is null or not listed.
     */
    public int getMusicPosition(Music music) {
        if (music != null) {
            for (int i = 0; i < mMusics.size(); i++) {
                // Tracks are matched by asset path, not by identity, because a Music restored from
                // JSON is a different object. TextUtils.equals treats two nulls as equal.
                if (TextUtils.equals(mMusics.get(i).getAssetPath(), music.getAssetPath())) {
                    return i;
                }
            }
        }
        return 0;
    }
}
