package com.melrodex.dondo;

import com.melrodex.block.DondoPartBlock;
import com.melrodex.block.ShichirinBlock;
import com.melrodex.block.entity.DondoBlockEntity;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModTags;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;

/**
 * Shared rules of the dondo-yaki: the shape of the cone, fuel values, heat
 * and the Mubyo blessing.
 */
public final class Dondo {

    // ---- the cone ----------------------------------------------------------

    /** Radius of the cone's base. */
    public static final float BASE_RADIUS = 1.45f;
    /** Height at which the cone narrows to a point. */
    public static final float CONE_HEIGHT = 5.6f;
    /**
     * APEX, CROWN and POLE_REACH are used elsewhere in the pyre; nothing in this file reads them.
     */
    public static final float APEX = 4.7f;
    public static final float CROWN = 7.8f;
    public static final double POLE_REACH = 2.4D;

    /**
     * How tall the pile stands for {@code fill} units; growth stops at 48.
     */
    public static float coverHeight(int fill) {
        // Starts at 0.8 with no fuel and rises linearly to 4.2 at 48 units; 24 units gives 0.8 +
        // 1.7 = 2.5. Negative fill clamps to the base height.
        return 0.8f + 3.4f * Mth.clamp(fill / (float) DondoBlockEntity.MAX_FILL, 0f, 1f);
    }

    /** Largest radius a cone may have at height {@code y}. */
    public static float coneRadius(float y) {
        // Shrinks linearly from BASE_RADIUS at y = 0 to zero at CONE_HEIGHT, and stays at zero
        // above it; at y = 2.8 the radius is 0.725.
        return BASE_RADIUS * Math.max(0f, 1f - y / CONE_HEIGHT);
    }

    // ---- fuel --------------------------------------------------------------

    /** Fuel units an item adds to the pile; 0 if it is not fuel. */
    public static int fuelValue(ItemStack stack) {
        // Checks run from most to least valuable, so an item in several tags takes the first
        // match; a bundle also tagged as fuel still gives 9.
        if (stack.is(ModTags.Items.DONDO_FUEL_BUNDLE)) return 9;
        if (stack.is(Items.BAMBOO_BLOCK) || stack.is(Items.STRIPPED_BAMBOO_BLOCK)) return 4;
        if (stack.is(ModItems.KADOMATSU.get())) return 4;
        if (stack.is(ModTags.Items.YORISHIRO)) return 2;
        if (stack.is(ModTags.Items.DONDO_FUEL)) return 1;
        // Offerings burn for 1 unit, so an offering is also fuel.
        if (stack.is(ModTags.Items.DONDO_OFFERINGS)) return 1;
        return 0;
    }

    /** Items that count as offerings to the pile. */
    public static boolean isOffering(ItemStack stack) {
        return stack.is(ModTags.Items.DONDO_OFFERINGS) || stack.is(ModTags.Items.YORISHIRO);
    }

    /**
     * Anything that can set the pile alight. Flint and steel is covered by its
     * firestarter action; fire charges and torches count too.
     */
    public static boolean isFireStarter(ItemStack stack) {
        return stack.canPerformAction(ItemAbilities.FIRESTARTER_LIGHT)
                || stack.is(Items.FIRE_CHARGE)
                || stack.is(Items.TORCH)
                || stack.is(Items.SOUL_TORCH);
    }

    // ---- global fire index -------------------------------------------------

    private static final Map<Level, Set<BlockPos>> FIRES = new WeakHashMap<>();

    // `WeakHashMap` and `HashSet` are not safe for concurrent access; the
    // index is only used for server levels, client levels are skipped.

    public static void register(Level level, BlockPos pos) {
        if (level.isClientSide) return;
        // The position is stored immutably because callers may pass a mutable position that
        // changes later.
        FIRES.computeIfAbsent(level, l -> new HashSet<>()).add(pos.immutable());
    }

    public static void unregister(Level level, BlockPos pos) {
        if (level.isClientSide) return;
        var set = FIRES.get(level);
        // A level that never registered a fire has no set; removal is then a no-op.
        if (set != null) set.remove(pos);
    }

    // ---- warmth ------------------------------------------------------------

    public record Heat(int rate, boolean sacred) {
        public static final Heat NONE = new Heat(0, false);
    }

    /**
     * The warmth available at {@code at}: first from a registered pyre that
     * reaches it, otherwise from ordinary heat sources just below.
     */
    public static Heat heatAt(Level level, Vec3 at) {
        // Client levels never have entries, so they fall straight through to the block scan.
        var fires = level.isClientSide ? null : FIRES.get(level);
        if (fires != null) {
            for (BlockPos pos : fires) {
                // A registered position whose block entity is gone or replaced is skipped, not
                // removed.
                if (level.getBlockEntity(pos) instanceof DondoBlockEntity pyre) {
                    int rate = pyre.heatAt(at);
                    // The first pyre with positive heat wins; iteration order of the set decides
                    // between overlapping pyres.
                    if (rate > 0) return new Heat(rate, pyre.isSacred());
                }
            }
        }
        // A lit campfire, fire, lava or a lit shichirin at or up to two blocks
        // below gives a fixed weak heat that is never sacred.
        BlockPos feet = BlockPos.containing(at);
        // Checks the block containing the point, then one and two below, so standing on the block
        // above a campfire still counts.
        for (int dy = 0; dy <= 2; dy++) {
            BlockPos p = feet.below(dy);
            BlockState state = level.getBlockState(p);
            boolean hot =
                    CampfireBlock.isLitCampfire(state)
                    || state.is(BlockTags.FIRE)
                    || level.getFluidState(p).is(FluidTags.LAVA)
                    || state.getBlock() instanceof ShichirinBlock
                            && state.getValue(BlockStateProperties.LIT);
            // Any nearby ordinary source gives the same rate of 8, however many there are.
            if (hot) return new Heat(8, false);
        }
        return Heat.NONE;
    }

    // ---- Mubyo -------------------------------------------------------------

    private static final String MUBYO = "melrodex_mubyo";

    /**
     * Mubyo is stored as the year count it was granted in, so it stops
     * matching on its own once a new year begins.
     */
    public static void grantMubyo(ServerPlayer player) {
        int year = com.melrodex.newyear.NewYearData.get(player.serverLevel()).yearCount;
        CompoundTag data = com.melrodex.util.PlayerData.of(player);
        // A stored year of 0 never counts as already granted, so the message is still shown before
        // any new year has passed.
        boolean already = data.getInt(MUBYO) == year && year > 0;
        data.putInt(MUBYO, year);

        // Mubyo clears the cold and these ailments.
        player.removeEffect(com.melrodex.registry.ModEffects.KAZE);
        player.removeEffect(net.minecraft.world.effect.MobEffects.HUNGER);
        player.removeEffect(net.minecraft.world.effect.MobEffects.POISON);

        // The advancement is granted on every call; the message is only sent the first time in a
        // year.
        com.melrodex.advancement.ModAdvancements.grant(player, "mubyo");
        if (!already) {
            player.sendSystemMessage(Component.translatable("message.melrodex.dondo.mubyo")
                    .withStyle(net.minecraft.ChatFormatting.GOLD));
        }
        refresh(player);
    }

    public static boolean hasMubyo(ServerPlayer player) {
        int year = com.melrodex.newyear.NewYearData.get(player.serverLevel()).yearCount;
        CompoundTag data = com.melrodex.util.PlayerData.of(player);
        // contains() is needed because getInt returns 0 for a missing key, which would match a
        // year count of 0.
        return data.contains(MUBYO) && data.getInt(MUBYO) == year;
    }

    /** Keeps the Mubyo effect topped up while it holds for this year. */
    public static void refresh(ServerPlayer player) {
        if (!hasMubyo(player)) return;
        net.minecraft.world.effect.MobEffectInstance current =
                player.getEffect(com.melrodex.registry.ModEffects.MUBYO);
        // Reapplied once below 160 ticks, so a 300-tick effect is renewed roughly every 140 ticks
        // while Mubyo holds and lapses soon after it stops.
        if (current == null || current.getDuration() < 160) {
            player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    com.melrodex.registry.ModEffects.MUBYO, 300, 0, true, false, true));
        }
    }

    /** The pyre's centre for any of its part blocks. */
    public static BlockPos centreOf(BlockPos pos, BlockState state) {
        // Part blocks resolve to the centre; any other block is taken to be the centre itself.
        return state.is(ModBlocks.DONDO_PART.get())
                ? DondoPartBlock.centreOf(pos, state)
                : pos;
    }

    private Dondo() {}
}
