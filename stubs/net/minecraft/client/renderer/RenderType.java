// Stand-in for Minecraft's RenderType.
package net.minecraft.client.renderer;

public abstract class RenderType {
}
