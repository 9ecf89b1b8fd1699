/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a 2D vector. */
package org.rajawali3d.math.vector;

public class Vector2 {
    private double x, y;

    public Vector2() {
    }

    public Vector2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }

    public void setAll(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double length() {
        return Math.sqrt(x * x + y * y);
    }

    @Override
    public String toString() {
        return "Vector2 <" + x + ", " + y + ">";
    }
}
