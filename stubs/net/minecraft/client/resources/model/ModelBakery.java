// Stand-in for Minecraft's ModelBakery.
package net.minecraft.client.resources.model;

public class ModelBakery {
}
