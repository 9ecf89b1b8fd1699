/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's obfuscated shader variable; e(other) assigns another variable to it. */
package org.rajawali3d.materials.c.b;

public class q {
    private final String name;
    private final a dataType;
    private q assigned;

    public q(String name, a dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public void e(q value) {
        assigned = value;
    }
}
