/*
 * Marker read at runtime in BaseActivity.onCreate; marked activities skip sensor-driven
 * orientation switching entirely.
 */
package com.melsatra.insta360one.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NoOrientationControl {
}
