// Stand-in for Minecraft's CraftingInput.
package net.minecraft.world.item.crafting;

public class CraftingInput {
}
