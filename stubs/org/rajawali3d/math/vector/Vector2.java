/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a 2D vector. */
package org.rajawali3d.math.vector;

public class Vector2 {
    private double x, y;

    /**
     * Nothing here sets x or y, so getX and getY always return 0 in this stub, unlike Rajawali's
     * Vector2, which is built from the given coordinates.
     */
    public double getX() { return x; }
    public double getY() { return y; }
}
