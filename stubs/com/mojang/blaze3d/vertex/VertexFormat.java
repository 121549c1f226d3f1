// Stand-in for Minecraft's VertexFormat: a plain marker with the draw modes; nothing is drawn.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        QUADS
    }
}
