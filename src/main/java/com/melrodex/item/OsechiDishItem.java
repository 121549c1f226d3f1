package com.melrodex.item;

import com.melrodex.osechi.Combo;
import com.melrodex.osechi.Engi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringUtil;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

import vectorwing.farmersdelight.common.item.ConsumableItem;

/**
 * One osechi dish. Eating it grants:
 *
 * <ul>
 *   <li>the dish's <b>engi</b>: a long effect for most, while <b>Medetai</b>
 *       instead extends the beneficial effects already active, plus a short
 *       Luck;</li>
 *   <li><b>duration ×2</b> when <i>Iwai-zakana</i> is among the combos;</li>
 *   <li><b>one extra effect level</b> with <i>Goshiki</i>;</li>
 *   <li><b>Regeneration</b> with <i>Kotohogi</i>;</li>
 *   <li><b>two ticks of Saturation</b> with <i>Sandan</i>.</li>
 * </ul>
 */
public class OsechiDishItem extends ConsumableItem {

    /** Base engi duration in ticks (3 minutes). */
    public static final int BASE_DURATION = 20 * 60 * 3;

    private final Engi engi;

    public OsechiDishItem(Properties properties, Engi engi) {
        super(properties, false);
        this.engi = engi;
    }

    public Engi engi() {
        return engi;
    }

    @Override
    public void affectConsumer(ItemStack stack, Level level, LivingEntity consumer) {
        applyEngi(consumer, engi, 1f, 0);
    }

    /**
     * Applies an engi's effect.
     *
     * @param durationMul ×2 under Iwai-zakana
     * @param levelBonus  +1 under Goshiki
     */
    public static void applyEngi(LivingEntity entity, Engi engi, float durationMul, int levelBonus) {
        // The duration is rounded, not truncated; with the multipliers used here, 1 or 2, this
        // gives 3600 or 7200 ticks.
        int duration = Math.round(BASE_DURATION * durationMul);

        if (engi == Engi.MEDETAI) {
            // Not an effect of its own: every finite beneficial effect gets longer.
            List<MobEffectInstance> current = new ArrayList<>(entity.getActiveEffects());
            for (var e : current) {
                if (e.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL
                        && !e.isInfiniteDuration()) {
                    // The new length is 1.5 times the remaining ticks plus 200, capped at 24000;
                    // e.g. 1000 ticks left becomes 1700, and 16000 left would be 24200, so it is
                    // held to 24000.
                    int extended = Math.min(24000, (int) (e.getDuration() * 1.5F) + 200);
                    entity.addEffect(new MobEffectInstance(
                            e.getEffect(), extended, e.getAmplifier(),
                            e.isAmbient(), e.isVisible(), e.showIcon()));
                }
            }
            // A short Luck so medetai does something even with no beneficial effects active.
            entity.addEffect(new MobEffectInstance(
                    MobEffects.LUCK, duration / 3, levelBonus, true, false, true));
            // Medetai returns here, so its own effect() is never applied even if it has one.
            return;
        }

        var effect = engi.effect();
        // An engi with no effect grants nothing beyond the food itself.
        if (effect != null) {
            entity.addEffect(new MobEffectInstance(effect, duration, levelBonus, true, false, true));
        }
    }

    /**
     * Eats one dish with the given combos in effect: its food, its engi, and
     * the combo bonuses.
     */
    public static void feast(Player player, ItemStack dish, Set<Combo> combos) {
        Level level = player.level();
        FoodProperties food = dish.getFoodProperties(player);
        if (food != null) {
            // The food and its chance-based effects are applied by hand, since feast does not go
            // through the item's normal finishing path.
            player.getFoodData().eat(food);
            for (var possible : food.effects()) {
                // Each listed effect rolls on its own, so a probability of 1 always applies and 0
                // never does.
                if (level.random.nextFloat() < possible.probability()) {
                    player.addEffect(possible.effect());
                }
            }
        }

        float durationMul = combos.contains(Combo.IWAI_ZAKANA) ? 2f : 1f;
        int levelBonus = combos.contains(Combo.GOSHIKI) ? 1 : 0;

        // The combo bonuses below still apply when the dish is not an osechi; only the engi needs
        // an OsechiDishItem.
        if (dish.getItem() instanceof OsechiDishItem osechi) {
            applyEngi(player, osechi.engi(), durationMul, levelBonus);
        }

        if (combos.contains(Combo.KOTOHOGI)) {
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0, true, false, true));
        }
        if (combos.contains(Combo.SANDAN)) {
            // Two ticks of Saturation: a small instant top-up of the food bar.
            player.addEffect(new MobEffectInstance(
                    MobEffects.SATURATION, 2, 0));
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_EAT, SoundSource.PLAYERS,
                0.6F, 1.1F + level.random.nextFloat() * 0.2F);
        player.gameEvent(GameEvent.EAT);
        // The consume-item criterion can only be fired for a server-side player, so on the client
        // this step is skipped.
        if (player instanceof ServerPlayer serverPlayer) {
            CriteriaTriggers.CONSUME_ITEM.trigger(serverPlayer, dish);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.melrodex.engi",
                        Component.translatable(engi.key()).withStyle(engi.color))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(engi.key() + ".desc")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));

        Holder<MobEffect> effect = engi.effect();
        // The tooltip always shows the base duration; combo multipliers are not reflected in it.
        Component what = effect != null
                ? Component.translatable(effect.value().getDescriptionId())
                        .append(" (" + StringUtil.formatTickDuration(
                                BASE_DURATION, 20f) + ")")
                : Component.translatable("tooltip.melrodex.medetai_effect");
        tooltip.add(Component.translatable("tooltip.melrodex.when_eaten", what)
                .withStyle(ChatFormatting.BLUE));

        // Every tier above 1, and every negative tier, uses the tier 2 text.
        String tier = switch (engi.tier) {
            case 0 -> "tooltip.melrodex.tier.0";
            case 1 -> "tooltip.melrodex.tier.1";
            default -> "tooltip.melrodex.tier.2";
        };
        tooltip.add(Component.translatable(tier).withStyle(ChatFormatting.DARK_GRAY));
    }
}
