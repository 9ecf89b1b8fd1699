/*
 * Plain holder with no logic: Info and ExtraData nest inside it as the block's sub-objects, and
 * every field starts at its Java default of 0, false or null.
 */
package com.melsatra.extradata;

/**
 * The version 2 JSON block. ARObject maps these names crosswise onto its values, and existing
 * files carry exactly these names, so they stay as they are.
 */
class Data {
    int type;
    String name;
    Info info;
    ExtraData extraData;

    static class Info {
        Orientation orientation;
        String url;
        long createTime;
        long exportTime;
        String fwVersion;
        String serialNumber;
        String dimension;
        String filter;
        Gps gps;
        Gyro gyro;
    }

    static class ExtraData {
        String cameraType;
        String fileType;
        boolean eulerEnabled;
        Euler euler;
        boolean gyroEnabled;
        boolean beFilter;
    }
}
