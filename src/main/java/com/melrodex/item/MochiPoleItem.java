/*
 * Toasting pole whose doneness lives in the TOAST component. While it is selected on the server,
 * inventoryTick samples Dondo heat at the pole tip and advances the Toast. Each stage change
 * replaces the FOOD component and plays an announcement. Eating reads the Toast before the base
 * class consumes the item, then grants stage-dependent effects. The tooltip names the current
 * stage.
 */
package com.melrodex.item;

import com.melrodex.dondo.Dondo;
import com.melrodex.dondo.Toast;
import com.melrodex.network.PopPayload;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModFoods;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 焼き餅棒: 選択中に棒の先端が火に当たると餅が焼ける道具。
 * <ul>
 *   <li>先端の熱に応じて {@link Toast} を進める (サーバー)。2600 に達したら煙だけ出す。</li>
 *   <li>段階 (生/狐色/黄金/焦げ/真っ黒) が変わるたびに FOOD コンポーネントを差し替え、
 *       焼け具合をポップアップで知らせる。</li>
 *   <li>黄金で食べると再生効果。神聖な火で焼いた狐色〜焦げは無病の効果も付く。</li>
 * </ul>
 */
public class MochiPoleItem extends Item {
    public MochiPoleItem(Properties properties) {
        super(properties);
    }

    public static Toast toast(ItemStack stack) {
        // A missing TOAST component reads as RAW, so a fresh pole starts raw.
        return stack.getOrDefault(ModDataComponents.TOAST, Toast.RAW);
    }

    /** 棒の先端 (火の熱を拾う位置): 目の高さから前方 2.4 マス。 */
    public static Vec3 tip(Player player) {
        return player.getEyePosition().add(player.getLookAngle().scale(2.4));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Heating runs only on the server, only for the selected slot and only for a server
        // player.
        if (level.isClientSide || !selected || !(entity instanceof ServerPlayer player)) return;
        if (player.isUsingItem()) return; // 食べている間は焼かない
        Vec3 tip = tip(player);
        Dondo.Heat heat = Dondo.heatAt(level, tip);
        if (heat.rate() <= 0) return; // 熱が無ければ何もしない
        ServerLevel sl = (ServerLevel) level;
        Toast before = toast(stack);
        // At MAX heating stops, and only smoke appears every 6 ticks.
        if (before.level() >= Toast.MAX) {
            if (player.tickCount % 6 == 0) {
                sl.sendParticles(ParticleTypes.SMOKE, tip.x, tip.y + 0.1, tip.z, 2, 0.05, 0.05, 0.05, 0.01);
            }
            return;
        }
        // The new Toast is stored every heated tick, not only when the stage changes.
        Toast after = before.heated(heat.rate(), heat.sacred());
        stack.set(ModDataComponents.TOAST.get(), after);
        // FOOD is indexed by stage, so ModFoods.MOCHI_POLE needs one entry per stage value.
        if (after.stage() != before.stage()) {
            stack.set(DataComponents.FOOD, ModFoods.MOCHI_POLE[after.stage()]);
            announce(sl, tip, after);
        }
        // White ash shows before the burnt stage and smoke from the burnt stage on, every 4 ticks.
        if (player.tickCount % 4 == 0) {
            sl.sendParticles(after.stage() >= Toast.STAGE_BURNT ? ParticleTypes.SMOKE : ParticleTypes.WHITE_ASH,
                    tip.x, tip.y + 0.1, tip.z, 2, 0.06, 0.04, 0.06, 0.01);
        }
        if (after.sacred() && player.tickCount % 9 == 0) {
            sl.sendParticles(ModParticles.GOLD_SPARKLE.get(), tip.x, tip.y + 0.15, tip.z,
                    1, 0.1, 0.1, 0.1, 0.01);
        }
        // Crackle every 12 ticks, with pitch randomised between 1.5 and 1.8.
        if (player.tickCount % 12 == 0) {
            sl.playSound(null, tip.x, tip.y, tip.z, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.PLAYERS,
                    0.6f, 1.5f + sl.random.nextFloat() * 0.3f);
        }
    }

    private static void announce(ServerLevel level, Vec3 tip, Toast toast) {
        // Only upward stages are announced; RAW falls to the default branch and plays nothing.
        switch (toast.stage()) {
            case Toast.STAGE_LIGHT -> level.playSound(null, tip.x, tip.y, tip.z,
                    SoundEvents.CAMPFIRE_CRACKLE, SoundSource.PLAYERS, 0.8f, 1.8f);
            case Toast.STAGE_GOLDEN -> {
                level.playSound(null, tip.x, tip.y, tip.z,
                        ModSounds.MOCHI_PUFF.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
                PopPayload.send(level, tip.add(0, 0.35, 0), "message.melrodex.dondo.pop_golden", 0xFFD26A, 0.9f);
            }
            case Toast.STAGE_BURNT -> {
                level.playSound(null, tip.x, tip.y, tip.z,
                        ModSounds.MOCHI_POP.get(), SoundSource.PLAYERS, 0.9f, 0.9f);
                PopPayload.send(level, tip.add(0, 0.35, 0), "message.melrodex.dondo.pop_burnt", 0xD8A070, 0.8f);
            }
            case Toast.STAGE_CHARRED -> {
                level.playSound(null, tip.x, tip.y, tip.z,
                        SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.5f, 1.4f);
                PopPayload.send(level, tip.add(0, 0.35, 0), "message.melrodex.dondo.pop_charred", 0x9A9A9A, 0.8f);
            }
            default -> { }
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Toast toast = toast(stack); // super での消費前に判定
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (level.isClientSide || !(entity instanceof ServerPlayer player)) return result;
        ServerLevel sl = player.serverLevel();
        // stage comes from the Toast read before consumption, not from the stack returned by
        // super.
        int stage = toast.stage();
        // Popups appear 0.8 blocks in front of the eyes.
        Vec3 at = player.getEyePosition().add(player.getLookAngle().scale(0.8));
        if (stage == Toast.STAGE_GOLDEN) {
            // Regeneration for 200 ticks at amplifier 1.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
            PopPayload.send(sl, at, "message.melrodex.dondo.pop_perfect", 0xFFD26A, 1.0f);
        } else if (stage == Toast.STAGE_CHARRED) {
            PopPayload.send(sl, at, "message.melrodex.dondo.pop_bitter", 0xB0B0B0, 0.8f);
        } else if (stage == Toast.STAGE_RAW) {
            PopPayload.send(sl, at, "message.melrodex.dondo.pop_raw", 0xF4F0E8, 0.8f);
        }
        // Only a sacred Toast in the light, golden or burnt stage grants mubyo. A sacred golden
        // mochi therefore gives both regeneration and mubyo, while raw and charred give neither.
        if (toast.sacred() && stage >= Toast.STAGE_LIGHT && stage <= Toast.STAGE_BURNT) {
            Dondo.grantMubyo(player);
        }
        return result;
    }

    // 焼き具合の変化だけでは持ち替えモーションを出さない

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !newStack.is(oldStack.getItem());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Toast toast = toast(stack);
        // Indexed by stage, so this order must match the Toast stage numbers from raw to charred.
        String[] stages = {"raw", "light", "golden", "burnt", "charred"};
        tooltip.add(Component.translatable("tooltip.melrodex.mochi_pole." + stages[toast.stage()])
                .withStyle(toast.stage() == Toast.STAGE_GOLDEN ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        if (toast.sacred()) {
            tooltip.add(Component.translatable("tooltip.melrodex.mochi_pole.sacred")
                    .withStyle(ChatFormatting.YELLOW));
        }
        tooltip.add(Component.translatable("tooltip.melrodex.mochi_pole.use")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
