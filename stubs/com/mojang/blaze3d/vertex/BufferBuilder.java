// Stand-in for Minecraft's BufferBuilder.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
}
