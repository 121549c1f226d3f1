// Stand-in for Minecraft's AdvancementHolder.
package net.minecraft.advancements;

public class AdvancementHolder {
}
