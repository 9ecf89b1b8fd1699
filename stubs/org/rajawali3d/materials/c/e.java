/* Stand-in for the Rajawali 3D engine fork (org.rajawali3d, not served by any registry): the fork's obfuscated name of the vertex shader. */
package org.rajawali3d.materials.c;

import org.rajawali3d.materials.shaders.VertexShader;

public class e extends VertexShader {
}
