/*
 * Adds and removes stickers as children of a RenderModel by tag. Each change is wrapped in a
 * Runnable and handed to renderModel.internalOfferTask, so stickerTags is read and changed only
 * inside those tasks.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.Object3D;

/**
 * Sticker Manager
 */

public class StickerManager {

    RenderModel renderModel;
    /**
     * Tags added through this manager; removeAllStickers removes only these, so children added by
     * other code are left alone.
     */
    List<String> stickerTags = new ArrayList<>();

    public static int sViewPortWidth;
    public static int sViewPortHeight;

    public StickerManager(RenderModel model) {
        renderModel = model;
    }

    /**
     * Inside the task the order matters: initModel and initMaterial run before the sticker is
     * attached, and the cast means each ISticker given here must also be an Object3D.
     */
    public void addSticker(final String tag, final ISticker sticker) {
        renderModel.internalOfferTask(null, new Runnable() {
            @Override
            public void run() {
                sticker.initModel(renderModel);
                sticker.initMaterial();
                renderModel.addChildByTag(tag, (Object3D) sticker);
                stickerTags.add(tag);
            }
        });
    }

    /**
     * Removes each recorded tag from the model and then clears the list, within a single task.
     */
    public void removeAllStickers() {
        renderModel.internalOfferTask(null, new Runnable() {
            @Override
            public void run() {
                for (String tag : stickerTags) {
                    renderModel.removeChild(tag);
                }
                stickerTags.clear();
            }
        });
    }

    public void removeSticker(final String tag) {
        renderModel.internalOfferTask(null, new Runnable() {
            @Override
            public void run() {
                renderModel.removeChild(tag);
                // List.remove drops only the first matching entry, so a tag added twice stays
                // listed once.
                stickerTags.remove(tag);
            }
        });
    }

}
