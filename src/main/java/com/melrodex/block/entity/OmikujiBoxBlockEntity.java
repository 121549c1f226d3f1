/*
 * Runs a timed fortune draw on the server. startDraw checks that no draw is in progress and the
 * player's daily limit, rolls a number, records the drawer, sets the SHAKING block state and plays
 * the shake sound. serverTick measures ticks since the draw started: at SHAKE it calls reveal
 * once, and at DONE it clears SHAKING. reveal finds the player by UUID, rolls a fortune weighted
 * by the player's luck, stamps it with the box's number, gives the slip and plays effects by rank.
 * The number is saved to disk; the number and start time both go to clients in the update tag.
 */
package com.melrodex.block.entity;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.block.OmikujiBoxBlock;
import com.melrodex.network.Net;
import com.melrodex.network.OmikujiPayload;
import com.melrodex.omikuji.Fortune;
import com.melrodex.omikuji.Omikuji;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The omikuji box: a draw shakes the box, then reveals a numbered fortune
 * slip to the drawing player, with sounds and particles by the fortune's rank.
 */
public class OmikujiBoxBlockEntity extends BlockEntity {

    /** Ticks after the draw starts when the slip is revealed. */
    public static final int SHAKE = 26;
    /** Ticks after the draw starts when the shaking ends and a new draw may start. */
    public static final int DONE = 62;

    /** Game time the current draw started; far in the past so the first draw isn't blocked. */
    private long startTime = -(1L << 62);
    /**
     * Rolled in startDraw as 1 to 100 and written onto the revealed slip in place of the rolled
     * fortune's own number.
     */
    private int number;
    /** The player awaiting the slip, cleared once it is revealed. */
    private java.util.UUID drawer;

    public OmikujiBoxBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OMIKUJI_BOX.get(), pos, state);
    }

    public long startTime() {
        return startTime;
    }

    public int number() {
        return number;
    }

    /** Rolls the omikuji number and starts the shake, once per day unless in creative. */
    public void startDraw(ServerPlayer player) {
        if (level == null) return;
        long now = level.getGameTime();
        // Refuses while a draw is running: with a start at 1000, a call at 1040 is refused (40 <
        // 62) and one at 1062 goes ahead.
        if (now - startTime < DONE) return;
        // Creative players skip the once-a-day limit.
        if (Omikuji.drewToday(player) && !player.getAbilities().instabuild) {
            player.displayClientMessage(Component.translatable("message.melrodex.omikuji.already"), true);
            return;
        }
        startTime = now;
        // nextInt(100) gives 0 to 99, so the number runs 1 to 100.
        number = 1 + level.random.nextInt(100);
        drawer = player.getUUID();
        // UPDATE_ALL pushes the shaking state to clients; serverTick turns it off again at DONE.
        level.setBlock(worldPosition, getBlockState().setValue(OmikujiBoxBlock.SHAKING, true), Block.UPDATE_ALL);
        level.playSound(null, worldPosition, ModSounds.OMIKUJI_SHAKE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        sync();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, OmikujiBoxBlockEntity box) {
        // Example: started at 1000, a tick at 1026 has age 26 and reveals, and the tick at 1062
        // stops the shaking.
        long age = level.getGameTime() - box.startTime;
        // drawer is cleared inside reveal, so this fires only once per draw even though later
        // ticks also pass the SHAKE check.
        if (box.drawer != null && age >= SHAKE) {
            box.reveal((ServerLevel) level);
        }
        if (state.getValue(OmikujiBoxBlock.SHAKING) && age >= DONE) {
            level.setBlock(pos, state.setValue(OmikujiBoxBlock.SHAKING, false), Block.UPDATE_ALL);
        }
    }

    private void reveal(ServerLevel level) {
        // The lookup returns null when the drawer is no longer online.
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(drawer);
        // Cleared before the null check, so a departed drawer doesn't keep triggering reveal on
        // every later tick.
        drawer = null;
        if (player == null) return;

        Fortune rolled = Fortune.draw(level.random, player.getLuck());
        // Rank, readings and lucky come from the luck-weighted roll; only the number is replaced
        // with the box's own.
        Fortune fortune = new Fortune(number, rolled.rank(), rolled.readings(), rolled.lucky());

        ItemStack slip = new ItemStack(ModItems.OMIKUJI.get());
        slip.set(ModDataComponents.FORTUNE.get(), fortune);
        Omikuji.receive(player, fortune);
        // Copies go into the inventory, or onto the ground when it is full, while the original
        // slip is sent to the player's client in the payload.
        if (!player.getInventory().add(slip.copy())) {
            player.drop(slip.copy(), false);
        }
        Net.toPlayer(player, new OmikujiPayload(slip));

        double cx = worldPosition.getX() + 0.5;
        double cy = worldPosition.getY() + 1.1;
        double cz = worldPosition.getZ() + 0.5;
        level.playSound(null, worldPosition, ModSounds.OMIKUJI_DRAW.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        // Rank 0 is the best fortune (daikichi).
        if (fortune.rank() == 0) {
            ModAdvancements.grant(player, "daikichi");
            level.playSound(null, worldPosition, ModSounds.OMIKUJI_DAIKICHI.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            level.sendParticles(ModParticles.GOLD_SPARKLE.get(), cx, cy, cz, 40, 0.35, 0.3, 0.35, 0.12);
            level.sendParticles(ModParticles.UME_PETAL.get(), cx, cy + 1.0, cz, 20, 0.8, 0.4, 0.8, 0.02);
        } else if (fortune.isCurse()) {
            // Curse fortunes get their own sound and a small puff of smoke instead of sparkles.
            level.playSound(null, worldPosition, ModSounds.OMIKUJI_KYO.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            level.sendParticles(ParticleTypes.SMOKE, cx, cy, cz, 12, 0.2, 0.2, 0.2, 0.01);
        } else {
            // Every other rank gets a lighter sparkle: 10 particles against the best rank's 40.
            level.sendParticles(ModParticles.GOLD_SPARKLE.get(), cx, cy, cz, 10, 0.25, 0.2, 0.25, 0.05);
        }
        sync();
    }

    private void sync() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the number is written to disk; the drawer and start time are not.
        tag.putInt("Number", number);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        number = tag.getInt("Number");
        // Start is read only when present; this tag writes none, so after a disk load startTime
        // keeps its far-past default, while client update tags from getUpdateTag carry it.
        if (tag.contains("Start")) startTime = tag.getLong("Start");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putInt("Number", number);
        // Start is sent so client code reading startTime() can time the shake from the same game
        // tick as the server.
        tag.putLong("Start", startTime);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
