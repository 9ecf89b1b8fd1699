/*
 * Declares an empty public class with no fields or methods.
 */
package com.melsatra.insbootstrap;

public class InsBootstrap {
}
