/*
 * Keeps a placed daruma's wish and turns server-side rocks and eye paints into block events that
 * drive client-only animation. rock() rate-limits pushes, packs the push direction into a 0..255
 * yaw and the strength into the event id offset, then broadcasts. On the client, triggerEvent
 * records the start tick, yaw and amplitude, and clientTick uses rockAngle to play a sound each
 * time the decaying sway changes sign. The wish is stored in NBT under "Wish", in the item
 * component when the block is placed or broken, and in the update tag that keeps clients in sync.
 */
package com.melrodex.daruma;

import com.melrodex.network.PopPayload;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Per-placed-daruma state.
 *
 * <p>The wish is saved to NBT and carried as the {@link ModDataComponents#DARUMA_WISH} item
 * component. The rocking and painting animation state is transient and driven by block events
 * broadcast to clients.</p>
 */
public class WishDarumaBlockEntity extends BlockEntity {

    /** blockEvent id: eye painted. Param = painted eye count (1 one eye, 2 both = kaigen). */
    public static final int EVENT_PAINT = 2;
    /** blockEvent ids {@code EVENT_ROCK + 1..EVENT_ROCK + 15}: rock impulse, id offset = strength, param = yaw 0..255. */
    public static final int EVENT_ROCK = 16;
    /** Wobble period in ticks. */
    public static final float ROCK_PERIOD = 13f;
    /** Duration in ticks of the eye-painting animation. */
    public static final int PAINT_TICKS = 14;

    /**
     * Null means no wish has been made; change it through setWish so that clients are updated.
     */
    @Nullable
    private DarumaWish wish;

    /** Server-side last-rock timestamp for cooldown + "rocked a lot" trigger. */
    private long lastRock = Long.MIN_VALUE / 2;
    /**
     * Counts rocks that are each fewer than 50 ticks apart, and is set back to 0 after the eighth
     * one fires the pop.
     */
    private int rocks;

    // ---- client-side animation state (never saved) ----
    public long rockStart = Long.MIN_VALUE / 2;
    /**
     * Degrees, decoded from the 0..255 event param.
     */
    public float rockYaw;
    /**
     * Ranges from 1/15 to 1 and comes from the event id offset.
     */
    public float rockAmp;
    /**
     * Starting at half of Long.MIN_VALUE means game time minus this start is huge but cannot
     * overflow, so no animation is active at first; rockStart and lastRock use the same value.
     */
    public long paintStart = Long.MIN_VALUE / 2;
    /**
     * Holds 1 or 2 after clamping in triggerEvent.
     */
    public int paintEye;
    /** Last computed sway angle — for zero-crossing (koron) sound detection. */
    private float lastAngle;

    public WishDarumaBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WISH_DARUMA.get(), pos, state);
    }

    @Nullable
    public DarumaWish wish() {
        return this.wish;
    }

    public void setWish(@Nullable DarumaWish wish) {
        this.wish = wish;
        setChanged();
        // Sends the new wish to clients through getUpdateTag, and is skipped before the entity is
        // in a level.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    // ------------------------------------------------------------------- rocking (server)

    public void rock(double dx, double dz, float strength, @Nullable Player by) {
        if (!(level instanceof ServerLevel server)) return;
        long now = server.getGameTime();
        // A rejected rock leaves lastRock unchanged, so spamming pushes does not extend the
        // cooldown.
        if (now - lastRock < 4) return; // 5 Hz per-daruma tick limit
        // A zero-length push gives atan2 no direction, so it is ignored.
        if (dx * dx + dz * dz < 1.0e-6) return;
        // For example, rocks at ticks 0, 10 and 20 count 1, 2 and 3, while a rock at tick 80 after
        // one at 20 restarts at 1.
        rocks = (now - lastRock < 50) ? rocks + 1 : 1; // reset count after 2.5s of stillness
        lastRock = now;
        // Maps atan2's -π..π to a byte: dx=1, dz=0 gives π/2, which becomes 64, and dx=-1, dz=0
        // gives -64, which the & 0xFF turns into 192.
        int yaw = Math.round((float) (Math.atan2(dx, dz) / (Math.PI * 2) * 256)) & 0xFF;
        // Strength 0.5 becomes 7.5, which rounds to 8, and strength 0 is clamped up to 1, so the
        // id always lands in the 17..31 range that triggerEvent accepts.
        int amp = Mth.clamp(Math.round(strength * 15), 1, 15);
        server.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_ROCK + amp, yaw);
        server.playSound(null, worldPosition, ModSounds.DARUMA_PON.get(), SoundSource.BLOCKS,
                0.8f, 0.8f + strength * 0.3f);

        // This needs eight rocks in a row, each at least 4 and fewer than 50 ticks after the one
        // before.
        if (rocks == 8) {
            // Eighth quick rock in a row: celebratory pop and sparkles.
            Vec3 at = Vec3.atBottomCenterOf(worldPosition).add(0, 1.2, 0);
            PopPayload.send(server, at, "message.melrodex.daruma.pop_yaoki", 0xFFD54A, 0.9f);
            server.sendParticles(ModParticles.GOLD_SPARKLE.get(), at.x, at.y - 0.4, at.z,
                    12, 0.3, 0.3, 0.3, 0.02);
            rocks = 0;
        }
    }

    public void paint(int eye) {
        // Param eye is the painted-eye count that triggerEvent clamps to 1..2.
        if (level != null) level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_PAINT, eye);
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        // Ids 17..31 are rocks, and 16 itself is not one.
        boolean rock = id > EVENT_ROCK && id <= EVENT_ROCK + 15;
        if (rock || id == EVENT_PAINT) {
            // Both sides return true for these ids, but only the client stores animation state.
            if (level != null && level.isClientSide) {
                if (rock) {
                    rockStart = level.getGameTime();
                    // For example, param 64 gives 90 degrees.
                    rockYaw = (param & 0xFF) * 360f / 256f;
                    rockAmp = (id - EVENT_ROCK) / 15f;
                    // Clearing lastAngle stops the first step of the new sway from counting as a
                    // sign flip against the old one.
                    lastAngle = 0f;
                } else {
                    paintStart = level.getGameTime();
                    paintEye = Mth.clamp(param, 1, 2);
                }
            }
            return true;
        }
        return super.triggerEvent(id, param);
    }

    // ------------------------------------------------------------------- rocking (client)

    /** Sway angle at {@code t} ticks after the rock started: 13-tick period, exp decay. */
    public float rockAngle(float t) {
        // Beyond 90 ticks exp(-90/16) is about 0.004, so the sway is treated as finished, and
        // negative t means the rock has not started yet.
        if (t < 0 || t > 90) return 0;
        // The amplitude is scaled by 0.42 and falls by a factor of e every 16 ticks, with one full
        // swing every 13 ticks, so the sign flips about every 6.5 ticks.
        return rockAmp * 0.42f * (float) Math.exp(-t / 16f) * Mth.sin(t * Mth.TWO_PI / ROCK_PERIOD);
    }

    /** Client ticker: fires the "koron" on each sway sign flip + gold sparkle when both eyes are painted. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, WishDarumaBlockEntity daruma) {
        // While rockStart still holds its initial value, t is enormous and rockAngle returns 0.
        float t = level.getGameTime() - daruma.rockStart;
        float angle = daruma.rockAngle(t);
        // The lastAngle != 0 check skips the step right after a reset and the resting state.
        if (t > 1 && Math.signum(angle) != Math.signum(daruma.lastAngle) && daruma.lastAngle != 0f) {
            // Quieter as the wiggle dies out.
            float envelope = daruma.rockAmp * (float) Math.exp(-t / 16f);
            // At full amplitude the envelope drops below 0.08 at about t = 16·ln(12.5), roughly 40
            // ticks, and the sound stops there.
            if (envelope > 0.08f) {
                level.playLocalSound(pos.getX() + 0.5, pos.getY() + 0.1, pos.getZ() + 0.5,
                        ModSounds.DARUMA_KORON.get(), SoundSource.BLOCKS,
                        Math.min(0.7f, envelope), 0.95f + level.random.nextFloat() * 0.1f, false);
            }
        }
        daruma.lastAngle = angle;

        // Both eyes painted spawns a sparkle on about 1 tick in 14, somewhere on a circle of
        // radius 0.5 around the block centre.
        if (state.getValue(WishDarumaBlock.EYES) == 2 && level.random.nextInt(14) == 0) {
            double a = level.random.nextDouble() * Math.PI * 2;
            level.addParticle(ModParticles.GOLD_SPARKLE.get(),
                    pos.getX() + 0.5 + Math.sin(a) * 0.5, pos.getY() + 0.2 + level.random.nextDouble() * 0.8,
                    pos.getZ() + 0.5 + Math.cos(a) * 0.5, 0, 0.015, 0);
        }
    }

    // ------------------------------------------------------------------- serialization

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (wish != null) {
            // If encoding fails, the "Wish" key is left out.
            DarumaWish.CODEC.encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), wish)
                    .result()
                    .ifPresent(nbt -> tag.put("Wish", nbt));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key or a failed parse both leave the wish null.
        wish = tag.contains("Wish")
                ? DarumaWish.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag.get("Wish")).result().orElse(null)
                : null;
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        // This overwrites any wish loaded from NBT, and the wish becomes null when the stack has
        // no wish component.
        wish = input.get(ModDataComponents.DARUMA_WISH.get());
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        if (wish != null) builder.set(ModDataComponents.DARUMA_WISH.get(), wish);
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // The wish travels as the item component, so the duplicate NBT key is dropped from the
        // item's block-entity data.
        tag.remove("Wish");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Adds "Wish" to the sync tag so that clients can see it.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet's contents come from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
