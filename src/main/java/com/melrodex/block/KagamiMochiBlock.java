/*
 * Block that stacks up in four stages from a bare tray (stage 0) to a finished stand (stage 3),
 * driven by right-clicks with items on the server. The stage picks the outline, the items handed
 * back on sneak-use and the contents dropped on removal. When stage 3 is reached in the overworld,
 * the position is registered as a shrine in NewYearData. Every way of leaving stage 3 or removing
 * the block calls removeShrine. This class only ever clears BLESSED and CRACKED: it reads them to
 * decide hints, whether sneak-removal is allowed and whether splitting with the kine gives blessed
 * fragments. Server code sends block events, and triggerEvent turns them into client particles and
 * pop-up text.
 */
package com.melrodex.block;

import com.mojang.serialization.MapCodec;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.fx.Fx;
import com.melrodex.newyear.NewYearData;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * 鏡餅。
 * <p>
 * 三方（0）→ 大きい餅（1）→ 小さい餅（2）→ みかん（3）の順に積み上げる。
 * <ul>
 *   <li>0 → 1：つきたて餅 ×2。</li>
 *   <li>1 → 2：つきたて餅 ×1。</li>
 *   <li>2 → 3：みかん ×1。オーバーワールドなら社として登録する。</li>
 *   <li>3：ひびが入っていれば杵で鏡開き。</li>
 * </ul>
 */
public class KagamiMochiBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<KagamiMochiBlock> CODEC = simpleCodec(KagamiMochiBlock::new);
    /**
     * STAGE is used as the index into SHAPES, so its range 0..3 must match that array's four
     * entries.
     */
    public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 3);

    /** 加護を授かった印。 */
    public static final BooleanProperty BLESSED = BooleanProperty.create("blessed");
    /** ひびが入り、鏡開きできる印。 */
    public static final BooleanProperty CRACKED = BooleanProperty.create("cracked");

    /** ブロックイベント：年神の到来。 */
    public static final int EVENT_ARRIVE = 1;
    /** ブロックイベント：鏡開き（param = 1 なら加護つき）。 */
    public static final int EVENT_BIRAKI = 2;

    /**
     * Two boxes in sixteenths of a block: a wide tray top at heights 5..7 over a narrower base at
     * 0..5.
     */
    private static final VoxelShape SANBO = Shapes.or(
            Block.box(2, 5, 2, 14, 7, 14), Block.box(3, 0, 3, 13, 5, 13));
    private static final VoxelShape LARGE = Block.box(3, 6, 3, 13, 10, 13);
    private static final VoxelShape SMALL = Block.box(4, 10, 4, 12, 13, 12);
    /**
     * Each entry adds one layer to the one before. The stage 3 top box reaches 16.5, slightly
     * above the block space.
     */
    private static final VoxelShape[] SHAPES = {
            SANBO,
            Shapes.or(SANBO, LARGE),
            Shapes.or(SANBO, LARGE, SMALL),
            Shapes.or(SANBO, LARGE, SMALL, Block.box(6, 13, 6, 10, 16.5, 10))
    };

    public KagamiMochiBlock(final Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(STAGE, 0)
                .setValue(BLESSED, false)
                .setValue(CRACKED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, STAGE, BLESSED, CRACKED);
    }

    @Override
    public BlockState getStateForPlacement(final BlockPlaceContext context) {
        // Facing is the opposite of the player's look direction, so the front of the block faces
        // whoever placed it.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return SHAPES[state.getValue(STAGE)];
    }

    @Override
    protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        // Needs a sturdy top face on the block below. A slab or fence under it fails this check.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(final BlockState state, final Direction direction, final BlockState neighbor,
                                     final LevelAccessor level, final BlockPos pos, final BlockPos neighborPos) {
        // Only a change below is checked. Returning air removes the block, and onRemove then drops
        // whatever is stacked on it.
        return direction == Direction.DOWN && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos,
                                              final Player player, final InteractionHand hand, final BlockHitResult hit) {
        final int stage = state.getValue(STAGE);

        // つきたて餅を積む（0→1 は2つ、1→2 は1つ）
        if (stage < 2 && stack.is(ModItems.TSUKITATE_MOCHI.get())) {
            // Example: at stage 0 with one mochi in survival, 1 < 2, so the need_two message shows
            // and CONSUME returns without changing the stage. At stage 1, one mochi is always
            // enough.
            final int needed = stage == 0 ? 2 : 1;
            if (stack.getCount() < needed && !player.getAbilities().instabuild) {
                if (!level.isClientSide) {
                    player.displayClientMessage(Component.translatable("message.melrodex.kagami.need_two"), true);
                }
                return ItemInteractionResult.CONSUME;
            }
            if (!level.isClientSide) {
                if (!player.getAbilities().instabuild) {
                    // Items are removed and the state changed only on the server. The client just
                    // returns success, so the arm swings.
                    stack.shrink(needed);
                }
                level.setBlock(pos, state.setValue(STAGE, stage + 1), Block.UPDATE_ALL);
                // Pitch rises with the stage: 1.1 when going from 0 to 1, and 1.25 when going from
                // 1 to 2.
                level.playSound(null, pos, ModSounds.USU_INSERT.get(), SoundSource.BLOCKS, 0.8F, 1.1F + 0.15F * stage);
                if (level instanceof final ServerLevel server) {
                    // Six item particles come from just above the layer being added: height 0.7 at
                    // stage 0 and 0.9 at stage 1.
                    server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(ModItems.TSUKITATE_MOCHI.get())),
                            pos.getX() + 0.5, pos.getY() + 0.7 + 0.2 * stage, pos.getZ() + 0.5, 6, 0.2, 0.05, 0.2, 0.04);
                }
            }
            // In vanilla, sidedSuccess gives SUCCESS on the client and CONSUME on the server, so
            // no further item use follows.
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // 段階2：みかんを載せて完成。オーバーワールドなら社として登録する
        if (stage == 2 && stack.is(ModItems.MIKAN.get())) {
            if (!level.isClientSide) {
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                // Both flags are reset on completion, so a new stand always starts unblessed and
                // uncracked.
                level.setBlock(pos, state.setValue(STAGE, 3).setValue(BLESSED, false).setValue(CRACKED, false),
                        Block.UPDATE_ALL);
                level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.2F);
                ModAdvancements.grant(player, "kagami_mochi");
                if (level instanceof final ServerLevel server) {
                    // Only overworld stands are registered as shrines. In other dimensions the
                    // player gets the not_overworld message instead of the countdown.
                    if (server.dimension() == Level.OVERWORLD) {
                        NewYearData.get(server).addShrine(pos);
                    }
                    server.sendParticles(ModParticles.GOLD_SPARKLE.get(), pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                            14, 0.3, 0.25, 0.3, 0.03);
                    player.displayClientMessage(server.dimension() == Level.OVERWORLD
                                    ? countdown(server)
                                    : Component.translatable("message.melrodex.kagami.not_overworld"),
                            true);
                }
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        // 段階3：ひびが入っていれば杵で鏡開き
        if (stage == 3 && stack.is(ModItems.KINE.get())) {
            // Without a crack the kine does nothing. The message tells a blessed stand that is not
            // yet hard apart from one still waiting for the god.
            if (!state.getValue(CRACKED)) {
                if (!level.isClientSide) {
                    player.displayClientMessage(Component.translatable(state.getValue(BLESSED)
                            ? "message.melrodex.kagami.not_hard"
                            : "message.melrodex.kagami.wait_for_god"), true);
                }
                return ItemInteractionResult.CONSUME;
            }
            if (!level.isClientSide) {
                // This runs only on the server, where the level is a ServerLevel, so the cast
                // holds.
                kagamiBiraki((ServerLevel) level, pos, state, player);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }

        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    private static Component countdown(final ServerLevel level) {
        // A negative count means the new year has already passed. For example, 0 gives
        // complete_today, 1 gives complete_tomorrow, and 5 gives complete_days with the number 5.
        final long days = NewYearManager.daysUntilNewYear(level);
        if (days < 0) {
            return Component.translatable("message.melrodex.kagami.complete");
        } else if (days == 0) {
            return Component.translatable("message.melrodex.kagami.complete_today");
        } else if (days == 1) {
            return Component.translatable("message.melrodex.kagami.complete_tomorrow");
        } else {
            return Component.translatable("message.melrodex.kagami.complete_days", days);
        }
    }

    /**
     * 鏡開き：加護つきなら縁起を載せた鏡餅のかけら、そうでなければ切り餅とみかんを落とし、
     * 三方だけの状態に戻す。
     */
    private static void kagamiBiraki(final ServerLevel level, final BlockPos pos, final BlockState state, final Player player) {
        final boolean blessed = state.getValue(BLESSED);
        final ItemStack drop;
        if (blessed) {
            // nextInt(3) gives 0..2, so 8 to 10 fragments drop. The stored aspects are copied from
            // the blessing recorded at this position, or left as an empty list if there is none.
            drop = new ItemStack(ModItems.KAGAMI_KAKERA.get(), 8 + level.random.nextInt(3));
            final NewYearData.HomeBlessing blessing = NewYearData.get(level).blessings().get(pos);
            final List<Engi> aspects = new ArrayList<>(blessing != null ? blessing.aspects() : List.of());
            drop.set(ModDataComponents.BLESSING.get(), List.copyOf(aspects));
        } else {
            drop = new ItemStack(ModItems.KIRI_MOCHI.get(), 4);
        }
        // The mikan is handed back in both cases. Only the mochi part changes with the blessing.
        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, drop);
        Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5, new ItemStack(ModItems.MIKAN.get()));

        // The stand goes back to stage 0, not to air, so the tray stays and can be filled again.
        // The shrine entry is dropped to match.
        level.setBlock(pos, state.setValue(STAGE, 0).setValue(BLESSED, false).setValue(CRACKED, false), Block.UPDATE_ALL);
        NewYearData.get(level).removeShrine(pos);
        level.playSound(null, pos, ModSounds.KAGAMI_CRACK.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        level.playSound(null, pos, ModSounds.USU_POUND_PERFECT.get(), SoundSource.BLOCKS, 0.8F, 0.8F);
        // The event id and the blessed flag go to clients, where triggerEvent picks the fragment
        // or kiri mochi particles and extra gold sparkles.
        level.blockEvent(pos, state.getBlock(), EVENT_BIRAKI, blessed ? 1 : 0);
        player.displayClientMessage(Component.translatable(blessed
                ? "message.melrodex.kagami.biraki_blessed"
                : "message.melrodex.kagami.biraki"), true);
        player.awardStat(Stats.ITEM_USED.get(ModItems.KINE.get()));
    }

    @Override
    protected boolean triggerEvent(final BlockState state, final Level level, final BlockPos pos, final int id, final int param) {
        // On the server, returning true for the two known ids makes vanilla broadcast the block
        // event to clients. Any other id is not sent.
        if (!level.isClientSide) {
            return id == EVENT_ARRIVE || id == EVENT_BIRAKI;
        }
        // Bottom center plus one, which is the top center of the block space.
        final Vec3 top = Vec3.atBottomCenterOf(pos).add(0, 1.0, 0);
        final RandomSource random = level.random;
        if (id == EVENT_ARRIVE) {
            // 金の粒を輪状に広げる
            for (int i = 0; i < 24; i++) {
                // 24 steps of 2π/24, that is 15 degrees each, giving an even outward ring with
                // horizontal speed 0.16.
                final double a = (i / 24.0) * Math.PI * 2;
                level.addParticle(ModParticles.GOLD_SPARKLE.get(), top.x, top.y - 0.2, top.z,
                        Math.cos(a) * 0.16, 0.02, Math.sin(a) * 0.16);
            }
            Fx.popText(top.add(0, 0.9, 0), "message.melrodex.toshigami.welcome", 0xFFE08A, 0x5A2A00, 1.0F);
        } else if (id == EVENT_BIRAKI) {
            // 餅のかけらと衝撃の輪、加護つきなら金の粒も
            final ItemStack chip = new ItemStack(param == 1 ? ModItems.KAGAMI_KAKERA.get() : ModItems.KIRI_MOCHI.get());
            for (int i = 0; i < 26; i++) {
                level.addParticle(new ItemParticleOption(ParticleTypes.ITEM, chip),
                        top.x, top.y - 0.3, top.z,
                        (random.nextDouble() - 0.5) * 0.35, 0.15 + random.nextDouble() * 0.2,
                        (random.nextDouble() - 0.5) * 0.35);
            }
            // The ring sits at the block's own height plus 0.45, not relative to top, so it stays
            // near the tray.
            level.addParticle(ModParticles.IMPACT_RING.get(), top.x, pos.getY() + 0.45, top.z, 0, 0, 0);
            if (param == 1) {
                for (int i = 0; i < 20; i++) {
                    level.addParticle(ModParticles.GOLD_SPARKLE.get(), top.x, top.y - 0.3, top.z,
                            (random.nextDouble() - 0.5) * 0.2, 0.05 + random.nextDouble() * 0.12, (random.nextDouble() - 0.5) * 0.2);
                }
            }
            Fx.popText(top.add(0, 0.6, 0), "message.melrodex.kagami.paka", 0xFFFFFF, 0x6A3A10, 1.1F);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos,
                                               final Player player, final BlockHitResult hit) {
        final int stage = state.getValue(STAGE);
        // スニーク使用：最上段を取り外す（段階3ならみかん）
        if (player.isSecondaryUseActive() && stage != 0) {
            // A blessed finished stand cannot be taken apart this way. Only the hint is shown, and
            // success is still returned, so nothing else handles the click.
            if (stage == 3 && state.getValue(BLESSED)) {
                if (!level.isClientSide) {
                    player.displayClientMessage(Component.translatable("message.melrodex.kagami.hint_blessed"), true);
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            if (!level.isClientSide) {
                // The returned items match the cost of the layer removed. Stage 1 gives 2 mochi,
                // stage 2 gives 1 mochi and stage 3 gives the mikan.
                final ItemStack back = stage == 3
                        ? new ItemStack(ModItems.MIKAN.get())
                        : new ItemStack(ModItems.TSUKITATE_MOCHI.get(), stage == 1 ? 2 : 1);
                // If the inventory is full, the item drops at the player instead of being lost.
                if (!player.getInventory().add(back)) {
                    player.drop(back, false);
                }
                // 段を下げると加護とひびも消える
                level.setBlock(pos, state.setValue(STAGE, stage - 1).setValue(BLESSED, false).setValue(CRACKED, false),
                        Block.UPDATE_ALL);
                // Only leaving stage 3 can unregister a shrine, because lower stages are never
                // registered.
                if (stage == 3 && level instanceof final ServerLevel server) {
                    NewYearData.get(server).removeShrine(pos);
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // 現在の段階に応じたヒントを表示
        if (level instanceof final ServerLevel server) {
            // The default branch covers stage 3. Cracked takes priority over blessed, and an
            // unmarked stand shows the days left.
            final Component message = switch (stage) {
                case 0 -> Component.translatable("message.melrodex.kagami.hint0");
                case 1 -> Component.translatable("message.melrodex.kagami.hint1");
                case 2 -> Component.translatable("message.melrodex.kagami.hint2");
                default -> state.getValue(CRACKED)
                        ? Component.translatable("message.melrodex.kagami.hint_cracked")
                        : state.getValue(BLESSED)
                                ? Component.translatable("message.melrodex.kagami.hint_blessed")
                                : countdown(server);
            };
            player.displayClientMessage(message, true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(final BlockState state, final Level level, final BlockPos pos, final BlockState newState, final boolean movedByPiston) {
        // Contents drop only when the block itself is replaced. Stage changes within this block do
        // not count, which keeps the setBlock calls above from dropping items.
        if (!state.is(newState.getBlock())) {
            final int stage = state.getValue(STAGE);
            // This equals the mochi already stacked. Stage 1 holds 2; stages 2 and 3 hold 2 + 1 =
            // 3.
            final int mochi = stage >= 2 ? 3 : (stage == 1 ? 2 : 0);
            if (mochi > 0) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
                        new ItemStack(ModItems.TSUKITATE_MOCHI.get(), mochi));
            }
            if (stage == 3) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
                        new ItemStack(ModItems.MIKAN.get()));
            }
            if (level instanceof final ServerLevel server) {
                // Called on every removal, whatever the stage. Stages below 3 were never
                // registered, so there is nothing to remove for them.
                NewYearData.get(server).removeShrine(pos);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public void animateTick(final BlockState state, final Level level, final BlockPos pos, final RandomSource random) {
        // On average, every third client animation tick on a blessed stand adds one sparkle. It
        // appears at a random point on a ring of radius 0.4, at a height between 0.6 and 1.2,
        // drifting slowly upward.
        if (state.getValue(BLESSED) && random.nextInt(3) == 0) {
            final double a = random.nextDouble() * Math.PI * 2;
            level.addParticle(ModParticles.GOLD_SPARKLE.get(), pos.getX() + 0.5 + Math.cos(a) * 0.4,
                    pos.getY() + 0.6 + random.nextDouble() * 0.6, pos.getZ() + 0.5 + Math.sin(a) * 0.4,
                    0, 0.015, 0);
        }
    }

    @Override
    public ItemStack getCloneItemStack(final LevelReader level, final BlockPos pos, final BlockState state) {
        // Pick-block gives the sanbo item whatever the stage, since that is the base the stand is
        // built on.
        return new ItemStack(ModItems.SANBO.get());
    }
}
