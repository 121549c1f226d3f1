/*
 * Models a steamer that holds up to four raw rice items, steams them while heat is found below,
 * and turns the whole batch into steamed mochigome. Players load it through addRice and empty it
 * through takeSteamed. serverTick polls heat every ten ticks and advances one progress counter
 * shared by the whole batch. Each state change goes through markUpdated, which saves and sends the
 * four fields to clients through getUpdateTag. Block events let the client record timestamps and
 * spawn steam when the lid opens or a batch finishes.
 */
package com.melrodex.block.entity;

import com.melrodex.Config;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.registry.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vectorwing.farmersdelight.common.block.entity.HeatableBlockEntity;

public class SeiroBlockEntity extends BlockEntity implements HeatableBlockEntity {

    public static final int CAPACITY = 4;
    public static final int EVENT_OPEN = 1;
    public static final int EVENT_DONE = 2;

    /**
     * Counts of uncooked and finished items. These methods never leave both above zero: addRice
     * refuses while steamed is above zero, and a finished batch moves all of raw into steamed.
     */
    private int raw;
    private int steamed;
    /**
     * Ticks of steaming for the current batch, shared by all raw items.
     */
    private int progress;
    /**
     * The last result of computeHeated, cached and synced so clients can read it.
     */
    private boolean heated;

    /**
     * Client game times of the last open and done events; the -1000 start puts them well before
     * any real tick.
     */
    public long clientOpenTime = -1000L;
    public long clientDoneTime = -1000L;

    public SeiroBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SEIRO.get(), pos, state);
    }

    public int getRaw() {
        return raw;
    }

    public int getSteamed() {
        return steamed;
    }

    public boolean isHeatedCached() {
        return heated;
    }

    public float getProgressFraction() {
        // Zero when empty and clamped to 1; e.g. with a steam time of 200 and progress 50 this
        // gives 0.25.
        return raw == 0 ? 0F : Math.min(1F, progress / (float) steamTime());
    }

    public static int steamTime() {
        // Read from config on each call, so a changed value applies to batches already steaming.
        return Config.SEIRO_STEAM_TICKS.get();
    }

    public boolean isSteaming() {
        return heated && raw > 0;
    }

    public boolean computeHeated() {
        if (level == null) {
            return false;
        }
        // Direct heat source below.
        if (isHeated(level, worldPosition)) {
            return true;
        }
        // Otherwise take the heat of a heatable block entity directly below.
        BlockEntity below = level.getBlockEntity(worldPosition.below());
        // Falls back to the block entity below, asking it whether it is heated at its own
        // position.
        return below instanceof HeatableBlockEntity heatable && heatable.isHeated(level, worldPosition.below());
    }

    /** Adds one steamable rice item. Returns true if accepted. */
    public boolean addRice(Player player, ItemStack stack) {
        // Rejects while a finished batch waits to be taken, when four raw items are loaded, or
        // when the item lacks the steamable rice tag; nothing is consumed on rejection.
        if (steamed > 0 || raw >= CAPACITY || !stack.is(ModTags.Items.STEAMABLE_RICE)) {
            return false;
        }
        // With a steam time of 240 and progress 100, one more item leaves progress at 70; integer
        // division drops any remainder.
        raw++;
        // Adding rice sets the progress back by an eighth of the steam time.
        progress = Math.max(0, progress - steamTime() / 8);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        level.playSound(null, worldPosition, SoundEvents.BAMBOO_WOOD_PLACE, SoundSource.BLOCKS, 0.6F, 1.4F);
        markUpdated();
        return true;
    }

    /** Hands back steamed mochigome. */
    public boolean takeSteamed(Player player) {
        if (steamed <= 0) {
            return false;
        }
        // Hands out the whole steamed count as one stack; whatever the inventory doesn't take is
        // dropped at the player.
        ItemStack out = new ItemStack(ModItems.STEAMED_MOCHIGOME.get(), steamed);
        if (!player.getInventory().add(out)) {
            player.drop(out, false);
        }
        steamed = 0;
        level.playSound(null, worldPosition, ModSounds.SEIRO_OPEN.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        // Tells clients the lid opened, which runs the steam burst in triggerEvent.
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_OPEN, 0);
        markUpdated();
        return true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SeiroBlockEntity seiro) {
        // Heat is rechecked only every tenth game tick, so a change below can take up to nine more
        // ticks to start or stop steaming; clients are updated only when the cached value flips.
        if (level.getGameTime() % 10 == 0) {
            boolean nowHeated = seiro.computeHeated();
            if (nowHeated != seiro.heated) {
                seiro.heated = nowHeated;
                seiro.markUpdated();
            }
        }
        if (seiro.raw > 0 && seiro.heated) {
            seiro.progress++;
            // Plays a steam sound every 60 ticks of progress.
            if (seiro.progress % 60 == 0) {
                level.playSound(null, pos, ModSounds.SEIRO_STEAM.get(), SoundSource.BLOCKS,
                        0.5F, 0.9F + level.random.nextFloat() * 0.2F);
            }
            // The whole batch finishes together whatever its size, and progress resets for the
            // next load.
            if (seiro.progress >= steamTime()) {
                seiro.steamed += seiro.raw;
                seiro.raw = 0;
                seiro.progress = 0;
                level.playSound(null, pos, ModSounds.SEIRO_STEAM.get(), SoundSource.BLOCKS, 1.0F, 1.3F);
                level.blockEvent(pos, state.getBlock(), EVENT_DONE, 0);
                seiro.markUpdated();
            }
        }
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        // On the client, records the event time; an open also sends 18 steam puffs outward and
        // upward from random points on a ring of radius 0.25 around the block center.
        if (level != null && level.isClientSide) {
            if (id == EVENT_OPEN) {
                clientOpenTime = level.getGameTime();
                for (int i = 0; i < 18; ++i) {
                    double angle = level.random.nextDouble() * Math.PI * 2D;
                    double speed = 0.03D + level.random.nextDouble() * 0.05D;
                    level.addParticle(ModParticles.STEAM_PUFF.get(),
                            worldPosition.getX() + 0.5D + Math.cos(angle) * 0.25D,
                            worldPosition.getY() + 0.65D,
                            worldPosition.getZ() + 0.5D + Math.sin(angle) * 0.25D,
                            Math.cos(angle) * speed, 0.06D + level.random.nextDouble() * 0.06D,
                            Math.sin(angle) * speed);
                }
            } else if (id == EVENT_DONE) {
                clientDoneTime = level.getGameTime();
            }
            return true;
        }
        return id == EVENT_OPEN || id == EVENT_DONE;
    }

    /**
     * setChanged marks the entity for saving; sendBlockUpdated with UPDATE_CLIENTS has clients
     * receive the update packet below.
     */
    private void markUpdated() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        raw = tag.getInt("Raw");
        steamed = tag.getInt("Steamed");
        progress = tag.getInt("Progress");
        heated = tag.getBoolean("Heated");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Raw", raw);
        tag.putInt("Steamed", steamed);
        tag.putInt("Progress", progress);
        tag.putBoolean("Heated", heated);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Reuses the save format, so clients get raw, steamed, progress and heated.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
