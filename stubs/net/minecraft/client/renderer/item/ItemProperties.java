// Stand-in for Minecraft's ItemProperties.
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
