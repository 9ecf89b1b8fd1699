/*
 * Rounds a size down to a multiple of four by subtracting the remainder, for example 13 becomes 12
 * and 16 stays 16.
 */
package com.melsatra.insta360.share.util;

public class ShareSystemUtils {

    /**
     * 截取为4的整数倍
     * @return 不大于原值的4的整数倍
     */
    public static int convertToFourMultipleSize(int converSize) {
        int lastDigits = converSize % 4;
        int greaterValue = converSize;
        if (lastDigits != 0) {
            greaterValue = converSize - lastDigits;
        }
        return greaterValue;
    }
}
