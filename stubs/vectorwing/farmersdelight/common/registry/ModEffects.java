// Stand-in for Farmer's Delight's ModEffects: its Comfort effect, registered as farmersdelight:comfort.
package vectorwing.farmersdelight.common.registry;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class ModEffects {
    /** Comfort: a beneficial effect with no tick of its own. */
    public static final Holder<MobEffect> COMFORT = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT,
            ResourceLocation.fromNamespaceAndPath("farmersdelight", "comfort"),
            new MobEffect(MobEffectCategory.BENEFICIAL, 0xB8614D) {
            });

    private ModEffects() {
    }
}
