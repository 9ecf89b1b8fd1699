/*
 * Chooses a gaze-focused menu each frame. onRender combines the orientation of the model's first
 * layer with the model's orientation into an eye pose. It picks the menu at the smallest angle
 * from that pose below MAX_ANGLE_FOR_SELECTED and calls foucs on it, then unfocuses the menu
 * focused before. The two scratch vectors are reused on every angle call, and destroy nulls them,
 * so no method may be called after destroy.
 */
package com.melsatra.insta360.sdk.render.renderer.menu;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class MenuManager {
    /** 按钮选中，最大角度 */
    private double MAX_ANGLE_FOR_SELECTED = 12;
    /**
     * A copy-on-write list, so iteration in destroy and getLeastAngleMenu is not broken by
     * concurrent add or remove.
     */
    private List<MenuPlane> mMenus = Collections.synchronizedList(new CopyOnWriteArrayList<>());
    /**
     * Scratch vectors shared by every lookingAtObjectAngle call, so concurrent calls would
     * overwrite each other.
     */
    private Vector3 mForwardVec = new Vector3();
    private Vector3 mHeadTranslation = new Vector3();
    private MenuPlane lastMenu;

    public MenuManager() {
    }

    public void setMaxAngle(double angle) {
        MAX_ANGLE_FOR_SELECTED = angle;
    }

    public void addMenu(MenuPlane menu) {
        mMenus.add(menu);
    }

    public void destroy() {
        mForwardVec = null;
        mHeadTranslation = null;
        for (MenuPlane plane : mMenus) {
            plane.release();
        }
        mMenus.clear();
        mMenus = null;
    }

    public void removeMenu(MenuPlane menu) {
        mMenus.remove(menu);
    }

    public void onRender(RenderModel model) {
        if (model != null) {
            Quaternion eye = new Quaternion();
            eye.setAll(model.getLayerAt(0).getOrientation());
            eye.multiply(model.getOrientation());
            MenuPlane menu = getLeastAngleMenu(eye);
            if (menu != null) {
                menu.foucs();
            }
            // Unfocuses the previous menu only when focus moved or nothing is chosen; the same
            // menu keeps getting foucs each frame, which advances its dwell timer.
            if (lastMenu != null && (menu == null || !lastMenu.equals(menu))) {
                lastMenu.unfoucs();
            }
            lastMenu = menu;
        }
    }

    /** 获取角度最小的按钮 */
    public MenuPlane getLeastAngleMenu(Quaternion eyePose) {
        MenuPlane result = null;
        // Starting at the threshold rejects menus at or above it; on equal angles the earlier menu
        // in the list wins.
        double leastAngle = MAX_ANGLE_FOR_SELECTED;
        for (int i = 0; i < mMenus.size(); i++) {
            double angle = lookingAtObjectAngle(mMenus.get(i), eyePose);
            if (angle < leastAngle) {
                leastAngle = angle;
                result = mMenus.get(i);
            }
        }
        return result;
    }

    /** 计算目标物与视线的夹角 */
    public double lookingAtObjectAngle(Object3D object3D, Quaternion eyePose) {
        // Cloned so the caller's quaternion is not changed; it is then inverted and turned 90
        // degrees about Z before use.
        eyePose = eyePose.clone();
        eyePose.inverse();

        eyePose.fromMatrix(eyePose.toRotationMatrix().rotate(Vector3.Axis.Z, 90));

        mForwardVec.setAll(0, 0, 1);
        // Forward gaze direction: +Z rotated by the adjusted pose.
        mForwardVec.transform(eyePose);

        mHeadTranslation.setAll(eyePose.toRotationMatrix().getTranslation());
        // The head position comes from the rotation matrix translation, minus the menu position,
        // then normalised for the angle with the forward vector.
        mHeadTranslation.subtract(object3D.getPosition());

        mHeadTranslation.normalize();

        return mHeadTranslation.angle(mForwardVec);
    }
}
