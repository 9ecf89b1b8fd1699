/*
 * Base class for panoramic render models: a Rajawali node that owns a chain of nested empty layer
 * nodes, parallel arrays of holder meshes with image and video materials, and a task queue that is
 * emptied on every draw. The constructors nest the layer nodes under this object, and every add,
 * find and remove call is routed to the innermost layer. Subclasses fill holders in initModel and
 * the two material arrays in initMaterial. buildModel runs those two once, in that order, and
 * updateTexture then swaps a texture into every holder. The pre and post matrices are kept by
 * reference, so the shaders that read them see later changes.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.util.CameraFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public abstract class RenderModel extends org.rajawali3d.Object3D {

    public static final int DEFAULT_SEGMENTS_W = 100;
    public static final int DEFAULT_SEGMENTS_H = 50;
    public static final int DEFAULT_RADIUS = 800;

    //一个RenderModel实现可能包含多个子模型，比如二合一鱼眼镜头，正反两镜合一的流模型。
    protected Material[] imageMaterials = null;
    /**
     * imageMaterials, videoMaterials and holders are indexed in parallel:
     * updateTextureCatchException reads index i of all three for each holder, so the arrays must
     * be the same length.
     */
    protected Material[] videoMaterials = null;
    protected org.rajawali3d.Object3D[] holders = null;

    protected Camera camera;
    /**
     * This is the last texture applied by updateTextureCatchException. Subclass fragment shaders
     * read its texture matrix each frame and skip that uniform while it is null.
     */
    protected org.rajawali3d.materials.textures.ATexture curTexture = null;
    /**
     * Set by buildModel or updateModel after the first initModel, so later calls to either of them
     * skip initialization.
     */
    protected boolean built = false;
    /**
     * Guarded by its own monitor: enqueueTask offers and runPendingTasks polls under the lock, so
     * any thread may queue a task while the render thread drains the queue.
     */
    private final LinkedList<java.lang.Runnable> taskQueue = new LinkedList<>();
    protected Matrix4 preMatrix = null;
    protected Matrix4 postMatrix = null;

    protected List<org.rajawali3d.Object3D> layers;
    /**
     * Depth of the layer chain used by the one-argument constructor.
     */
    private int layerCount = 3;

    /**
     * For the default count of 3 this builds the chain this → L0 → L1 → L2 and records each node
     * in layers, so getLastNode returns L2 and every child added later lands under it. The first
     * node goes through super.addChild because the overridden addChild would call getLastNode on a
     * list that is still empty.
     */
    public RenderModel(String cameraName) {
        preMatrix = new Matrix4();
        postMatrix = new Matrix4();
        layers = new ArrayList<>();
        org.rajawali3d.Object3D afterNode = this;
        for (int i = 0; i < layerCount; i++) {
            org.rajawali3d.Object3D node = new org.rajawali3d.Object3D();
            if (afterNode.equals(this)) {
                super.addChild(node);
            } else {
                afterNode.addChild(node);
            }
            layers.add(node);
            afterNode = node;
        }
        this.camera = CameraFactory.createDefaultCamera(cameraName);
    }

    /**
     * Builds the same chain with a depth chosen by the caller, but creates no camera, so getCamera
     * returns null until switchCamera is called. A depth of 0 leaves layers empty, and then
     * getLastNode and every child method fail.
     */
    public RenderModel(String cameraName, int layerCount) {
        preMatrix = new Matrix4();
        postMatrix = new Matrix4();
        this.layerCount = layerCount;
        layers = new ArrayList<>();
        org.rajawali3d.Object3D afterNode = this;
        for (int i = 0; i < this.layerCount; i++) {
            org.rajawali3d.Object3D node = new org.rajawali3d.Object3D();
            if (afterNode.equals(this)) {
                super.addChild(node);
            } else {
                afterNode.addChild(node);
            }
            layers.add(node);
            afterNode = node;
        }
    }

    public Camera getCamera() {
        return this.camera;
    }

    /**
     * Stores the caller's instance itself, so later changes to that matrix show up in the next
     * frame without another call.
     */
    public void setPreMatrix(Matrix4 rotate) {
        this.preMatrix = rotate;
    }

    /**
     * Ignores the renderer and sets the matrix at once on the calling thread.
     */
    @Deprecated
    public void setPreMatrixOnGLThread(Insta360PanoRenderer renderer, Matrix4 matrix) {
        setPreMatrix(matrix);
    }

    public Matrix4 getPreMatrix() {
        return this.preMatrix;
    }

    public void setPostMatrix(Matrix4 rotate) {
        this.postMatrix = rotate;
    }

    @Deprecated
    public void setPostMatrixOnGLThread(Insta360PanoRenderer renderer, Matrix4 matrix) {
        setPostMatrix(matrix);
    }

    public void setOrientationOnGLThread(Insta360PanoRenderer renderer, final Quaternion quaternion) {
        setOrientationOnGLThread(renderer, this, quaternion);
    }

    /**
     * The quaternion reference is captured and applied only when the task runs, so changing it
     * before then changes what is applied.
     */
    public void setOrientationOnGLThread(Insta360PanoRenderer renderer, final Object3D object, final Quaternion quaternion) {
        internalOfferTask(renderer, new Runnable() {
            @Override
            public void run() {
                object.setOrientation(quaternion);
            }
        });
    }

    public Matrix4 getPostMatrix() {
        return this.postMatrix;
    }

    public void switchCamera(Camera camera) {
        this.camera = camera;
    }

    public boolean hasBuild() {
        return built;
    }

    public StickerManager getStickerManager() {
        return null;
    }

    public abstract void initModel(BasePanoRenderer renderer, ISource source);

    private boolean enqueueTask(java.lang.Runnable runnable) {
        synchronized (taskQueue) {
            return taskQueue.offer(runnable);
        }
    }

    /**
     * Compares the exact runtime classes, so a subclass instance is never type-equal to an
     * instance of its parent class.
     */
    public boolean typeEquals(RenderModel another) {
        return getClass().equals(another.getClass());
    }

    /**
     * Polls one task at a time and runs it outside the lock. A task may therefore queue more work,
     * and this same loop runs that work before it returns.
     */
    private void runPendingTasks() {
        while (true) {
            java.lang.Runnable task;
            synchronized (taskQueue) {
                task = taskQueue.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material sceneMaterial) {
        // Queued tasks run before the scene graph is drawn, so their changes appear in this frame.
        runPendingTasks();
        super.render(camera, vpMatrix, projMatrix, vMatrix, sceneMaterial);
    }

    /**
     * With no renderer the task waits in this model's own queue until the next render call;
     * otherwise it is handed to the renderer.
     */
    public void internalOfferTask(Insta360PanoRenderer renderer, java.lang.Runnable task) {
        if (renderer == null) {
            enqueueTask(task);
        } else {
            renderer.internalOfferTask(task);
        }
    }

    public void onSurfaceSizeChanged(int width, int height) {
    }

    public org.rajawali3d.Object3D getLayerAt(int index) {
        return layers.get(index);
    }

    public Stack<org.rajawali3d.math.vector.Vector3> screenPointTo3D(double x, double y, int[] viewport) {
        return null;
    }

    /**
     * The child goes into the innermost layer under the given tag, so getChildByTag and
     * getChildByName find it there.
     */
    public void addChildByTag(String tag, org.rajawali3d.Object3D child) {
        org.rajawali3d.Object3D lastNode = getLastNode();
        lastNode.addChild(child);
        child.setName(tag);
    }

    /**
     * Behaves exactly like addChildByTag.
     */
    public void addChildByName(String tag, org.rajawali3d.Object3D child) {
        org.rajawali3d.Object3D lastNode = getLastNode();
        lastNode.addChild(child);
        child.setName(tag);
    }

    /**
     * A child added this way gets the empty name, so name lookups cannot tell such children apart.
     */
    @Override
    public void addChild(org.rajawali3d.Object3D child) {
        org.rajawali3d.Object3D lastNode = getLastNode();
        lastNode.addChild(child);
        child.setName("");
    }

    /**
     * The innermost layer. Every child method here acts only on it, so nodes placed in outer
     * layers through getLayerAt are not found or removed by them.
     */
    public org.rajawali3d.Object3D getLastNode() {
        return layers.get(layers.size() - 1);
    }

    public org.rajawali3d.Object3D getChildByTag(String tag) {
        org.rajawali3d.Object3D lastNode = getLastNode();
        return lastNode.getChildByName(tag);
    }

    @Override
    public org.rajawali3d.Object3D getChildByName(String name) {
        org.rajawali3d.Object3D lastNode = getLastNode();
        return lastNode.getChildByName(name);
    }

    @Override
    public boolean removeChild(org.rajawali3d.Object3D child) {
        org.rajawali3d.Object3D lastNode = getLastNode();
        return lastNode.removeChild(child);
    }

    /**
     * Returns false when no child of the innermost layer has this name.
     */
    public boolean removeChild(String name) {
        org.rajawali3d.Object3D child = getChildByName(name);
        if (child != null) {
            org.rajawali3d.Object3D lastNode = getLastNode();
            return lastNode.removeChild(child);
        }
        return false;
    }

    public abstract void initMaterial(String coreVertexShader, ISource source);

    /**
     * Runs initModel, then initMaterial with renderer.getId() as its first argument. The flag is
     * set only after both return, so an exception leaves the model unbuilt and a later call
     * retries.
     */
    public void buildModel(BasePanoRenderer renderer, ISource source) {
        if (!built) {
            Insta360Log.i("render", "before init model");
            this.initModel(renderer, source);
            Insta360Log.i("render", "before init material");
            this.initMaterial(renderer.getId(), source);
            Insta360Log.i("render", "after init material");
            this.built = true;
        }
    }

    /**
     * Builds geometry only. Because it also sets built, a later buildModel skips initMaterial, and
     * the material arrays stay as they were.
     */
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        if (!built) {
            Log.i("cccc", "updateModel initModel");
            this.initModel(renderer, source);
            Log.i("cccc", "updateModel initModele");
            this.built = true;
        }
    }

    public boolean is3DModel() {
        return false;
    }

    /**
     * Exceptions are printed and swallowed; callers that must react to a failure use
     * updateTextureCatchException instead.
     */
    public void updateTexture(org.rajawali3d.materials.textures.ATexture texture) {
        try {
            updateTextureCatchException(texture);
        } catch (org.rajawali3d.materials.textures.ATexture.TextureException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs holders and both material arrays, so buildModel must have run first. For each holder
     * both materials are cleared, then the video material is picked for VIDEO_TEXTURE and the
     * image material for any other type, so neither material keeps a stale texture. curTexture is
     * set only after the loop, so a failure part way keeps the old reference while earlier holders
     * already use the new texture.
     */
    public void updateTextureCatchException(org.rajawali3d.materials.textures.ATexture texture) throws org.rajawali3d.materials.textures.ATexture.TextureException {
        Insta360Log.i("texture", "updateTexture:" + texture.getTextureName());
        for (int i = 0; i < holders.length; i++) {
            videoMaterials[i].clearTexture();
            imageMaterials[i].clearTexture();
            Material material = texture.getTextureType() == org.rajawali3d.materials.textures.ATexture.TextureType.VIDEO_TEXTURE ? videoMaterials[i] : imageMaterials[i];
            material.addTexture(texture);
            holders[i].setMaterial(material);
        }
        this.curTexture = texture;
    }

    public org.rajawali3d.materials.textures.ATexture getCurTexture() {
        return curTexture;
    }

    public org.rajawali3d.Object3D[] getHolders() {
        return this.holders;
    }

    public void deInit() {

    }
}
