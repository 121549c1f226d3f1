// Stand-in for Minecraft's Fluid: only a type for fluid tags (levels hold no fluids).
package net.minecraft.world.level.material;

public abstract class Fluid {
}
