/*
 * Draws a flat, finely subdivided textured quad as a panorama sticker. Its final placement is
 * worked out in a fragment shader from uniforms: plane and circle sizes, angle, rotation, pre and
 * post matrices, rotation centre, offset matrix, alpha and mirroring. The constructor stores these
 * values, and initMaterial and initModel each run once behind a flag to build the material and the
 * mesh. Texture updates may be called from any thread. They change the circle sizes at once but
 * queue the texture swap, which render performs before drawing and which removes the old texture
 * from the texture manager.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.LinkedList;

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

public class PlanarStickerModel extends Object3D implements ISticker {

    private static final String TAG = PlanarStickerModel.class.getSimpleName();

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    private Object tag;

    @Override
    public boolean isLogoMode() {
        return false;
    }

    /**
     * 100 by 50 segments give 101 x 51 = 5151 grid vertices.
     */
    private int widthSegments = 100;
    private int heightSegments = 50;
    private boolean generateUVs = true;
    private boolean generateColors = false;
    private Vector3.Axis planeAxis = Vector3.Axis.Z;

    /**
     * Identity until set. applyParams reads these fields every frame.
     */
    protected Matrix4 preMatrix = new Matrix4();
    protected Matrix4 postMatrix = new Matrix4();
    private boolean materialInitialized = false;
    protected boolean modelInitialized = false;

    protected float shaderAlpha = 1.0f;

    // 旋转偏移
    protected Vector3 rotationCenter = Vector3.NEG_X;
    protected Matrix4 rotationOffsetMatrix = new Matrix4();

    /**
     * Filled by texture updates from any thread and drained in render. Every access locks the list
     * itself.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();

    // 是否左右镜像
    protected boolean horizontalMirrorImage = false;

    protected String textureManagerName;

    @Override
    public void setPreMatrix(Matrix4 matrix) {
        // Clones the matrix, so the caller can keep changing its own matrix without moving the
        // sticker.
        this.preMatrix = matrix.clone();
    }

    public Matrix4 getPreMatrix() {
        return preMatrix;
    }

    @Override
    public void setPostMatrix(Matrix4 matrix) {
        this.postMatrix = matrix.clone();
    }

    public Matrix4 getPostMatrix() {
        return postMatrix;
    }

    public void setShaderAlpha(final float shaderAlpha) {
        this.shaderAlpha = shaderAlpha;
    }

    public float getShaderAlpha() {
        return shaderAlpha;
    }

    /**
     * Plane size in model units, used by buildMesh and sent as uWidth and uHeight.
     */
    private int width;
    private int height;
    private ATexture texture;

    @Override
    public ATexture getTexture() {
        return texture;
    }

    /**
     * Pixel size of the current image. circleRadius is half its diagonal.
     */
    private int circleWidth;
    private int circleHeight;
    private float circleRadius;

    public void setHorizontalMirrorImage(boolean horizontalMirrorImage) {
        this.horizontalMirrorImage = horizontalMirrorImage;
    }

    public boolean isHorizontalMirrorImage() {
        return horizontalMirrorImage;
    }

    private float angle;

    public void setAngle(double angle) {
        // Stored in radians and sent as uAngle. For example, 90 is kept as about 1.5708 and read
        // back as 90 within float precision.
        this.angle = (float) Math.toRadians(angle);
    }

    public double getAngle() {
        return Math.toDegrees(this.angle);
    }

    private float rotation;

    public void setRotation(float ro) {
        this.rotation = ro;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Components are permuted from (x, y, z) to (z, x, y), so an input of (1, 0, 0) is stored as
     * (0, 1, 0). The offset matrix then rotates +Z onto that centre.
     */
    @Override
    public void setRotationCenter(Vector3 vec) {
        // 坐标轴转换，shader 需要一致
        rotationCenter = new Vector3(vec.z, vec.x, vec.y);
        // 计算偏移旋转矩阵
        rotationOffsetMatrix = Quaternion.createFromRotationBetween(Vector3.Z, rotationCenter).toRotationMatrix();
        // 特殊处理 center = (0, 0, -1) 的情况
        if (rotationCenter.clone().inverse().equals(Vector3.Z)) {
            // Taken when the stored centre is (0, 0, -1), that is, an input of (0, -1, 0). Here +Z
            // and the centre point opposite ways, so the rotation between them has no unique axis,
            // and an extra half turn about Z is applied.
            rotationOffsetMatrix.rotate(Vector3.Axis.Z, 180);
        }
    }

    /**
     * Azimuth of the stored centre in degrees. The default (-1, 0, 0) gives atan2(0, -1) = 180,
     * and (0, 1, 0) gives 90.
     */
    public float getCenterTheta() {
        return (float) Math.toDegrees(Math.atan2(rotationCenter.y, rotationCenter.x));
    }

    public PlanarStickerModel(String textureManagerName,
                              int width, int height,
                              int circleWidth, int circleHeight, float circleRadius,
                              double theta, float ro,
                              float shaderAlpha, ATexture texture) {
        super();
        this.textureManagerName = textureManagerName;
        this.shaderAlpha = shaderAlpha;
        this.width = width;
        this.height = height;
        this.texture = texture;
        this.circleWidth = circleWidth;
        this.circleHeight = circleHeight;
        this.circleRadius = circleRadius;
        // theta 角度转弧度
        this.angle = (float) Math.toRadians(theta);
        Log.i("PlanarStickerModel", "mAngle:" + this.angle);
        // 隧道效果
        this.setScaleX(-1);
        // 渲染背面
        setBackSided(true);
        generateUVs = true;
        generateColors = false;
        this.rotation = ro;
        Log.i(TAG, " mAngle:" + theta + " rotation:" + ro);
        // In DEBUG the mesh is drawn as a line strip with per-vertex colours and no UVs, which
        // buildMesh honours through the two flags.
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            generateUVs = false;
            generateColors = true;
            setTransparent(false);
            setColor(0x00ffffff);
        }
    }

    /**
     * Runs only once. Every uniform is re-read from the fields on each applyParams, so later
     * setter calls take effect without rebuilding the material.
     */
    @Override
    public void initMaterial() {
        if (!materialInitialized) {
            materialInitialized = true;
            final Matrix4 mat = new Matrix4();
            mat.rotate(Vector3.Axis.X, 180);

            final VertexShader tMaterial = new VertexShader(R.raw.simple_vertex_shader);
            final FragmentShader fMaterial = new FragmentShader(R.raw.simple_planar_logo_shader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", width * 1.0f);
                    setUniform1f("uHeight", height * 1.0f);
                    setUniform1f("uCircleWidth", circleWidth * 1.0f);
                    setUniform1f("uCircleHeight", circleHeight * 1.0f);
                    setUniform1f("uCircleRadius", circleRadius * 1.0f);
                    setUniform1f("uRotation", rotation * 1.0f);
                    setUniform1f("uAngle", angle * 1.0f);
                    setUniformMatrix4fv("uMatrix", mat.getFloatValues());
                    setUniformMatrix4fv("uPreMatrix", preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostMatrix", postMatrix.getFloatValues());
                    setUniform1f("uAlpha", shaderAlpha * 1.0f);
                    setUniform3fv("uCenter", new float[]{(float) rotationCenter.x, (float) rotationCenter.y, (float) rotationCenter.z});
                    setUniformMatrix4fv("uOffsetMatrix", rotationOffsetMatrix.getFloatValues());
                    setUniform1i("uTest", 0);
                    setUniform1f("uCenterTheta", getCenterTheta());
                    setUniform1i("uHorizontalMirrorImage", horizontalMirrorImage ? 1 : 0);
                }
            };

            Log.i(TAG, "mCircleWidth:" + circleWidth + " mCircleHeight:" + circleHeight + " mCircleRadius:" + circleRadius + " mAngle:" + angle);

            final Material material = new Material(textureManagerName, tMaterial, fMaterial);
            // The shader sources from the raw resources are used as written, not generated by
            // Rajawali.
            tMaterial.setNeedsBuild(false);
            fMaterial.setNeedsBuild(false);
            material.setColorInfluence(0);
            material.setColor(0);
            // If adding the texture fails, the error is printed and the material is still set,
            // without that texture.
            try {
                material.addTexture(texture);
            } catch (ATexture.TextureException e) {
                e.printStackTrace();
            }
            setMaterial(material);
        }
    }

    @Override
    public void initModel(RenderModel model) {
        if (!modelInitialized) {
            // 创建面对象
            buildMesh();
            modelInitialized = true;
        }
    }

    /**
     * Reads data[0] and data[1] as the image's width and height. The radius is half the diagonal,
     * so 300 by 400 gives sqrt(150² + 200²) = 250. The circle fields change at once while the
     * texture swap waits for the next render, so one frame may pair the old texture with the new
     * sizes.
     */
    @Override
    public ATexture updateTexture(Context context, int resId) {
        // 计算半径
        int[] data = StickerFactory.getImageOptions(context, resId);
        float radius = (float) Math.sqrt((data[0] / 2.0) * (data[0] / 2.0) + (data[1] / 2.0) * (data[1] / 2.0));
        // 切换贴图
        Texture texture = new Texture(textureManagerName, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), resId));
        // Marked for recycling, so the decoded bitmap is not meant for reuse after upload.
        texture.shouldRecycle(true);
        circleRadius = radius;
        circleWidth = data[0];
        circleHeight = data[1];
        replaceTexture(texture);
        return texture;
    }

    /**
     * Same steps as the resource version, with the size read from the path and the bitmap decoded
     * from the file.
     */
    @Override
    public ATexture updateTexture(String path) {
        // 计算半径
        int[] data = StickerFactory.getImageOptions(path);
        float radius = (float) Math.sqrt((data[0] / 2.0) * (data[0] / 2.0) + (data[1] / 2.0) * (data[1] / 2.0));
        // 切换贴图
        Texture texture = new Texture(textureManagerName, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeFile(path));
        texture.shouldRecycle(true);
        circleRadius = radius;
        circleWidth = data[0];
        circleHeight = data[1];
        replaceTexture(texture);
        return texture;
    }

    /**
     * The size comes from the bitmap itself. The bitmap goes into a texture marked for recycling,
     * so the caller should not reuse it.
     */
    public ATexture updateTexture(Bitmap bitmap) {
        // 计算半径
        int[] data = {bitmap.getWidth(), bitmap.getHeight()};
        float radius = (float) Math.sqrt((data[0] / 2.0) * (data[0] / 2.0) + (data[1] / 2.0) * (data[1] / 2.0));
        // 切换贴图
        Texture texture = new Texture(textureManagerName, "sticker_s_" + System.currentTimeMillis(), bitmap);
        texture.shouldRecycle(true);
        circleRadius = radius;
        circleWidth = data[0];
        circleHeight = data[1];
        replaceTexture(texture);
        return texture;
    }

    /**
     * The size comes from the arguments, not from the texture: 200 by 100 gives a radius of
     * sqrt(100² + 50²) ≈ 111.8. The caller's texture is also marked for recycling.
     */
    @Override
    public ATexture updateTexture(final ATexture texture, int textureWidth, int textureHeight) {
        // 计算半径
        float radius = (float) Math.sqrt((textureWidth / 2.0) * (textureWidth / 2.0) + (textureHeight / 2.0) * (textureHeight / 2.0));
        // 切换贴图
        texture.shouldRecycle(true);
        this.circleRadius = radius;
        this.circleWidth = textureWidth;
        this.circleHeight = textureHeight;
        this.replaceTexture(texture);
        return texture;
    }

    // 在渲染线程中替换贴图并释放旧贴图
    private void replaceTexture(final ATexture newTexture) {
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                ATexture oldTexture = texture;
                getMaterial().clearTexture();
                try {
                    texture = newTexture;
                    getMaterial().addTexture(texture);
                } catch (ATexture.TextureException e) {
                    e.printStackTrace();
                }
                if (oldTexture != null) {
                    TextureManager.getInstance(textureManagerName).taskReset(oldTexture);
                    oldTexture.shouldRecycle(true);
                    TextureManager.getInstance(textureManagerName).removeTexture(oldTexture);
                }
            }
        });
    }


    /**
     * Each task is polled under the lock but run outside it, so a task can enqueue more work, and
     * tasks added during the loop run in the same pass.
     */
    private void runPendingTasks() {
        while (true) {
            Runnable runnable;
            synchronized (pendingTasks) {
                runnable = pendingTasks.poll();
            }

            if (runnable == null) {
                break;
            }

            runnable.run();
        }
    }

    private boolean enqueueTask(Runnable runnable) {
        synchronized (pendingTasks) {
            return pendingTasks.offer(runnable);
        }
    }

    @Override
    public void render(Camera camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, Material sceneMaterial) {
        // Draining before super.render makes a queued texture swap visible in the same frame, on
        // the thread that draws.
        runPendingTasks();
        super.render(camera, vpMatrix, projMatrix, vMatrix, sceneMaterial);
    }

    /**
     * Both hooks are empty, so nothing here rebuilds the vertices or UVs and the buildMesh grid
     * stays as built.
     */
    @Override
    protected void updateVertices() {

    }

    @Override
    protected void updateUVs() {

    }

    /**
     * Lays out (widthSegments + 1) x (heightSegments + 1) vertices column by column, at index i *
     * (heightSegments + 1) + j. With the defaults that is 5151 vertices, 15453 vertex floats and
     * 30000 indices, two triangles per cell.
     */
    protected void buildMesh() {
        // 长*宽*3
        float[] vertices = new float[(widthSegments + 1) * (heightSegments + 1) * 3];
        // 长*宽*2
        float[] textureCoords = null;

        if (generateUVs)
            textureCoords = new float[(widthSegments + 1) * (heightSegments + 1) * 2];
        // 长*宽*3
        float[] normals = new float[(widthSegments + 1) * (heightSegments + 1) * 3];

        float[] colors = null;
        if (generateColors)
            colors = new float[((widthSegments + 1) * (heightSegments + 1) * 4)];
        // 长*宽*6
        int[] indices = new int[widthSegments * heightSegments * 6];

        int i, j, vertOffset = 0, normOffset = 0, indexOffset = 0, tcOffset = 0;

        for (i = 0; i <= widthSegments; ++i) {
            for (j = 0; j <= heightSegments; ++j) {
                // Centres the plane on the origin. With width 200, i = 25 gives (25/100 - 0.5) *
                // 200 = -50, and the columns span -100 to 100.
                float x = ((float) i / widthSegments - 0.5f) * width;
                float y = ((float) j / heightSegments - 0.5f) * height;
                if (planeAxis == Vector3.Axis.X) {
                    vertices[vertOffset] = 0;
                    vertices[vertOffset + 1] = x;
                    vertices[vertOffset + 2] = y;
                } else if (planeAxis == Vector3.Axis.Y) {
                    vertices[vertOffset] = x;
                    vertices[vertOffset + 1] = 0;
                    vertices[vertOffset + 2] = y;
                } else if (planeAxis == Vector3.Axis.Z) {
                    vertices[vertOffset] = x;
                    vertices[vertOffset + 1] = y;
                    vertices[vertOffset + 2] = 0;
                }

                if (generateUVs) {
                    // UVs run backwards, so i = 0, j = 0 samples (1, 1) and the last corner
                    // samples (0, 0).
                    textureCoords[tcOffset] = 1 - i / (float) widthSegments;
                    textureCoords[tcOffset + 1] = 1 - j / (float) heightSegments;
                    tcOffset += 2;
                }

                normals[normOffset] = planeAxis == Vector3.Axis.X ? 1 : 0;
                normals[normOffset + 1] = planeAxis == Vector3.Axis.Y ? 1 : 0;
                normals[normOffset + 2] = planeAxis == Vector3.Axis.Z ? 1 : 0;

                vertOffset += 3;
                normOffset += 3;
            }
        }

        for (i = 0; i < widthSegments; ++i) {
            for (j = 0; j < heightSegments; ++j) {
                // a and b are neighbouring rows in column i, and c and d are the same rows in
                // column i + 1. Each cell becomes triangles (c, d, a) and (d, b, a), or (c, a, d)
                // and (d, a, b) for the Y plane, which reverses the winding.
                int a = i * (heightSegments + 1) + j;
                int b = a + 1;
                int c = (i + 1) * (heightSegments + 1) + j;
                int d = c + 1;

                if (planeAxis == Vector3.Axis.X || planeAxis == Vector3.Axis.Z) {
                    indices[indexOffset++] = c;
                    indices[indexOffset++] = d;
                    indices[indexOffset++] = a;
                    indices[indexOffset++] = d;
                    indices[indexOffset++] = b;
                    indices[indexOffset++] = a;
                } else {
                    indices[indexOffset++] = c;
                    indices[indexOffset++] = a;
                    indices[indexOffset++] = d;
                    indices[indexOffset++] = d;
                    indices[indexOffset++] = a;
                    indices[indexOffset++] = b;
                }
            }
        }

        if (generateColors) {
            for (int k = 0, len = colors.length; k < len; k += 4) {
                colors[k] = colors[k + 1] = colors[k + 2] = colors[k + 3] = 1;
            }
        }

        setData(vertices, normals, textureCoords, colors, indices, true);
    }
}
