// Stand-in for Farmer's Delight's ConsumableItem: food that applies extra effects when eaten and hands back its container.
package vectorwing.farmersdelight.common.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Food item that runs the affectConsumer hook server-side, eats the stack (or takes one from it
 * when it has no food), then returns or hands over its crafting remainder; tooltips may add a
 * custom line and food-effect names.
 */
public class ConsumableItem extends Item {
    private final boolean hasFoodEffectTooltip;
    private final boolean hasCustomTooltip;

    public ConsumableItem(Properties properties) {
        this(properties, false, false);
    }

    public ConsumableItem(Properties properties, boolean hasFoodEffectTooltip) {
        this(properties, hasFoodEffectTooltip, false);
    }

    public ConsumableItem(Properties properties, boolean hasFoodEffectTooltip, boolean hasCustomTooltip) {
        super(properties);
        this.hasFoodEffectTooltip = hasFoodEffectTooltip;
        this.hasCustomTooltip = hasCustomTooltip;
    }

    /**
     * Extra effects first (server only), then eating; the container (e.g. a bowl) is returned when the
     * stack is used up, else given to the player.
     */
    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity consumer) {
        if (!level.isClientSide) {
            affectConsumer(stack, level, consumer);
        }
        ItemStack container = stack.getCraftingRemainingItem();
        if (stack.getFoodProperties(consumer) != null) {
            super.finishUsingItem(stack, level, consumer);
        } else {
            stack.consume(1, consumer);
        }
        if (stack.isEmpty()) {
            return container;
        }
        if (consumer instanceof Player player && !player.getAbilities().instabuild && !container.isEmpty()
                && !player.getInventory().add(container)) {
            player.drop(container, false);
        }
        return stack;
    }

    /** Hook for what eating does beyond the food itself. */
    public void affectConsumer(ItemStack stack, Level level, LivingEntity consumer) {
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (hasCustomTooltip) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            tooltip.add(Component.translatable("farmersdelight.tooltip." + id.getPath()).withStyle(ChatFormatting.BLUE));
        }
        FoodProperties food = stack.get(net.minecraft.core.component.DataComponents.FOOD);
        if (hasFoodEffectTooltip && food != null) {
            for (FoodProperties.PossibleEffect possible : food.effects()) {
                MobEffectInstance effect = possible.effect();
                tooltip.add(Component.translatable(effect.getEffect().value().getDescriptionId())
                        .withStyle(ChatFormatting.BLUE));
            }
        }
    }
}
