// Stand-in for Minecraft's BlockItemStateProperties.
package net.minecraft.world.item.component;

public class BlockItemStateProperties {
}
