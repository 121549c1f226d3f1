// Stand-in for Minecraft's ModelLayerLocation.
package net.minecraft.client.model.geom;

public class ModelLayerLocation {
}
