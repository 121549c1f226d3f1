/*
 * Hanetsuki paddle with two server-side actions. Using it in the main hand takes one hane from the
 * inventory, serves it through HaneEntity.serve and starts a 10-tick cooldown. The static swing
 * method picks the best-aimed HaneEntity within reach and hits it with the result of its own
 * judge. The paddle never breaks blocks.
 */
package com.melrodex.item;

import com.melrodex.hanetsuki.HaneEntity;
import com.melrodex.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 羽子板: 利き手で右クリックすると羽を打ち上げ、振ると近くの羽を打ち返す (打球は {@link #swing})。
 */
public class HagoitaItem extends Item {
    public HagoitaItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the main hand serves, which matches swing's main-hand check; an off-hand use passes
        // so the other item can act.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.pass(stack);
        if (!level.isClientSide) {
            // The hane is taken before the serve, so a failed take spawns nothing and shows an
            // action-bar message instead.
            if (!takeHane(player)) {
                player.displayClientMessage(Component.translatable("message.melrodex.hanetsuki.no_hane"), true);
                return InteractionResultHolder.fail(stack);
            }
            HaneEntity.serve((ServerLevel) level, player);
            player.getCooldowns().addCooldown(this, 10);
        }
        // The client gets success so the hand swings; the server gets consume.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** 打球 (サーバー): 視線方向で最も狙いやすい羽を、直前に打たれていなければ打ち返す。 */
    public static void swing(ServerPlayer player) {
        // Swinging anything other than the paddle in the main hand does nothing.
        if (!player.getMainHandItem().is(ModItems.HAGOITA.get())) return;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        HaneEntity best = null;
        double bestScore = Double.MAX_VALUE;
        // The box is inflated by 4.0 around the player, and the eye-distance check below then
        // narrows it to 3.8.
        for (HaneEntity hane : player.level().getEntitiesOfClass(HaneEntity.class,
                player.getBoundingBox().inflate(4.0))) {
            Vec3 to = hane.position().subtract(eye);
            double dist = to.length();
            // Near-zero distances are skipped because the next line divides by dist to normalise
            // the direction.
            if (dist > 3.8 || dist < 0.001) continue;
            double dot = to.scale(1 / dist).dot(look);
            // dot is the cosine between the look vector and the direction to the hane, so 0.4
            // admits a cone of roughly 66 degrees either side of the view.
            if (dot < 0.4) continue;
            // Lower scores win, and aim counts double. A hane 2.0 away dead ahead (dot 1) scores
            // 0.0, and one 1.0 away at dot 0.5 also scores 0.0. The strict < below keeps whichever
            // was found first.
            double score = dist - dot * 2.0;
            if (score < bestScore) {
                bestScore = score;
                best = hane;
            }
        }
        // Only the single best candidate is checked. If it was hit within the last 3 ticks,
        // nothing is hit, even when another hane qualifies.
        if (best != null && best.sinceHit() > 3) {
            best.hit(player, look, best.judge(player));
        }
    }

    private static boolean takeHane(Player player) {
        // Creative players always serve without using up a hane.
        if (player.getAbilities().instabuild) return true;
        // Slots are scanned in index order, and one item comes off the first matching stack.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack s = player.getInventory().getItem(i);
            if (s.is(ModItems.HANE.get())) {
                s.shrink(1);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) {
        // Returning false keeps a left click from breaking the block the player is aiming at.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.melrodex.hagoita.tooltip.serve")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.melrodex.hagoita.tooltip.hit")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.melrodex.hagoita.tooltip.villager")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
