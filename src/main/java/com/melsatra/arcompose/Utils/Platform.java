/*
 * Guesses an emulator when the product name contains sdk or the model contains virtualbox.
 */
package com.melsatra.arcompose.Utils;

import android.os.Build;

public class Platform {

	public static boolean isEmulator() {
		return Build.PRODUCT.toLowerCase().contains("sdk")
				|| Build.PRODUCT.toLowerCase().contains("sdk")
				|| Build.MODEL.toLowerCase().contains("virtualbox");
	}
}
