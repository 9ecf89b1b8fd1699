/*
 * A marker annotation, kept at runtime and placed on classes, that FrameworksActivity checks to
 * skip sensor orientation control.
 */
package com.melsatra.insta360.frameworks.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NoOrientationControl {
}
