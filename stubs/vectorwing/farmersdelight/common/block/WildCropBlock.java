// Stand-in for Farmer's Delight's WildCropBlock.
package vectorwing.farmersdelight.common.block;

public class WildCropBlock extends net.minecraft.world.level.block.CropBlock {
}
