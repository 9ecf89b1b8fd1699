package com.melsatra.insta360.share.model.single;

/**
 * Kind of output to produce; only NORMAL makes ShareItemSingle export as UNPANO, every other value
 * exports as PANO.
 */
public enum ShareType {
    TEMPLATE_ANIMATION, // 转模板动画（可以是照片或视频）
    PANORAMA360, // 转全景
    LITTLE_STAR, // 转小行星
    NORMAL, // 转非全景（原片）
}
