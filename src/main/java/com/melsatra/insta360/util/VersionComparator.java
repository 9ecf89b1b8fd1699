/*
 * Orders version strings of the form major.minor.patch numerically, part by part. compare parses
 * both strings into three numbers and returns at the first part that differs: -1 if the first
 * string is lower, 1 if it is higher, and 0 if all three parts match.
 */
package com.melsatra.insta360.util;

import java.util.Comparator;

public class VersionComparator implements Comparator<String> {
    @Override
    public int compare(String newVersion, String oldVersion) {
        int result = 0;

        Long[] newVersionArr = parseVersion(newVersion);
        Long[] oiVersionArr = parseVersion(oldVersion);

        // Example: "3.7.6" against "3.10.0" gives 3 == 3, then 7 < 10, so -1, where a plain string
        // comparison would put 3.7.6 after 3.10.0.
        for (int i = 0; i < newVersionArr.length; i++) {
            if (newVersionArr[i] < oiVersionArr[i]) {
                result = -1;
                break;
            } else if (newVersionArr[i] > oiVersionArr[i]) {
                result = 1;
                break;
            }
        }
        return result;
    }

    private Long[] parseVersion(String version) {
        //先只支持手机端的式的版本号：3.7.6这种，数字开头
        Long[] longs = new Long[3];
        boolean correct = true;
        if (version == null){
            correct = false;
        }

        String[] strings = version == null ? new String[0] : version.split("\\.");
        if (strings.length != 3){
            correct = false;
        }

        try {
            for (int i = 0; i < strings.length; i++) {
                longs[i] = Long.parseLong(strings[i]);
            }
        }catch (Exception e){
            e.printStackTrace();
            correct = false;
        }

        // Null, non-numeric, or anything other than three parts becomes 0.0.0; more than three
        // parts also fails, because the write to longs[3] throws and the catch handles it. So
        // malformed input compares equal to other malformed input and never above a valid version.
        if (!correct){
            longs = new Long[]{0L, 0L, 0L};
        }
        return longs;
    }
}
