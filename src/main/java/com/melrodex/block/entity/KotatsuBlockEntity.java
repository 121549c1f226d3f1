/*
 * Keeps a kotatsu's mikan count between 0 and MAX_MIKAN, plus a sleeper UUID and one cat UUID per
 * side that live only in memory. A static per-level registry records the positions of server-side
 * instances as they load and unload, so loaded(level) can answer without scanning chunks. addMikan
 * and takeMikan change the count one at a time and then call sync, which marks the entity dirty
 * and pushes a block update so clients receive the new count through getUpdateTag. dropMikan
 * spills the whole count into the world and resets it without syncing.
 */
package com.melrodex.block.entity;

import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModItems;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Per-kotatsu state: the mikan on top, the player sleeping under it, and the
 * cat on each side. Only the mikan count is saved and synced to clients.
 */
public class KotatsuBlockEntity extends BlockEntity {

    /**
     * Cap on stored mikan: addMikan refuses past it, and loadAdditional clamps saved values, so a
     * saved 12 loads as 8.
     */
    public static final int MAX_MIKAN = 8;

    /**
     * Weak keys let a level's entry be collected once the level itself is gone; only server-side
     * loads add to it.
     */
    private static final Map<Level, Set<BlockPos>> LOADED = new WeakHashMap<>();

    private int mikan;
    @Nullable
    private UUID sleeper;
    private final Map<Direction, UUID> cats = new EnumMap<>(Direction.class);

    public KotatsuBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.KOTATSU.get(), pos, state);
    }

    /** The positions of kotatsu block entities currently loaded on this server level. */
    public static Set<BlockPos> loaded(Level level) {
        // Hands back the live set, which changes as kotatsu load and unload; with no entry for the
        // level the caller gets an immutable empty set instead.
        Set<BlockPos> set = LOADED.get(level);
        return set == null ? Collections.emptySet() : set;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) {
            // The position is stored as an immutable copy so the set key can't shift under a
            // mutable BlockPos.
            LOADED.computeIfAbsent(level, l -> new HashSet<>()).add(worldPosition.immutable());
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null && !level.isClientSide) {
            Set<BlockPos> set = LOADED.get(level);
            // No set exists for a level where no kotatsu has loaded on the server, hence the null
            // check.
            if (set != null) set.remove(worldPosition);
        }
    }

    public int mikan() {
        return mikan;
    }

    public void addMikan(Player player, ItemStack stack) {
        // When full or not yet in a level nothing happens: the stack keeps its item and no sound
        // plays, so at 8 a ninth mikan stays in hand.
        if (mikan >= MAX_MIKAN || level == null) return;
        mikan++;
        // One item is taken from the held stack only after the count is known to have room.
        stack.consume(1, player);
        level.playSound(null, worldPosition, SoundEvents.AZALEA_LEAVES_PLACE,
                SoundSource.BLOCKS, 0.8f, 1.3f);
        sync();
    }

    public ItemStack takeMikan() {
        // An empty stack signals that there was nothing to take.
        if (mikan <= 0 || level == null) return ItemStack.EMPTY;
        mikan--;
        level.playSound(null, worldPosition, SoundEvents.AZALEA_LEAVES_BREAK,
                SoundSource.BLOCKS, 0.6f, 1.4f);
        sync();
        // Each call yields a single mikan, matching the one removed from the count.
        return new ItemStack(ModItems.MIKAN.get());
    }

    public void dropMikan() {
        if (level == null || mikan <= 0) return;
        // The whole count leaves as one stack at the block's centre near its top, e.g. 5 mikan
        // drop as a stack of 5.
        Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.9,
                worldPosition.getZ() + 0.5, new ItemStack(ModItems.MIKAN.get(), mikan));
        // Reset after dropping so a second call drops nothing.
        mikan = 0;
    }

    @Nullable
    public UUID sleeper() {
        return sleeper;
    }

    public void setSleeper(@Nullable UUID sleeper) {
        this.sleeper = sleeper;
    }

    @Nullable
    public UUID cat(Direction side) {
        return cats.get(side);
    }

    public Map<Direction, UUID> cats() {
        return cats;
    }

    /**
     * sendBlockUpdated with an unchanged state still makes the server send this entity's update
     * packet, which carries the new mikan count.
     */
    private void sync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Mikan", mikan);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clamped so edited or oversized saves can't exceed the cap.
        mikan = Math.min(MAX_MIKAN, tag.getInt("Mikan"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Adding Mikan here is what delivers the count to clients, both on chunk load and after
        // each sync.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putInt("Mikan", mikan);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
