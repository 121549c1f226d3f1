package com.melrodex.koma;

import com.melrodex.network.PopPayload;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A koma in the hand.
 *
 * <ul>
 *   <li><b>Wind</b> (use, hold and release): longer wind → faster throw. A quick tap just
 *       twirls the top.</li>
 *   <li><b>Spin</b>: a stack carrying a {@link KomaSpin} is tossed on use, or set down
 *       spinning on the top face of a block.</li>
 * </ul>
 */
public class KomaItem extends Item {

    /** Ticks of held-use that count as the full release velocity. */
    public static final int FULL_WIND = 20;

    /** Shorter than this, letting go twirls the top instead of launching it. */
    public static final int TAP = 5;

    public KomaItem(Properties properties) {
        super(properties);
    }

    // ---- Look + spin state ----

    public static KomaPaint paint(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.KOMA.get(), KomaPaint.DEFAULT);
    }

    /** Wind fraction for the renderer; {@code 0} when not being wound. */
    public static float wind(LivingEntity entity, ItemStack stack, float partialTick) {
        // Winding shows only on the stack actually in use, so a second koma in the other hand
        // stays at zero.
        if (!entity.isUsingItem() || entity.getUseItem() != stack) return 0f;
        float t = entity.getTicksUsingItem() + partialTick;
        return Math.min(1f, t / FULL_WIND);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // An effectively endless use time, so winding lasts until release; used ticks are this
        // minus the remaining count.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.CUSTOM;
    }

    // ---- Spin ----

    /** The spin state if this stack is a spinning koma. */
    @Nullable
    public static KomaSpin spin(ItemStack stack) {
        return stack.get(ModDataComponents.KOMA_SPIN.get());
    }

    /** A single copy of {@code stack} without the spin — what gets thrown or set down. */
    private static ItemStack still(ItemStack stack) {
        ItemStack top = stack.copyWithCount(1);
        top.remove(ModDataComponents.KOMA_SPIN.get());
        return top;
    }

    // ---- Interaction ----

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // A spinning koma is tossed with its remaining spin instead of being wound.
        KomaSpin spin = spin(stack);
        if (spin != null) {
            if (level instanceof ServerLevel server) {
                // The tossed top keeps the spin left at this tick, worked out from the stored
                // start time rather than a per-tick counter.
                KomaEntity.toss(server, player, still(stack), spin.omegaAt(level.getGameTime()));
                // The stack shrinks only on the server; the client just reports success so the
                // hand animates.
                stack.shrink(1);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        // Without a spin, use starts holding to wind; the throw happens in releaseUsing.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        KomaSpin spin = spin(stack);
        // Only a spinning stack placed on an upward face is set down; anything else passes to
        // normal block use.
        if (spin == null || context.getClickedFace() != Direction.UP) return InteractionResult.PASS;

        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState block = level.getBlockState(pos);
        VoxelShape collision = block.getCollisionShape(level, pos);
        VoxelShape outline = block.getShape(level, pos);
        // A block with no outline has no top to stand on, so nothing is placed.
        if (outline.isEmpty()) return InteractionResult.PASS;

        // Stand on the visible top, and perch when the collision box reaches above the outline.
        double outlineTop = outline.max(Direction.Axis.Y);
        // A post is a block whose collision box rises more than 0.01 above its outline, so the top
        // perches on the visible top inside that box.
        boolean post = !collision.isEmpty() && collision.max(Direction.Axis.Y) > outlineTop + 0.01;

        Vec3 click = context.getClickLocation();
        // The spot is kept 0.05 in from each edge so the top does not sit on a neighbouring
        // block's edge.
        Vec3 at = new Vec3(
                Mth.clamp(click.x, pos.getX() + 0.05, pos.getX() + 0.95),
                pos.getY() + outlineTop,
                Mth.clamp(click.z, pos.getZ() + 0.05, pos.getZ() + 0.95));

        if (level instanceof ServerLevel server) {
            // Without a perch, the top needs room to stand.
            boolean room = level.noCollision(ModEntities.KOMA.get().getDimensions().makeBoundingBox(at));
            // A perched top sits inside its block's collision box, so the room check applies only
            // when there is no post.
            if (!post && !room) return InteractionResult.FAIL;

            KomaEntity top = KomaEntity.spinning(server, at, still(stack), spin.omegaAt(level.getGameTime()), 0.03f);
            if (context.getPlayer() != null) top.owner = context.getPlayer().getUUID();
            // Recording the perch height lets the entity hold that height instead of falling
            // through its collision box.
            if (post) top.perchY = top.getY();
            level.playSound(null, top.getX(), top.getY(), top.getZ(), ModSounds.KOMA_LAND.get(), SoundSource.PLAYERS, 0.6f, 1.3f);
            stack.shrink(1);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        KomaSpin spin = spin(stack);
        // Spin only runs out on the server and only for a holder with hands; the client waits for
        // the synced change.
        if (spin == null || level.isClientSide || !(entity instanceof LivingEntity holder)) return;

        // This compares the exact stack instance, so an equal stack in another slot does not count
        // as held.
        boolean held = holder.getMainHandItem() == stack || holder.getOffhandItem() == stack;
        if (held && spin.standing(level.getGameTime())) return;

        // Spun down, or no longer in a hand: the spin is lost.
        stack.remove(ModDataComponents.KOMA_SPIN.get());
        if (held) {
            level.playSound(null, holder.getX(), holder.getEyeY() - 0.4, holder.getZ(),
                    ModSounds.KOMA_RATTLE.get(), SoundSource.PLAYERS, 0.6f, 0.8f);
            PopPayload.send((ServerLevel) level, holder.getEyePosition().add(holder.getLookAngle().scale(0.6)),
                    "message.melrodex.koma.pop_poro", 0xFFFFFF, 0.7f);
        }
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Adding or losing the spin shouldn't replay the swing animation.
        return slotChanged || !newStack.is(oldStack.getItem());
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // Winding sounds rise in pitch as the wind builds.
        int used = getUseDuration(stack, entity) - remaining;
        // A sound every 4 ticks, starting at tick 2, until full wind. Pitch climbs from 0.8 to
        // 1.4: at 10 ticks it is 0.8 + 0.6 × 0.5 = 1.1.
        if (!level.isClientSide && used <= FULL_WIND && used % 4 == 2) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), ModSounds.KOMA_WIND.get(),
                    SoundSource.PLAYERS, 0.45f, 0.8f + 0.6f * used / FULL_WIND);
        }
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
        if (!(level instanceof ServerLevel server) || !(entity instanceof Player player)) return;

        int used = getUseDuration(stack, entity) - remaining;
        player.swing(player.getUsedItemHand(), true);

        // Fewer than 5 ticks counts as a tap; from 5 on, the launch strength is used / 20, capped
        // at 1, so 10 ticks gives 0.5.
        if (used < TAP) {
            // A short tap twirls the top instead of launching it.
            KomaEntity.twirl(server, player, stack);
        } else {
            KomaEntity.launch(server, player, stack, Math.min(1f, used / (float) FULL_WIND));
        }

        player.awardStat(Stats.ITEM_USED.get(this));
        // Both a twirl and a launch use up one koma and add one to the used-item stat.
        stack.consume(1, player);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        KomaPaint paint = paint(stack);
        MutableComponent colours = Component.empty();
        int[] cs = {paint.c1(), paint.c2(), paint.c3()};
        for (int i = 0; i < cs.length; i++) {
            if (i > 0) colours.append(Component.translatable("tooltip.melrodex.koma.separator"));
            DyeColor dye = KomaPaint.dyeOf(cs[i]);
            Component name = dye != null
                    ? Component.translatable("koma.melrodex.color." + dye.getName())
                    : Component.literal("■"); // a colour without a matching dye shows as a plain swatch
            colours.append(name.copy().withColor(readable(cs[i])));
        }
        tooltip.add(Component.translatable("tooltip.melrodex.koma.pattern." + paint.pattern().getSerializedName())
                .withStyle(ChatFormatting.GRAY)
                .append(colours));
        if (paint.iron()) {
            tooltip.add(Component.translatable("tooltip.melrodex.koma.iron").withStyle(ChatFormatting.DARK_AQUA));
        }
        if (spin(stack) != null) {
            tooltip.add(Component.translatable("tooltip.melrodex.koma.spinning").withStyle(ChatFormatting.AQUA));
        }
        tooltip.add(Component.translatable("tooltip.melrodex.koma.throw").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.melrodex.koma.snap").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.melrodex.koma.tricks").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * A colour lifted so it still reads on the dark tooltip background. Colours that are
     * already bright enough are kept as they are.
     */
    private static int readable(int rgb) {
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        // Weighted brightness with weights 0.3, 0.59 and 0.11; colours at 70 or above are left as
        // they are.
        if (r * 0.3 + g * 0.59 + b * 0.11 >= 70) return rgb;
        // Darker colours have each channel raised and capped at 255. Black lacquer 0x1A1214 has
        // brightness about 18 and becomes 0x7A74B4.
        return (Math.min(255, r + 112) << 16) | (Math.min(255, g + 98) << 8) | Math.min(255, b + 100);
    }
}
