/*
 * Runs a four-cell grill that cooks one item per cell while its block state is lit. Mochi follows
 * its own timeline, puffing, bursting and charring at fixed tick counts, and what take returns
 * depends on when it was pulled. Any other item uses the matching campfire recipe at half its
 * cooking time. place and take edit the per-cell arrays items, cook and total, and serverTick
 * advances each cooking cell by one tick, syncing on milestones or every 40 ticks. Clients
 * interpolate progress from the last synced value and play burst and perfect effects from block
 * events whose param is the cell index.
 */
package com.melrodex.block.entity;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.fx.Fx;
import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

public class ShichirinBlockEntity extends BlockEntity {

    public static final int SLOTS = 4;

    /** Mochi grilling milestones, in ticks on the grill. */
    public static final int BROWN_START = 70;
    public static final int PUFF_START = 120;
    public static final int PUFF_PEAK = 200;
    public static final int BURST = 270;
    /** Mochi pulled at or after CHAR comes out burnt. */
    public static final int CHAR = 480;
    public static final int CHAR_END = 540;

    public static final int EVENT_BURST = 1;
    public static final int EVENT_PERFECT = 2;

    /**
     * Parallel per-cell arrays: the item, the ticks cooked so far, and the tick target. total is
     * CHAR_END for mochi, half the recipe time for other items, and 0 when no recipe matched.
     */
    private final ItemStack[] items = new ItemStack[SLOTS];
    private final int[] cook = new int[SLOTS];
    private final int[] total = new int[SLOTS];
    /**
     * Client game time of each cell's last burst event.
     */
    public final long[] clientBurstTime = new long[SLOTS];
    /**
     * Client game time when the last sync was loaded, the base for cookProgress interpolation.
     */
    private long clientSyncTime;

    public ShichirinBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SHICHIRIN.get(), pos, state);
        for (int i = 0; i < SLOTS; ++i) {
            items[i] = ItemStack.EMPTY;
            clientBurstTime[i] = -1000L;
        }
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public boolean isLit() {
        return getBlockState().getValue(BlockStateProperties.LIT);
    }

    public static boolean isMochi(ItemStack stack) {
        return stack.is(ModItems.KIRI_MOCHI.get()) || stack.is(ModItems.KAGAMI_KAKERA.get());
    }

    /** Cook progress in ticks, interpolated since the last sync on the client. */
    public float cookProgress(int slot, float partialTick) {
        float base = cook[slot];
        if (level != null && level.isClientSide && isLit() && !items[slot].isEmpty() && isCooking(slot)) {
            // Adds the ticks since the last sync plus the partial tick, because the server sends
            // cook values only at milestones or every 40 ticks; e.g. cook 100 synced at time 5000
            // and read at 5010 with partialTick 0.5 gives 110.5. The result is not clamped to
            // total.
            base += (level.getGameTime() - clientSyncTime) + partialTick;
        }
        return base;
    }

    private boolean isCooking(int slot) {
        if (items[slot].isEmpty()) {
            return false;
        }
        if (isMochi(items[slot])) {
            // Mochi keeps counting through done and charred until CHAR_END, so it can burn; other
            // items stop at their target, and a total of 0 never cooks.
            return cook[slot] < CHAR_END;
        }
        return total[slot] > 0 && cook[slot] < total[slot];
    }

    /** Which of the 4 grill cells a click at block-local (x, z) refers to: index = z*2 + x. */
    public static int slotAt(double x, double z) {
        // x and z run 0 to 1 within the block; e.g. (0.7, 0.2) gives column 1, row 0, so slot 1.
        int sx = x < 0.5D ? 0 : 1;
        int sz = z < 0.5D ? 0 : 1;
        return sz * 2 + sx;
    }

    /** Offset of grill cell {@code slot} from the block center. */
    public static Vec3 slotOffset(int slot) {
        // Inverse of slotAt: even slots sit on the negative x side, and slots 0 and 1 on the
        // negative z side; e.g. slot 3 gives (0.165, 0, 0.165).
        double x = slot % 2 == 0 ? -0.165D : 0.165D;
        double z = slot / 2 == 0 ? -0.165D : 0.165D;
        return new Vec3(x, 0D, z);
    }

    public Optional<RecipeHolder<CampfireCookingRecipe>> recipeFor(ItemStack stack) {
        if (level == null) {
            return Optional.empty();
        }
        // Finds a campfire cooking recipe that matches the single item.
        return level.getRecipeManager()
                .getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(stack), level);
    }

    public boolean canGrill(ItemStack stack) {
        return isMochi(stack) || recipeFor(stack).isPresent();
    }

    /** Places one item from the player's hand onto the preferred (clicked) slot, or the first empty one. */
    public boolean place(Player player, ItemStack stack, int preferred) {
        // preferred must be 0 to 3, the range slotAt returns. If that cell is taken, the loop
        // stops at the lowest empty cell, and a full grill rejects the item.
        int slot = items[preferred].isEmpty() ? preferred : -1;
        for (int i = 0; slot < 0 && i < SLOTS; ++i) {
            if (items[i].isEmpty()) {
                slot = i;
            }
        }
        if (slot < 0) {
            return false;
        }
        items[slot] = stack.copyWithCount(1);
        cook[slot] = 0;
        // Non-mochi targets are half the campfire time with a 20-tick floor; e.g. 600 ticks
        // becomes 300, and 30 becomes 20.
        total[slot] = isMochi(stack)
                ? CHAR_END
                : recipeFor(stack).map(r -> Math.max(20, r.value().getCookingTime() / 2)).orElse(0);
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        level.playSound(null, worldPosition, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS, 0.6F, 1.4F);
        markUpdated();
        return true;
    }

    /** Takes one cooked item from the preferred (clicked) slot, or the first occupied one. */
    public boolean take(Player player, int preferred) {
        // Same choice as place, but looks for an occupied cell.
        int slot = !items[preferred].isEmpty() ? preferred : -1;
        for (int i = 0; slot < 0 && i < SLOTS; ++i) {
            if (!items[i].isEmpty()) {
                slot = i;
            }
        }
        if (slot < 0) {
            return false;
        }
        ItemStack stack = items[slot];
        ItemStack result;
        boolean perfect = false;

        if (isMochi(stack)) {
            int c = cook[slot];
            boolean kagami = stack.is(ModItems.KAGAMI_KAKERA.get());
            // Mochi outcomes by cook ticks: under 100 gives the raw item back, 480 or more gives
            // burnt mochi, and anything between gives grilled mochi. A kagami piece keeps its
            // blessing component.
            if (c < 100) {
                result = stack.copyWithCount(1); // still raw dough: gives the mochi back
            } else if (c >= CHAR) {
                result = new ItemStack(ModItems.KOGE_MOCHI.get());
            } else {
                if (kagami) {
                    result = new ItemStack(ModItems.YAKI_KAGAMI_MOCHI.get());
                    List<Engi> blessing = stack.get(ModDataComponents.BLESSING.get());
                    if (blessing != null) {
                        result.set(ModDataComponents.BLESSING.get(), blessing);
                    }
                } else {
                    result = new ItemStack(ModItems.YAKI_MOCHI.get());
                }
                // With PUFF_PEAK 200 and BURST 270, the perfect window is ticks 188 through 269.
                perfect = c >= PUFF_PEAK - 12 && c < BURST; // pulled around the puff peak, before it bursts
            }
        } else if (total[slot] > 0 && cook[slot] >= total[slot]) {
            // Finished non-mochi gives the recipe result; if the recipe no longer matches, the
            // item itself comes back.
            result = recipeFor(stack)
                    .map(r -> r.value().getResultItem(level.registryAccess()).copy())
                    .orElse(stack.copy());
        } else {
            result = stack.copy(); // undercooked: just get it back
        }

        // A perfect pull grants the advancement, has a 35% chance of one extra item, and awards 3
        // experience above the grill on the server. It also sends the cell index with
        // EVENT_PERFECT for the client effects.
        if (perfect) {
            ModAdvancements.grant(player, "puku");
            if (level.random.nextFloat() < 0.35F) {
                result.grow(1);
            }
            if (level instanceof ServerLevel server) {
                ExperienceOrb.award(server, Vec3.atCenterOf(worldPosition).add(0D, 0.6D, 0D), 3);
            }
            level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_PERFECT, slot);
        }
        // Whatever the inventory doesn't take is dropped at the player, and then the cell is
        // cleared.
        if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }
        items[slot] = ItemStack.EMPTY;
        cook[slot] = 0;
        total[slot] = 0;
        level.playSound(null, worldPosition, perfect ? ModSounds.MOCHI_STRETCH.get() : SoundEvents.ITEM_PICKUP,
                SoundSource.BLOCKS, 0.6F, perfect ? 1.25F : 1.0F);
        markUpdated();
        return true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ShichirinBlockEntity grill) {
        // An unlit grill freezes all progress.
        if (!state.getValue(BlockStateProperties.LIT)) {
            return;
        }
        boolean changed = false;
        for (int i = 0; i < SLOTS; ++i) {
            ItemStack stack = grill.items[i];
            if (stack.isEmpty() || !grill.isCooking(i)) {
                continue;
            }
            grill.cook[i]++;
            if (isMochi(stack)) {
                // Milestones compare with ==, and cook rises by exactly one per tick, so each
                // milestone fires once per item.
                if (grill.cook[i] == BURST) {
                    level.blockEvent(pos, state.getBlock(), EVENT_BURST, i);
                    level.playSound(null, pos, ModSounds.MOCHI_POP.get(), SoundSource.BLOCKS,
                            0.9F, 0.9F + level.random.nextFloat() * 0.2F);
                    changed = true;
                } else if (grill.cook[i] == PUFF_START) {
                    level.playSound(null, pos, ModSounds.MOCHI_PUFF.get(), SoundSource.BLOCKS, 0.7F, 1.0F);
                } else if (grill.cook[i] == CHAR) {
                    changed = true; // sync the charred state
                }
            } else if (grill.cook[i] >= grill.total[i]) {
                changed = true;
                level.playSound(null, pos, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS, 0.8F, 1.2F);
            }
        }
        // Besides milestones, syncs every 40 game ticks so that client interpolation gets
        // corrected.
        if (changed || level.getGameTime() % 40 == 0) {
            grill.markUpdated();
        }
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        // Only client events with a cell index of 0 to 3 run effects; at is 0.72 above the bottom
        // center of that cell.
        if (level != null && level.isClientSide && param >= 0 && param < SLOTS) {
            Vec3 at = Vec3.atBottomCenterOf(worldPosition).add(slotOffset(param)).add(0D, 0.72D, 0D);
            if (id == EVENT_BURST) {
                clientBurstTime[param] = level.getGameTime();
                for (int i = 0; i < 8; ++i) {
                    level.addParticle(ModParticles.MOCHI_BIT.get(),
                            at.x, at.y + 0.1D, at.z,
                            (level.random.nextDouble() - 0.5D) * 0.15D,
                            0.12D + level.random.nextDouble() * 0.1D,
                            (level.random.nextDouble() - 0.5D) * 0.15D);
                }
                level.addParticle(ModParticles.STEAM_PUFF.get(),
                        at.x, at.y + 0.1D, at.z, 0D, 0.06D, 0D);
                Fx.popText(at.add(0D, 0.35D, 0D), "mochitsuki.melrodex.sfx.pan", 0xFFF2E0,
                        0x7A3A10, 0.7F);
            } else if (id == EVENT_PERFECT) {
                for (int i = 0; i < 12; ++i) {
                    // Twelve sparkles spaced 30 degrees apart, moving outward.
                    double a = (i / 12D) * 2D * Math.PI;
                    level.addParticle(ModParticles.GOLD_SPARKLE.get(),
                            at.x, at.y + 0.1D, at.z,
                            Math.cos(a) * 0.06D, 0.06D, Math.sin(a) * 0.06D);
                }
                Fx.popText(at.add(0D, 0.35D, 0D), "mochitsuki.melrodex.sfx.pukkura", 0xFFD54A,
                        0x5A3A00, 0.75F);
            }
            return true;
        }
        return id == EVENT_BURST || id == EVENT_PERFECT;
    }

    private void markUpdated() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    public void dropContents() {
        if (level == null) {
            return;
        }
        // Drops each occupied cell's item 0.7 above the block center and empties that cell.
        for (int i = 0; i < SLOTS; ++i) {
            if (!items[i].isEmpty()) {
                Containers.dropItemStack(level, worldPosition.getX() + 0.5D,
                        worldPosition.getY() + 0.7D, worldPosition.getZ() + 0.5D, items[i]);
                items[i] = ItemStack.EMPTY;
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Every cell is cleared first because saves list only occupied cells, so any cell missing
        // from the tag has to end up empty.
        ListTag list = tag.getList("Grill", Tag.TAG_COMPOUND);
        for (int i = 0; i < SLOTS; ++i) {
            items[i] = ItemStack.EMPTY;
            cook[i] = 0;
            total[i] = 0;
        }
        for (int i = 0; i < list.size(); ++i) {
            CompoundTag e = list.getCompound(i);
            int slot = e.getByte("Slot");
            // Entries with a slot index outside 0 to 3 are ignored.
            if (slot >= 0 && slot < SLOTS) {
                items[slot] = ItemStack.parseOptional(registries, e.getCompound("Item"));
                cook[slot] = e.getInt("Cook");
                total[slot] = e.getInt("Total");
            }
        }
        // On the client, this load is the sync point that cookProgress counts from.
        if (level != null && level.isClientSide) {
            clientSyncTime = level.getGameTime();
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ListTag list = new ListTag();
        // Writes only occupied cells, each with its byte index, item, cook and total.
        for (int i = 0; i < SLOTS; ++i) {
            if (!items[i].isEmpty()) {
                CompoundTag e = new CompoundTag();
                e.putByte("Slot", (byte) i);
                e.put("Item", items[i].save(registries));
                e.putInt("Cook", cook[i]);
                e.putInt("Total", total[i]);
                list.add(e);
            }
        }
        tag.put("Grill", list);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The sync packet carries the full grill state.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
