// Stand-in for Minecraft's BufferUploader: drawing does nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static void drawWithShader(BufferBuilder.MeshData mesh) {
    }
}
