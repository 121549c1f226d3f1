// Stand-in for Farmer's Delight's WildCropBlock: a wild plant that remembers its suspicious-stew effect.
package vectorwing.farmersdelight.common.block;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.block.Block;

public class WildCropBlock extends Block {
    private final Holder<MobEffect> suspiciousStewEffect;
    private final int effectDuration;

    public WildCropBlock(Holder<MobEffect> suspiciousStewEffect, int effectDuration, Properties properties) {
        super(properties);
        this.suspiciousStewEffect = suspiciousStewEffect;
        this.effectDuration = effectDuration;
    }
}
