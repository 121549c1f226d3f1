// Stand-in for Minecraft's DefaultVertexFormat: the vertex formats the mod names, as plain markers.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX = new VertexFormat();
}
