/*
 * Holds four public int settings, one each for single, double and triple click and long press; the
 * private setters write these same fields.
 */
package com.melsatra.onecamera.options;

public class ButtonPressOptions
{
    private void setClick(int click) {
        this.click = click;
    }
    private void setDouble_click(int double_click) {
        this.double_click = double_click;
    }
    private void setTriple_click(int triple_click) {
        this.triple_click = triple_click;
    }
    private void setLong_press(int long_press) {
        this.long_press = long_press;
    }
    public int click;
    public int double_click;
    public int triple_click;
    public int long_press;
}
