// Stand-in for Farmer's Delight's ConsumableItem.
package vectorwing.farmersdelight.common.item;

public class ConsumableItem extends net.minecraft.world.item.Item {
}
