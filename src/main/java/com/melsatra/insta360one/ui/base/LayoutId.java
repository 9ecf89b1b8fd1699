/*
 * Runtime class annotation whose value is the layout BaseActivity.onCreate sets as content and
 * binds.
 */
package com.melsatra.insta360one.ui.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LayoutId {

    int value();
}
