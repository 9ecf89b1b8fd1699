/*
 * Builds one textured sphere that shows a stitched two-lens fisheye panorama, and the materials
 * whose fragment shader blends the two lenses. initModel creates the sphere and, for image
 * sources, primes the renderer's seamless worker. initMaterial reads the sphere field, so it has
 * to run after initModel. The pre and post rotation matrices feed both the geometry and the shader
 * uniforms, and the matrix setters push new values into the sphere and mark its UVs dirty.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.SphereGeometry;
import com.melsatra.insta360.sdk.render.ext3d.shader.DualTextureAlphaMaterial;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.OesShaderUtils;

import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class SphericalStitchModel extends SphericalRenderModel {

    /**
     * Same object as holders[0], and null until initModel, which is why the matrix setters and
     * screenPointTo3D check it.
     */
    private SphereGeometry sphereGeometry;

    public SphericalStitchModel(String modelName) {
        super(modelName);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        Log.i("SphericalStitchModel", "initModel");

        // 获取拼接数据
        final FishEyeMode fishEyeMode = source.getTextureVO();

        // 初始化球体
        holders = new SphereGeometry[1];
        // 初始化 rajawali 不支持的接缝优化
        if (source.getType() == SOURCE_TYPE.IMAGE) {
            // Any failure in seam setup is printed and swallowed, so the sphere is still built.
            try {
                int width = source.getWidth();
                int height = source.getHeight();
                String offset = source.getOffset();
                renderer.getSeamlessWorker().init(width, height, offset);
                renderer.getSeamlessWorker().setImageSource((ImageSource) source);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // 创建并初始化球体
        SphereGeometry sphere = new SphereGeometry(800.0F, 100, 50, fishEyeMode, preMatrix, postMatrix, renderer.getSeamlessWorker());
        // 增加隧道效果
        sphere.setScaleX(-1);
        sphere.setTransparent(true);
        // 因为隧道效果变化了方向，转回来
        sphere.rotate(Vector3.Axis.Y, 90);
        holders[0] = sphere;
        // 缓存模型
        addChildByName("sphere", holders[0]);
        this.sphereGeometry = sphere;
        // 同步设置
        sphere.setDoubleSided(mDoubleSided);
        sphere.setBackSided(mBackSided);
    }

    public Object3D getSphere() {
        return sphereGeometry;
    }

    /**
     * Expects initModel to have set sphereGeometry, which is used below without a check. The lens
     * 1 values and rotMat are fixed here, so the shaders keep them until this method runs again.
     */
    @Override
    public void initMaterial(String textureManagerName, final ISource source) {
        // 初始化材质
        imageMaterials = new Material[1];
        videoMaterials = new Material[1];
        final FishEyeMode fishEyeMode = source.getTextureVO();

        // 旋转参数
        Matrix4 rotMat = new Matrix4();
        // The steps apply in this order: a -90 degree Y turn, then lens 1 pitch about Y, yaw about
        // Z and roll about X, each negated. Matrix rotations do not commute, so reordering them
        // changes the result.
        rotMat.rotate(Vector3.Y, -90);
        rotMat.rotate(Vector3.Y, -fishEyeMode.getLens(1).getPitchAngle());
        rotMat.rotate(Vector3.Z, -fishEyeMode.getLens(1).getYawAngle());
        rotMat.rotate(Vector3.X, -fishEyeMode.getLens(1).getRollAngle());

        // 顶点计算
        VertexShader alphaMaterial = new DualTextureAlphaMaterial();
        alphaMaterial.setNeedsBuild(true);
        sphereGeometry.setAlphaShader((DualTextureAlphaMaterial) alphaMaterial);

        // 片段计算
        String fragmentShader = RawShaderLoader.fetch(R.raw.dual_uv_alpha_blend_fragment_shader);
        // Uniforms are read from the fields on every applyParams call, so a replaced preMatrix or
        // postMatrix, or a change to the sphere's alpha flag, reaches the shader on the next draw.
        FragmentShader fragmentShaderFragment = new FragmentShader(fragmentShader) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", fishEyeMode.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                setUniform1i("uAlphaRecalculate", sphereGeometry.isAlphaRecalculate() ? 1 : 0);
                // The planar mode flag is off and its size uniforms are zero for this spherical
                // model.
                setUniform1i("uIsPlanarModel", 0);
                setUniform1f("uWidth", 0f);
                setUniform1f("uHeight", 0f);
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
            }
        };
        // 视频材质使用的 OES 着色器
        String oesFragmentShader = OesShaderUtils.convertToOesShader(fragmentShader);
        FragmentShader oesFragmentShaderFragment = new FragmentShader(oesFragmentShader) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", fishEyeMode.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", preMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", postMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                setUniform1i("uAlphaRecalculate", sphereGeometry.isAlphaRecalculate() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 0);
                setUniform1f("uWidth", 0f);
                setUniform1f("uHeight", 0f);
                if (curTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", curTexture.getTextureMatrix().getFloatValues());
                }
            }
        };
        // Both shader texts are used as written, so Rajawali must not generate its own code for
        // them.
        fragmentShaderFragment.setNeedsBuild(false);
        oesFragmentShaderFragment.setNeedsBuild(false);

        // 创建材质
        Material material = new Material(textureManagerName, alphaMaterial, fragmentShaderFragment);
        Material videoMaterial = new Material(textureManagerName, alphaMaterial, oesFragmentShaderFragment);
        material.setColorInfluence(0);
        videoMaterial.setColorInfluence(0);
        imageMaterials[0] = material;
        videoMaterials[0] = videoMaterial;
    }

    @Override
    public void setPreMatrix(Matrix4 matrix) {
        super.setPreMatrix(matrix);

        // Before initModel only the parent's matrix is stored. Afterwards the sphere gets it too,
        // and its UVs are marked for recomputation.
        if (sphereGeometry != null) {
            sphereGeometry.setPreRotationMatrix(matrix);
            sphereGeometry.setUVsDirty(true);
        }
    }

    @Override
    public void setPostMatrix(Matrix4 matrix) {
        super.setPostMatrix(matrix);

        if (sphereGeometry != null) {
            sphereGeometry.setPostRotationMatrix(matrix);
            sphereGeometry.setUVsDirty(true);
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        // Needs initModel to have run when source is non-null, since sphereGeometry is used
        // without a check. reinit replaces the seam state that init set up, and the new fisheye
        // mode always triggers a UV rebuild.
        super.updateModel(renderer, source);
        if (source != null) {
            // 初始化 rajawali 不支持的接缝优化
            if (source.getType() == SOURCE_TYPE.IMAGE) {
                try {
                    int width = source.getWidth();
                    int height = source.getHeight();
                    String offset = source.getOffset();
                    renderer.getSeamlessWorker().reinit(width, height, offset);
                    renderer.getSeamlessWorker().setImageSource((ImageSource) source);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            sphereGeometry.setFishEyeMode(source.getTextureVO());
            sphereGeometry.setUVsDirty(true);
        }
    }

    // 屏幕坐标转球面坐标
    @Override
    public synchronized Stack<Vector3> screenPointTo3D(double x, double y, int[] viewport) {
        return sphereGeometry != null ? sphereGeometry.screenPointTo3D(x, y, viewport) : null;
    }

    // 展开图点转球面点
    @Override
    public synchronized Vector3 uvTo3DPosition(float u, float v) {
        // Undoes the post rotation and then the pre rotation, the reverse of the order they were
        // applied, using inverted clones so the shared matrices stay unchanged. The final swap of
        // y and z turns (1, 2, 3) into (1, 3, 2). There is no null check, so initModel must have
        // run.
        Vector3 position = sphereGeometry.uvTo3DPosition(u, v);
        postMatrix.clone().inverse().rotateVector(position);
        preMatrix.clone().inverse().rotateVector(position);
        // 还原之前修改的坐标系
        return new Vector3(position.x, position.z, position.y);
    }
}
