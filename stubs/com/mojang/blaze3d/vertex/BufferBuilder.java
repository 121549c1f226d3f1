// Stand-in for Minecraft's BufferBuilder: takes vertices and keeps nothing.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    public MeshData buildOrThrow() {
        return new MeshData();
    }

    /** Stand-in for the built mesh: empty. */
    public static final class MeshData {
    }
}
