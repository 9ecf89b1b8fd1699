/*
 * Draws an image sticker on a sphere as a textured spherical cap whose size, spin and facing
 * direction the user changes by touch. buildGeometry and buildSphere build the cap around the +Y
 * axis. computeUVs maps the image into a disc whose rim passes through the image corners.
 * setRotationCenter turns the cap toward a chosen direction, spun by rotation. Single touches go
 * through onAreaTouched, which selects the sticker on a short tap and then drags its centre, while
 * two-finger gestures in onAreaMultiTouched resize or spin it. Texture swaps are queued and run at
 * the start of render, and the mesh exists only after initModel has run.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

/**
 * Holds the cap's shape (radius, segments, angle in radians), the texture size data used for UV
 * mapping, and the selection state that decides how touches are handled.
 */
public class SphericalStickerModel extends Object3D implements ISticker, ITouchArea {
    private static final String TAG = SphericalStickerModel.class.getSimpleName();

    /**
     * NORMAL means not selected, so taps are only checked for selection; PRESSED means selected,
     * so single-finger drags move the cap and two-finger gestures are handled.
     */
    public enum State {
        NORMAL,
        PRESSED
    }

    protected String name;
    protected ATexture texture;
    protected float radius;
    /**
     * Number of longitude steps around the cap; it also scales how many latitude slices the cap
     * gets.
     */
    protected int segments;

    protected boolean horizontalMirror;
    
    //保存贴图的长宽
    protected int textureWidth,textureHeight;
    //贴图半宽与半高构成的斜边长
    protected float textureRadius;

    /**
     * Half-angle of the cap in radians; the public getters and setters work in degrees.
     */
    protected float angle;

    private Object tag;
    /**
     * 用于拖动等动作
     */
    private double[] pressPoint, pressCenter;
    /**
     * Time of the last ACTION_DOWN while NORMAL, used to detect a short tap on ACTION_UP.
     */
    private long pressTime;
    /**
     * Spin of the sticker about its centre direction, in degrees.
     */
    protected float rotation;
    /**
     * Unit direction the cap faces; it starts on +Y, the axis the geometry is built around.
     */
    protected Vector3 center = Vector3.Y.clone();
    protected OnTouchAreaListener listener;

    protected final float pi = (float) Math.PI;

    protected float[] uvs;
    /**
     * Turned off in DEBUG mode, which leaves the mesh without texture coordinates.
     */
    protected boolean generateUVs = true;
    protected boolean colorsEnabled = false;

    /**
     * Limits in degrees that applyAngle clamps the cap half-angle to.
     */
    private float maxAngle=60;
    private float minAngle=5;

    /**
     * Set when the half-angle changes, so updateVertices also replaces the index buffer, because
     * the slice count and therefore the vertex and index counts may differ.
     */
    private boolean angleChanged = false;
    protected boolean initialized = false;
    protected boolean modelInitialized = false;
    /**
     * Matrices taken from the RenderModel in initModel.
     */
    protected Matrix4 preMatrix = new Matrix4();
    protected Matrix4 postMatrix = new Matrix4();

    //帧计数器，传给着色器，最多计到10
    protected int frameCounter = 0;
    /**
     * Opacity sent to the fragment shader as uAlpha on each draw.
     */
    protected float shaderAlpha = 1.f;


    /**
     * Work queued from any thread and run on the next render call; every access goes through a
     * synchronized block on the list itself.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();

    private enum MultiMode {
        ZOOM,
        ROTATION
    }

    public interface OnTouchAreaListener {
        /**
         * 触摸到区域
         */
        void onAreaTouch(ITouchArea area);

        /**
         * 选中某个区域
         */
        void onSelected(ITouchArea area);

        /**
         * 改变角度
         */
        void onChangeAngle(ITouchArea area, double angle);

        /**
         * 旋转
         */
        void onChangeRotation(ITouchArea area, double rotation);

        /**
         * 中心点改变
         */
        void onChangeRotationCenter(ITouchArea area, Vector3 point);

    }

    /**
     * Selection state that decides which branch onAreaTouched takes and whether onAreaMultiTouched
     * reacts at all.
     */
    private State state = State.NORMAL;
    /**
     * Takes angle in degrees and converts it to radians without clamping to minAngle or maxAngle.
     * The texture size and textureRadius must match the texture for the UVs to line up. With DEBUG
     * set, the cap is drawn as white line strips without UVs.
     */
    public SphericalStickerModel(String name, float radius, int segments, int textureWidth, int textureHeight, float textureRadius, double angle,float rotation,float alpha, ATexture texture) {
        this.name = name;
        this.radius = radius;
        this.segments = segments;
        this.texture = texture;

        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.textureRadius = textureRadius;
        this.shaderAlpha = alpha;
        this.angle =(float)  Math.toRadians(angle);
        this.rotation = rotation;
        Log.i(TAG, "mSegmentsW:" + this.segments + " mAngle:" + angle + " rotation:" + rotation+" :"+this.hashCode());

        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            generateUVs = false;
            colorsEnabled = true;

            setTransparent(false);
            setColor(0xFFFFFF);
        }
    }

    @Override
    public void setTag(Object o) {
        tag = o;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public ATexture getTexture() {
        return texture;
    }

    public void setShaderAlpha(float shaderAlpha) {
        this.shaderAlpha = shaderAlpha;
    }

    public float getShaderAlpha() {
        return shaderAlpha;
    }

    public float getRotation() {
        return rotation;
    }
    @Override
    public boolean isLogoMode() {
        return false;
    }

    public  void setHorizontalMirrorImage(boolean horizontalMirrorImage){
        horizontalMirror=horizontalMirrorImage;
    }
    public  boolean isHorizontalMirrorImage(){
        return horizontalMirror;
    }


    /**
     * Clamps a degree value to [minAngle, maxAngle] and stores it in radians. With the defaults 5
     * and 60, an input of 75 becomes 60° (about 1.047 rad) and an input of 2 becomes 5°. A NaN
     * input fails both tests and ends at maxAngle.
     */
    protected void applyAngle(double angle) {
        Log.i("SphericalSticker","angle:"+angle);
        if(!(angle >= minAngle && angle <= maxAngle)){
            if(angle< minAngle){
                this.angle=(float)Math.toRadians(minAngle);
                angleChanged = true;
            }else{
                this.angle=(float)Math.toRadians(maxAngle);
                angleChanged = true;
            }
        }else{
            this.angle = (float) Math.toRadians(angle);
            angleChanged = true;

        }
    }

    public void setMinAngle(float minAngle) { //degree
        this.minAngle=minAngle;
    }

    public void setMaxAngle(float maxAngle) { //degree
        this.maxAngle=maxAngle;

    }

    /**
     * The listener receives the clamped angle in degrees, not the requested value; this shares the
     * object's monitor with object3DToScreenRect.
     */
    public synchronized void setAngleAndUpdate(double angle) {
        applyAngle(angle);
        if (listener != null) {
            listener.onChangeAngle(this, Math.toDegrees(this.angle));
        }
        setVerticesDirty(true);
        setUVsDirty(true);
    }

    /**
     * Converts the stored radians back to degrees.
     */
    public double getAngle() {
        return Math.toDegrees(angle);
    }

    /**
     * Builds the material once, and later calls do nothing. The anonymous fragment shader pushes
     * frameCounter, shaderAlpha and horizontalMirror as uniforms each time its params are applied,
     * so changes to those fields take effect on the next draw without rebuilding the material.
     */
    @Override
    public void initMaterial() {
        if(!initialized) {
            frameCounter = 0;
            initialized = true;
            VertexShader vex = new VertexShader(R.raw.simple_vertex_shader);
            FragmentShader frag = new FragmentShader(R.raw.simple_logo_shader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1i("uFrameCounter", frameCounter);
                    setUniform1f("uAlpha", shaderAlpha);
                    setUniform1i("uHorizontalMirrorImage", horizontalMirror? 1 : 0);
                }
            };
            Material mat = new Material(name, vex, frag);
            // Both shaders come from raw resources, so they are marked as not needing a build and
            // their source is used as loaded.
            vex.setNeedsBuild(false);
            frag.setNeedsBuild(false);

            // A colour influence of 0 keeps the material colour out of the result, leaving it to
            // the texture and shader.
            mat.setColorInfluence(0);
            mat.setColor(0);

            // A failed texture add is only logged; the material is still set, without that
            // texture.
            try {
                mat.addTexture(texture);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            setMaterial(mat);
        }
    }


    /**
     * Reads the drawable's size through StickerFactory, decodes it and hands it to applyTexture.
     * The size fields change at once, but the texture and UVs change only on the next render.
     * textureRadius is the half-diagonal: a 400x300 image gives sqrt(200² + 150²) = 250.
     */
    @Override
    public ATexture updateTexture(Context context, int drawable) {
        int[] imgOpts = StickerFactory.getImageOptions(context, drawable);
        float textureRadius = (float) Math.sqrt((imgOpts[0] / 2.0) * (imgOpts[0] / 2.0) + (imgOpts[1] / 2.0) * (imgOpts[1] / 2.0));
        // The timestamp gives each swapped-in texture a different name.
        ATexture texture = new Texture(name, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), drawable));
        texture.shouldRecycle(true);

        this.textureRadius=textureRadius;
        this.textureWidth=imgOpts[0];
        this.textureHeight=imgOpts[1];

        applyTexture(texture);
        return texture;
    }

    /**
     * Works like the resource variant but takes the size from the bitmap itself.
     */
    public ATexture updateTexture(Bitmap bitmap) {
        int[] imgOpts = {bitmap.getWidth(),bitmap.getHeight()};
        float textureRadius = (float) Math.sqrt((imgOpts[0] / 2.0) * (imgOpts[0] / 2.0) + (imgOpts[1] / 2.0) * (imgOpts[1] / 2.0));

        ATexture texture = new Texture(name, "sticker_s_" + System.currentTimeMillis(), bitmap);
        texture.shouldRecycle(true);

        this.textureRadius=textureRadius;
        this.textureWidth=imgOpts[0];
        this.textureHeight=imgOpts[1];

        applyTexture(texture);

        return texture;
    }

    /**
     * Works like the resource variant but reads the size and pixels from a file path.
     */
    @Override
    public ATexture updateTexture(String path) {
        int[] imgOpts = StickerFactory.getImageOptions(path);
        float textureRadius = (float) Math.sqrt((imgOpts[0] / 2.0) * (imgOpts[0] / 2.0) + (imgOpts[1] / 2.0) * (imgOpts[1] / 2.0));
        ATexture texture = new Texture(name, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeFile(path));
        texture.shouldRecycle(true);

        this.textureRadius=textureRadius;
        this.textureWidth=imgOpts[0];
        this.textureHeight=imgOpts[1];

        applyTexture(texture);

        return texture;
    }

    /**
     * For a texture that already exists; the caller supplies its size, which must be right for the
     * UVs to line up.
     */
    @Override
    public ATexture updateTexture(final ATexture texture, int textureWidth, int textureHeight) {
        float textureRadius = (float) Math.sqrt((textureWidth / 2.0) * (textureWidth / 2.0) + (textureHeight / 2.0) * (textureHeight / 2.0));
        texture.shouldRecycle(true);
        this.textureRadius = textureRadius;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        applyTexture(texture);
        return texture;
    }

    /**
     * Runs the swap through the render queue because it touches the material and GL buffers. The
     * old texture is removed from the material and from the TextureManager instance keyed by name.
     * Then UVs are recomputed for the new size, and frameCounter restarts at 0 so the shader sees
     * a fresh count.
     */
    private void applyTexture(final ATexture newTexture) {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                ATexture oldTexture = texture;
                getMaterial().clearTexture();
                try {
                    texture = newTexture;
                    getMaterial().addTexture(texture);
                } catch (ATexture.TextureException throwable) {
                    throwable.printStackTrace();
                }
                if (oldTexture != null) {
                    TextureManager.getInstance(name).taskReset(oldTexture);
                    oldTexture.shouldRecycle(true);
                    TextureManager.getInstance(name).removeTexture(oldTexture);
                }
                updateUVs();
                frameCounter = 0;
            }
        });
    }

    /**
     * Wraps the value: -30 becomes 330 and 370 becomes 10. Values below -360 stay negative because
     * Java's % keeps the sign, so -400 becomes -40. The orientation is then rebuilt from the
     * current center so the spin takes effect.
     */
    public void setRotationAndUpdate(float rotation) {
        rotation = (rotation + 360) % 360;
        this.rotation = rotation;
        if (listener != null) {
            listener.onChangeRotation(this, rotation);
        }
        setRotationCenter(center);
    }

    /**
     * Azimuth of center in the XZ plane in degrees, from atan2(z, x): 0 for (1,0,0) and for +Y,
     * and 90 for (0,0,1).
     */
    public float getCenterTheta(){
        return (float) Math.toDegrees(Math.atan2(center.z,center.x));
    }

    /**
     * Stores a copy of center, then orients the object with the rotation between center and +Y,
     * multiplied by a turn about center. The turn angle is -rotation - offset + getCenterTheta(),
     * where offset is 0 only when center is exactly a pole (0, ±1, 0) and 90 otherwise. Example:
     * center (0,0,1) with rotation 30 gives -30 - 90 + 90 = -30.
     */
    @Override
    public void setRotationCenter(Vector3 center) {
        this.center = center.clone();
        Log.i("eeeeee","center:"+center);
        //要结合四元数做旋转
        Quaternion quaternion = Quaternion.createFromRotationBetween(this.center, Vector3.Y);
        float offsetAngle ;
       if(this.center.x==0&&this.center.z==0&&Math.abs(this.center.y)==1){
           offsetAngle=0;
       }else {
           offsetAngle=90;
       }
        Quaternion rotate = new Quaternion().fromAngleAxis(this.center, -rotation - offsetAngle+getCenterTheta());
        quaternion.multiply(rotate);
        setOrientation(quaternion);
    }

    /**
     * Polls one task at a time under the lock and runs it outside the lock, so a task may enqueue
     * more work without blocking; tasks added during the loop run in the same pass.
     */
    private void runPendingTasks() {
        Runnable r;
        while (true) {
            synchronized (pendingTasks) {
                r = pendingTasks.poll();
            }
            if (r != null) {
                r.run();
            } else {
                break;
            }
        }
    }

    private boolean enqueueTask(Runnable r) {
        synchronized (pendingTasks) {
            return pendingTasks.offer(r);
        }
    }

    /**
     * Synchronized so it does not run at the same time as setAngleAndUpdate.
     */
    @Override
    public synchronized Stack<Vector3> object3DToScreenRect(int[] viewport, float rot) {
        return super.object3DToScreenRect(viewport, rot);
    }

    /**
     * Runs once: copies the model's pre and post matrices and builds the cap geometry. Later calls
     * are ignored, so a changed angle reaches the mesh only through updateVertices.
     */
    @Override
    public void initModel(RenderModel model) {
        if (modelInitialized)
            return;
        preMatrix = model.getPreMatrix().clone();
        postMatrix = model.getPostMatrix().clone();
        Log.i("vec","mAngle:"+angle);
        buildGeometry();
        modelInitialized = true;
    }

    /**
     * Pending texture swaps run before drawing, then frameCounter counts frames up to 10 after its
     * last reset.
     */
    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material overrideMaterial) {
        runPendingTasks();
        if (frameCounter < 10) {
            frameCounter++;
        }
        super.render(camera, vpMatrix, projMatrix, vMatrix, overrideMaterial);
    }

    public Matrix4 getPreMatrix() {
        return preMatrix;
    }

    /**
     * Keeps the caller's instance, unlike setPostMatrix and initModel, which store copies, so
     * later changes the caller makes to m show here.
     */
    @Override
    public void setPreMatrix(Matrix4 m) {
        preMatrix = m;

    }
    @Override
    public void setPostMatrix(Matrix4 m){
        postMatrix=m.clone();
    }
    public Matrix4 getPostMatrix() {
        return postMatrix;
    }

    /**
     * Builds the full mesh for the current angle with (segments + 1) vertices per ring over
     * numCapSlices + 1 rings; for example, segments 48 and 8 slices give 49 * 9 = 441 vertices.
     */
    protected void buildGeometry() {
        // Cap depth in slices scales with the half-angle: angle/pi * segments/2. For example,
        // angle = 60° (pi/3) with segments = 48 gives (1/3)*24 = 8 slices. A small angle with few
        // segments would truncate to 0, so at least 1 slice is kept.
        final int numCapSlices = Math.max(1, (int) (angle / pi * segments / 2));
        int numVertices = (segments+1) * (numCapSlices + 1);
        // Two triangles are rendered for each quad
        int numIndices = segments * 2 * numCapSlices * 3;
        float vertices[] = new float[numVertices * 3];
        float normals[] = new float[numVertices * 3];
        int indices[] = new int[numIndices];
        buildSphere(numCapSlices, vertices, normals, indices);
        // Without generated UVs, uvs keeps whatever it held before, which is null on the first
        // build.
        if (generateUVs)
            allocateUVs(numCapSlices, numVertices * 2);

        // Per-vertex RGBA values, all white, set only in colour mode.
        float[] colors = null;
        if (colorsEnabled) {
            int numColorBytes = numVertices * 4;
            colors = new float[numColorBytes];
            for (int i = 0; i < numColorBytes; i += 4) {
                colors[i] = 1.0f;
                colors[i + 1] = 1.0f;
                colors[i + 2] = 1.0f;
                colors[i + 3] = 1.0f;
            }
        }

        // UVs use GL_STREAM_DRAW because updateUVs rewrites them on every texture swap.
        setData(vertices, GLES20.GL_STATIC_DRAW, normals, GLES20.GL_STATIC_DRAW, uvs, GLES20.GL_STREAM_DRAW, colors,
                GLES20.GL_STATIC_DRAW, indices, GLES20.GL_STATIC_DRAW, true);
    }

    /**
     * Walks rings from the pole (j = 0) to the rim (j = numCapSlices) at polar angle angle * j /
     * numCapSlices, and around each ring at 2π i / segments. The column i = segments repeats the
     * position of i = 0.
     */
    private void buildSphere(int numCapSlices, float[] vertices, float[] normals, int[] indices) {
        int vIndex = 0, nIndex = 0, iIndex = 0;
        // Dividing by the radius turns each position on the sphere into a unit normal.
        float i_segments_2 = 1.0f / radius;
        float r0, rcos0, rsin0, z0;

        for (int j = 0; j <= numCapSlices; j++) {
            float theta = this.angle * j / numCapSlices;
            z0 = this.radius * (float) Math.cos(theta);
            r0 = this.radius * (float) Math.sin(theta);

            for (int i = 0; i <=segments; i++) {
                float phi = 2.0f * pi * (i * 1.0f / segments);
                rcos0 = r0 * (float) Math.cos(phi);
                rsin0 = r0 * (float) Math.sin(phi);
                Vector3 p = new Vector3(rcos0, rsin0, z0);

                // Coordinates are written in (x, z, y) order, so the cap's axis becomes +Y and
                // each ring lies in the XZ plane.
                normals[nIndex++] = (float) p.x * i_segments_2;
                vertices[vIndex++] = (float) p.x;

                normals[nIndex++] = (float) p.z * i_segments_2;
                vertices[vIndex++] = (float) p.z;

                normals[nIndex++] = (float) p.y * i_segments_2;
                vertices[vIndex++] = (float) p.y;

                // Each vertex past the first ring and column closes a quad with its neighbours: a1
                // and a2 lie on ring j, a3 and a4 on ring j - 1.
                if (i > 0 && j > 0) {
                    int a1 = (segments + 1) * j + i, a2 = (segments + 1) * j + i - 1, a3 = (segments + 1) * (j - 1) + i - 1,
                            a4 = (segments + 1) * (j - 1) + i;
                    // Every vertex of ring 0 sits at the pole, so each quad touching it collapses
                    // to a single triangle.
                    if (j == 1) {
                        indices[iIndex++] = a1;
                        indices[iIndex++] = a3;
                        indices[iIndex++] = a2;
                    } else {
                        indices[iIndex++] = a1;
                        indices[iIndex++] = a3;
                        indices[iIndex++] = a2;

                        indices[iIndex++] = a1;
                        indices[iIndex++] = a4;
                        indices[iIndex++] = a3;
                    }
                }
            }
        }
    }

    /**
     * Hit test for the point pv: true when getCenterPointAngle(pv) is at most the cap half-angle
     * in degrees times √2/2, which is about 28.28 for a 40° cap. Any exception from that call
     * counts as a miss.
     */
    @Override
    public boolean contains(int[] viewport, float x, float y, Vector3 pv) {
        double centerPointAngle = 0;
        try {
            centerPointAngle = getCenterPointAngle(pv);
        } catch (Exception e) {
            return false;
        }
        if (centerPointAngle <=  (getAngle() * Math.sqrt(2) / 2)) {
            return true;
        }
        return false;
    }

    /**
     * Area test in the XY plane: P is inside when the four triangles it forms with edges AB, AC,
     * BD and CD add up to the quad's area split along BC, so A and D must be opposite corners. For
     * A(0,0), B(1,0), C(0,1), D(1,1) and P(0.5,0.5), the four areas of 0.25 sum to 1, matching 0.5
     * + 0.5. The tolerance is an absolute 1 square unit.
     */
    public static boolean pInQuadrangle(Vector3 A, Vector3 B, Vector3 C, Vector3 D, Vector3 P) {
        double dTriangle = 0;
        double dQuadrangle = 0;
        dTriangle =  computeTriangleArea(A, B, P) +
                computeTriangleArea(A, C, P) +
                computeTriangleArea(B, D, P) +
                computeTriangleArea(C, D, P);
        dQuadrangle = computeTriangleArea(A, B, C) +
                computeTriangleArea(B, C, D);
        Log.i("uuuu","dTriangle:"+dTriangle+" dQuadrangle:"+dQuadrangle);
        return Math.abs(dTriangle - dQuadrangle) < 1;
    }

    /**
     * Shoelace formula on x and y only; z is ignored.
     */
    private static double computeTriangleArea(Vector3 ppt1, Vector3 ppt2, Vector3 ppt3) {
        return Math.abs((ppt1.x * ppt2.y + ppt2.x * ppt3.y+ ppt3.x * ppt1.y - ppt2.x * ppt1.y - ppt3.x * ppt2.y - ppt1.x * ppt3.y) / 2.0);
    }

    /**
     * Handles single touches according to state. While NORMAL, it returns 2 for DOWN, MOVE, UP and
     * CANCEL; while PRESSED, and for any other action, it returns 1.
     */
    @Override
    public int onAreaTouched(MotionEvent event, RenderModel model, int[] viewport) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (state == State.PRESSED) {
                    if (listener != null) {
                        listener.onAreaTouch(this);
                    }
                    // On a press while selected, stores the sticker's screen-rect centre and the
                    // finger position. Later moves offset that centre by the finger's total travel
                    // from this point, not by the step since the last move.
                    Stack<Vector3> rect = object3DToScreenRect(viewport, rotation);

                    double[] center = getScreenRectCenterPoint(rect);
                    pressCenter = center;
                    pressPoint = new double[]{event.getX(), event.getY()};
                    break;
                } else if (state == State.NORMAL) {
                    // Start of a possible tap; the time and position are checked on ACTION_UP.
                    pressTime = System.currentTimeMillis();
                    pressPoint = new double[]{event.getX(), event.getY()};
                    return 2;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (state == State.PRESSED) {
                    if (pressCenter != null) {
                        double dx = event.getX() - pressPoint[0];
                        double dy = event.getY() - pressPoint[1];
                        // The shifted centre is unprojected. When two results come back, the
                        // second becomes the new centre after being brought into the parent's
                        // frame.
                        Stack<Vector3> rect = model.screenPointTo3D(pressCenter[0] + dx, pressCenter[1] + dy, viewport);
                        if (rect != null && rect.size() == 2) {
                            Vector3 rotationCenter = rect.get(1).clone();
                            transformVector(rotationCenter);

                            // A zero delta skips reorienting, but the model matrix is still
                            // recomputed and the listener still notified.
                            if (dx != 0d || dy != 0d) {
                                setRotationCenter(rotationCenter);
                            }

                            calculateModelMatrix(getParentMatrix());

                            if (listener != null) {
                                listener.onChangeRotationCenter(this, rotationCenter);
                            }
                        }
                    }
                } else {
                    // A tap is an UP within 300 ms of DOWN with under 10 px of travel, then
                    // hit-tested with contains. Only a hit switches to PRESSED and calls
                    // onAreaTouch and then onSelected.
                    if (event.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - pressTime < 300) {
                        if (touchDistance(event, pressPoint[0], pressPoint[1]) < 10) {
                            Stack<Vector3> rect = model.screenPointTo3D(event.getX(), event.getY(), viewport);
                            if (rect != null && rect.size() > 0 && contains(viewport, event.getX(), event.getY(), rect.size() == 2 ? rect.get(1) : null)) {
                                state = State.PRESSED;
                                if (listener != null) {
                                    listener.onAreaTouch(this);
                                }
                                if (listener != null) {
                                    listener.onSelected(this);
                                }
                            }
                        }
                    }
                    return 2;
                }
                break;
            }
        }
        return 1;
    }

    /**
     * Straight-line pixel distance from the down point to the event's primary pointer.
     */
    private double touchDistance(MotionEvent event, double downX, double downY) {
        double x = 0;
        double y = 0;
        try {
            x = event.getX() - downX;
            y = event.getY() - downY;
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return Math.sqrt(x * x + y * y);
    }

    @Override
    public void setUnselected() {
        state = State.NORMAL;
    }

    public void setSelected(){
        state = State.PRESSED;
    }

    /**
     * Ignored while NORMAL, returning false. A second finger sets the baseline distance and slope
     * and clears the mode. The first MOVE picks zoom or rotation by which ratio strayed further
     * from 1, and that mode holds until a pointer goes up or down. Example: a spread ratio of 1.2
     * and an angle ratio of 1.05 give 0.2 > 0.05, so the gesture zooms.
     */
    @Override
    public boolean onAreaMultiTouched(MotionEvent event) {
        if (state == State.NORMAL) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                zoomDistance = pointerDistance(event);
                rotationSlope = pointerSlope(event);
                multiMode = null;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                multiMode = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiMode == null) {
                    double spreadRatio = pointerDistance(event) / zoomDistance;
                    double angleRatio = Math.toDegrees(Math.atan(pointerSlope(event))) / Math.toDegrees(Math.atan(rotationSlope));
                    if (Math.abs(spreadRatio - 1d) > Math.abs(angleRatio - 1d)) {
                        multiMode = MultiMode.ZOOM;
                        zoom(event);
                    } else {
                        multiMode = MultiMode.ROTATION;
                        rotate(event);
                    }
                } else if (multiMode == MultiMode.ZOOM) {
                    zoom(event);
                } else {
                    rotate(event);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private double zoomDistance;

    /**
     * Scales the cap by the change in finger spread since the last move, then makes the current
     * spread the new baseline so each step is relative. Example: a 30° cap with the spread going
     * from 200 to 220 px becomes 33°. The cap at 180 applies before applyAngle clamps to maxAngle.
     */
    private void zoom(MotionEvent event) {
        double distance = pointerDistance(event);
        double scale = distance / zoomDistance;
        double angle = scale * getAngle();
        angle =angle>180?180:angle;
        setAngleAndUpdate(angle);
        zoomDistance = distance;
    }

    private double rotationSlope;

    /**
     * Adds the change in finger-line angle since the last move to the rotation. Because atan keeps
     * angles within -90..90°, the delta jumps near ±180° when the line passes vertical, and the
     * 120° limit drops that step. The baseline is updated either way, so the next step measures
     * normally.
     */
    private void rotate(MotionEvent event) {
        double currentRotationSlope = pointerSlope(event);
        double deltaRotation = Math.toDegrees(Math.atan(currentRotationSlope)) - Math.toDegrees(Math.atan(rotationSlope));
        if (Math.abs(deltaRotation) <= 120) { // 防止抽搐
            deltaRotation += getRotation();
            setRotationAndUpdate((float) deltaRotation);
        }
        rotationSlope = currentRotationSlope;
    }

    /**
     * Distance between pointers 0 and 1; a thrown IllegalArgumentException is logged, and any part
     * not yet computed stays 0.
     */
    private double pointerDistance(MotionEvent event) {
        double x = 0;
        double y = 0;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
        return Math.sqrt(x * x + y * y);
    }

    private MultiMode multiMode;

    /**
     * Slope of the line from pointer 0 to pointer 1 in screen pixels; a vertical line gives
     * ±Infinity in float math, which atan turns into ±90°.
     */
    private float pointerSlope(MotionEvent event) {
        float x0 = event.getX(0);
        float x1 = event.getX(1);
        float y0 = event.getY(0);
        float y1 = event.getY(1);
        return (y1 - y0) / (x1 - x0);
    }


    /**
     * Rotates center in place by the inverse of the parent matrix and normalizes it, expressing
     * the direction in the parent's frame; with no parent matrix, it is returned unchanged.
     */
    public Vector3 transformVector(Vector3 center) {
        Log.i("xym","cccc:"+getParentMatrix());
        if (getParentMatrix() != null) {
            getParentMatrix().clone().inverse().rotateVector(center);
            center.normalize();
        }
        return center;
    }

    /**
     * Recomputes positions for the current angle. If the angle is unchanged, the vertex buffer is
     * overwritten in place. After an angle change, the slice count and buffer sizes may differ, so
     * the vertex and index buffers are replaced with resizing, the geometry's arrays are updated,
     * and angleChanged is cleared.
     */
    @Override
    public void updateVertices() {
        // Example: 5° (about 0.0873 rad) with segments 48 gives 0.0278 * 24 ≈ 0.67, which
        // truncates to 0 and is raised to 1.
        final int numCapSlices = Math.max(1, (int) (angle / (pi) * segments / 2));
        int numVertices = (segments+1) * (numCapSlices + 1);
        // Two triangles are rendered for each quad
        int numIndices = segments * 2 * numCapSlices * 3;
        float vertices[] = new float[numVertices * 3];
        float normals[] = new float[numVertices * 3];
        int indices[] = new int[numIndices];
        buildSphere(numCapSlices, vertices, normals, indices);
        FloatBuffer verticesBuffer;
        verticesBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) verticesBuffer.put(vertices)).position(0);
        if(!angleChanged) {
            mGeometry.changeBufferData(mGeometry.getVertexBufferInfo(), verticesBuffer, 0);
        }
        else{
            mGeometry.changeBufferData(mGeometry.getVertexBufferInfo(), verticesBuffer, 0,true);
            mGeometry.setVertices(vertices, true);


            IntBuffer indicesBuffer = ByteBuffer.allocateDirect(indices.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
            ((Buffer) indicesBuffer.put(indices)).position(0);
            mGeometry.changeBufferData(mGeometry.getIndexBufferInfo(), indicesBuffer, 0,true);
            mGeometry.setIndices(indices,true);
            angleChanged=false;
        }
    }

    /**
     * Recomputes texture coordinates for the current slice count and texture size, then uploads
     * them with resizing; the texture swap task calls this.
     */
    @Override
    protected void updateUVs(){
        final int numCapSlices = Math.max(1, (int) (angle / pi * segments / 2));
        allocateUVs(numCapSlices,(segments+1) * (numCapSlices + 1)* 2);
        FloatBuffer uvBuffer = ByteBuffer.allocateDirect(uvs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuffer.put(uvs);
        mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), uvBuffer, 0,true);
    }

    /**
     * Allocates two floats per vertex and fills them.
     */
    private void allocateUVs(int numCapSlices, int uvsSize){
        uvs = new float[uvsSize];
        computeUVs(numCapSlices);
    }

    /**
     * Maps each vertex into the image. The distance from the image centre grows linearly from 0 at
     * the pole to textureRadius at the rim, so the rim circle passes through the image corners.
     * For a 400x300 image (radius 250), the pole maps to (0.5, 0.5), and a rim vertex at theta 0
     * maps to u = (200 + 250) / 400 = 1.125, past the image edge.
     */
    private void computeUVs(int numCapSlices){
        int vertIndex = 0;

        for (int j = 0; j <=numCapSlices; j++) {
            double lotitude = (double) j / numCapSlices * angle;
            double y = Math.cos(lotitude);
            double center_y = Math.sin(lotitude);

            // Columns run from segments down to 0, opposite to buildSphere, so vertex k in a ring
            // takes the longitude of column segments - k and the image is laid out mirrored around
            // the ring.
            for (int i = segments; i >=0; i--) {

                double longtitude = (double) i / segments * (float) (Math.PI * 2);
                double x = Math.cos(longtitude) * center_y;
                double z = Math.sin(longtitude) * center_y;
                Vector3 p = new Vector3(x,z,y);

                // p.y holds z here, so theta is the longitude plus π.
                double theta = Math.atan2(p.y, p.x)+pi;

                double vd = (lotitude/angle) * textureRadius;
                double r = (textureWidth/ 2.0) + vd * Math.cos(theta);
                double y1 = (textureHeight/ 2.0 )+ vd * Math.sin(theta);
                uvs[vertIndex++] = (float) r/ textureWidth;
                uvs[vertIndex++] = (float) (y1)/textureHeight;
            }
        }
    }



    /**
     * The listener receives selection, angle, rotation and centre changes; with null, those
     * callbacks are skipped.
     */
    public void setOnTouchAreaListener(OnTouchAreaListener listener) {
        this.listener = listener;
    }
}
