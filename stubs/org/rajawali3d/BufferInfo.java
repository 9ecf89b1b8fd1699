/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): a vertex buffer record. */
package org.rajawali3d;

import java.nio.Buffer;

public class BufferInfo {
    public int bufferHandle = -1;
    public Geometry3D.BufferType bufferType;
    public Buffer buffer;
    public int target;
    public BufferInfo() {
    }
}
