// Stand-in for Farmer's Delight's HeatableBlockEntity.
package vectorwing.farmersdelight.common.block.entity;

public interface HeatableBlockEntity {
}
