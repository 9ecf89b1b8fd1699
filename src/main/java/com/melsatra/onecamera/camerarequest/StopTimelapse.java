/*
 * Has no fields: stopping a timelapse takes no parameters in this request.
 */
package com.melsatra.onecamera.camerarequest;

public class StopTimelapse {
}
