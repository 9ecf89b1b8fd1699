/*
 * Describes an animated template export: the frame animations to play, their frame rate and
 * duration, an auto-resize flag for the camera, and which RenderModel class to build. The model
 * class is stored by name so the request can be serialized. getRenderModel recreates that class by
 * reflection for a given renderer id.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.IFrameAnimation;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class TemplateRequest extends BaseRequest implements Serializable {
    private static final long serialVersionUID = -5716848971747145333L;

    /**
     * Created empty in the constructor; callers fill it through the live list that
     * getFrameAnimations returns.
     */
    private List<IFrameAnimation> mFrameAnimations;
    private int mFps;   //动画的帧率
    private long mDuration; //动画的时长
    private boolean mNeedAutoResize;
    /**
     * Fully qualified class name taken from the Class passed to the constructor.
     */
    private String mRenderModel;

    public TemplateRequest(Class renderModel) {
        mRenderModel = renderModel.getName();
        mFrameAnimations = new ArrayList<>();
    }

    public List<IFrameAnimation> getFrameAnimations() {
        return mFrameAnimations;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    public int getFps() {
        return mFps;
    }

    public void setNeedAutoResize(boolean needAutoResize) {
       this.mNeedAutoResize = needAutoResize;
    }

    /**
     * Loads the named class, calls its public constructor that takes one String with the given id,
     * and applies the auto-resize flag to the new model's camera. Any reflective failure is
     * printed, and null is returned.
     */
    public RenderModel getRenderModel(String id) {
        RenderModel renderModel = null;
        try {
            Class<?> clazz = Class.forName(mRenderModel);
            Constructor<?> constructor = clazz.getConstructor(new Class[]{String.class});
            renderModel = (RenderModel) constructor.newInstance(id);
            renderModel.getCamera().setNeedAutoResize(mNeedAutoResize);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return renderModel;
    }

    @Override
    public String toString() {
        return "TemplateRequest{" +
                super.toString() +
                "mFps=" + mFps +
                ", mDuration=" + mDuration +
                ", mNeedAutoResize=" + mNeedAutoResize +
                ", mRenderModel='" + mRenderModel + '\'' +
                ", mFrameAnimations=" + mFrameAnimations +
                '}';
    }
}
