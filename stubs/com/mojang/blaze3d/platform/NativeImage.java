// Stand-in for Minecraft's NativeImage.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
