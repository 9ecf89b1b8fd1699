/*
 * Groups one camera's lenses and rebuilds them from an underscore-separated offset string.
 * parseOffset reads the lens count, the panorama size and an optional packed type/version field,
 * has FishEyeModeFactory create lenses of that type, and then writes each lens's six values and
 * the panorama size into them through the IFishEyeLens setters.
 */
package com.melsatra.insta360.arutils.vo;

import android.text.TextUtils;

/**
 * 描述一个镜头的数据，可能有多个镜头
 */

public class FishEyeMode {

    private int lensCount;
    private IFishEyeLens[] lenses;

    public FishEyeMode(int lensCount, IFishEyeLens[] lenses) {
        // A count below 1 is stored as 1, and getLens checks indices against this stored value,
        // not the array length.
        this.lensCount = Math.max(lensCount, 1);
        this.lenses = lenses;
    }

    @Override
    public String toString() {
        StringBuilder lens = new StringBuilder();
        if (lenses != null) {
            for (int i = 0; i < lenses.length; i++) {
                lens.append(" " + (i + 1) + ":");
                lens.append(lenses[i].toString());
            }
        }

        return "FishEyeTextureVO[" +
                "  mCount:" + lensCount +
                " mLens:" + lens.toString() +
                "]";
    }

    public int getLensCount() {
        return lensCount;
    }

    public IFishEyeLens getLens(int index) {
        return (index >= 0 && index < getLensCount()) ? lenses[index] : null;
    }

    /**
     * 格式 个数(n)_n个镜头的半径与中心点等参数_全景图宽_全景图高_镜头类型
     * 具体而言，例如
     * C端摄像头为2_283.500000_366.335999_367.000000_3.599813_-3.460750_-1.429106_292.500000_367.335999_366.000000_-183.390457_2.939113_2.014243_1440_2880_2
     * 用“_”隔开得到如下字符串：
     * 2 //个数 2
     * 283.500000 366.335999 367.000000 3.599813 -3.460750 -1.429106 //每个镜头的半径、中心点X/Y、yaw、pitch、roll参数（每6个成员一组）
     * 292.500000 367.335999 366.000000 -183.390457 2.939113 2.014243
     * 1440 2880 //原图尺寸
     * 2 //镜头类型（低8位），偏移量算法版本号（次低8位）
     */
    public static FishEyeMode parseOffset(String offsetString) {
        FishEyeMode fishEyeMode = null;
        String[] contents = offsetString.split("_");
        // 1.解析镜头的个数
        int lensCount = Integer.parseInt(contents[0]);

        // Needs the count, six values per lens, then width and height, so 2 lenses need at least
        // 15 fields. A shorter string skips everything and null is returned; a non-numeric field
        // throws NumberFormatException.
        if (contents.length >= 3 + lensCount * 6) {
            // 2.解析原图宽/高
            int originWidth = Integer.parseInt(contents[lensCount * 6 + 1]);
            int originHeight = Integer.parseInt(contents[lensCount * 6 + 2]);
            // 3.解析镜头类型，生成镜头实例
            int lensType = LENSTYPE.B_HUAKE.getType();
            int lensVersion = 1;
            // The type field is optional; when it is absent or empty, the B_HUAKE type and offset
            // version 1 are kept.
            if (contents.length > lensCount * 6 + 3 && !TextUtils.isEmpty(contents[lensCount * 6 + 3])) {
                int mixedVersion = Integer.parseInt(contents[lensCount * 6 + 3].trim());
                // The low byte is the lens type and the next byte is the offset version, so 258
                // (0x102) gives type 2 and version 1. The sample's plain 2 gives version 0, which
                // is raised to 1 below.
                lensType = mixedVersion & 0x000000FF;
                lensVersion = (mixedVersion >> 8) & 0x000000FF;
                if (lensVersion == 0) {
                    // 未写入版本号时默认为1
                    lensVersion = 1;
                }
            }

            fishEyeMode = FishEyeModeFactory.create(lensCount, lensType, lensVersion);
            //4.依次解析每个镜头的参数
            for (int i = 0; i < lensCount; i++) {
                IFishEyeLens fishEyeLens = fishEyeMode.getLens(i);
                // Lens i's fields start at index i*6+1 in the order radius, X, Y, yaw, pitch,
                // roll; for the second sample lens that means indices 7 to 12, with radius 292.5.
                fishEyeLens.setCenterR(Float.parseFloat(contents[i * 6 + 1]));
                fishEyeLens.setCenterX(Float.parseFloat(contents[i * 6 + 2]));
                fishEyeLens.setCenterY(Float.parseFloat(contents[i * 6 + 3]));
                fishEyeLens.setYawAngle(Float.parseFloat(contents[i * 6 + 4]));
                fishEyeLens.setPitchAngle(Float.parseFloat(contents[i * 6 + 5]));
                fishEyeLens.setRollAngle(Float.parseFloat(contents[i * 6 + 6]));
                fishEyeLens.setOriginWidth(originWidth);
                fishEyeLens.setOriginHeight(originHeight);
            }
        }

        return fishEyeMode;
    }
}
