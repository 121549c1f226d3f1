// Stand-in for Farmer's Delight's ModItems: its rice, registered as farmersdelight:rice.
package vectorwing.farmersdelight.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Registers farmersdelight:rice as a plain item on class load.
 */
public final class ModItems {
    private static final Item RICE_ITEM = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("farmersdelight", "rice"), new Item(new Item.Properties()));
    public static final Supplier<Item> RICE = () -> RICE_ITEM;

    private ModItems() {
    }
}
