package com.melsatra.insta360.arutils.utils;

public interface IGyroStabilizerDecoder {

    // 喂入每一帧的 ptsUs, 返回防抖矩阵
    float[] getMatrix(long ptsUs, boolean force);

    // 是否默认应用防抖, 若为 false, 则可通过 forceApply 来强制应用
    boolean isDefaultApplyed();

    // 强制开启陀螺仪防抖
    void forceApply(boolean force);

    // 原始视频是否是 ONE 拍摄的 120 帧视频
    boolean is120FrameOneCameraSource();

    // 视频是否是 ONE 拍摄的视频
    boolean isInsta360OneCameraSource();

    // 将放大(focused)后的防抖旋转矩阵变成无放大(cameraBase)的矩阵
    float[] focusedToCameraBaseRotation(float[] matrix);
}
