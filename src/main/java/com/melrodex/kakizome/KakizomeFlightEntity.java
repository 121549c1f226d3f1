/*
 * Flies a burning calligraphy sheet that climbs, drifts and is then judged by how high it rose.
 * The server tick integrates velocity from heat, the per-flight lift factor, height above baseY
 * and burn progress, moves the entity directly and records the peak Y. Burn progress is read from
 * the synced START game time, so client particles and server physics agree on the same fraction.
 * When the burn reaches 1, finish credits a player, may award XP, plays effects and discards the
 * entity. setup must run before the entity ticks: with START left at 0 the burn clamps to 1 and
 * the entity finishes on its first server tick once the world clock passes BURN_TICKS.
 */
package com.melrodex.kakizome;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.kite.Wind;
import com.melrodex.network.PopPayload;
import com.melrodex.newyear.NewYearData;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A burning calligraphy sheet: rises on its own heat (more strongly when heated
 * harder) and drifts with the wind.
 *
 * <p>At the end of the burn it is judged: risen at least {@value #HIGH} blocks and
 * it ends with gold sparkles and a chime, and may raise the author's hand for XP;
 * otherwise the burner gets a quiet note.</p>
 */
public class KakizomeFlightEntity extends Entity {

    /** Ticks from alight to verdict. */
    public static final int BURN_TICKS = 90;
    /**
     * Minimum rise in blocks, peak Y minus baseY, for the high verdict; compared with >= so
     * exactly 10 counts.
     */
    public static final double HIGH = 10.0;

    /**
     * Synced so that sheet() returns the same stack on client and server.
     */
    private static final EntityDataAccessor<ItemStack> SHEET =
            SynchedEntityData.defineId(KakizomeFlightEntity.class, EntityDataSerializers.ITEM_STACK);
    /** {@code level().getGameTime()} at the moment alight — the burn reads off the clock. */
    private static final EntityDataAccessor<Long> START =
            SynchedEntityData.defineId(KakizomeFlightEntity.class, EntityDataSerializers.LONG);

    /**
     * Reference height for both the climb curve and the verdict.
     */
    private double baseY;
    /**
     * Peak Y reached so far; the verdict uses this rather than the final Y because the sheet sinks
     * near the end of the burn.
     */
    private double maxY;
    /**
     * Scales the per-tick climb and the launch speed; set only by setup.
     */
    private float heat = 1f;
    /**
     * Random per-flight multiplier on climb, fixed in setup.
     */
    private float lift = 1f;
    /**
     * Null until setBurner is called; finish then falls back to the nearest player.
     */
    private UUID burner;

    public KakizomeFlightEntity(EntityType<? extends KakizomeFlightEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Starts the flight from {@code baseY}; a first calligraphy lifts a little more. */
    void setup(ItemStack sheet, double baseY, float heat) {
        this.entityData.set(SHEET, sheet);
        this.entityData.set(START, this.level().getGameTime());
        this.baseY = baseY;
        this.maxY = baseY;
        this.heat = heat;
        Calligraphy c = sheet.get(ModDataComponents.CALLIGRAPHY.get());
        // Range 0.80 to 1.20, and 0.896 to 1.344 for a first calligraphy.
        this.lift = (0.80f + this.random.nextFloat() * 0.40f)
                * (c != null && c.first() ? 1.12f : 1f);
        // Launch speed: with heat 1 the vertical component is 0.38 to 0.46 blocks per tick, with a
        // small random sideways push.
        this.setDeltaMovement(
                (this.random.nextDouble() - 0.5) * 0.06, 0.18 + 0.20 * heat + this.random.nextDouble() * 0.08,
                (this.random.nextDouble() - 0.5) * 0.06);
    }

    public void setBurner(UUID burner) {
        this.burner = burner;
    }

    public ItemStack sheet() {
        return this.entityData.get(SHEET);
    }

    /**
     * Ticks elapsed since START plus the partial tick, as a fraction of BURN_TICKS; for example,
     * 45 ticks gives 0.5. Clamping keeps the value at 1 after the burn ends.
     */
    public float burn(float partialTick) {
        long started = this.entityData.get(START);
        float t = this.level().getGameTime() - started + partialTick;
        return Mth.clamp(t / (float) BURN_TICKS, 0f, 1f);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SHEET, ItemStack.EMPTY);
        builder.define(START, 0L);
    }

    @Override
    public void tick() {
        super.tick();
        float burn = burn(0f);
        if (this.level().isClientSide) {
            clientEffects(burn);
            return;
        }
        ServerLevel level = (ServerLevel) this.level();

        double h = this.getY() - this.baseY;
        // Climb weakens above 9 blocks and fades as the burn goes on. With heat 1, lift 1, h below
        // 9 and burn 0.5, climb is 0.028 × 0.7 = 0.0196 and fall is 0.003, so the net gain is
        // 0.0166.
        double climb = (h < 9.0 ? 0.028 : 0.012) * this.heat * this.lift;
        climb *= 1.0 - burn * 0.6;
        double fall = 0.012 * burn * burn;          // the sheet sinks once spent

        // Wind drifts it, more strongly once it has climbed.
        Vec3 wind = Wind.at(level, this.getY(), level.getSeed()).scale(h > 6.0 ? 0.6 : 0.2);
        Vec3 v = this.getDeltaMovement();
        // Phased by entity id so that sheets lit together do not sway in step; z gets half the
        // sway in the opposite sense.
        double bob = Math.sin(this.tickCount * 0.35 + this.getId()) * 0.012;
        // Horizontal speed decays by 0.88 and blends 12% toward the wind; vertical speed decays by
        // 0.94 before climb minus fall is added.
        v = new Vec3(v.x * 0.88 + wind.x * 0.12 + bob, v.y * 0.94 + (climb - fall),
                v.z * 0.88 + wind.z * 0.12 - bob * 0.5);
        this.setDeltaMovement(v);
        // Set directly because noPhysics is on, so the sheet passes through blocks.
        this.setPos(this.getX() + v.x, this.getY() + v.y, this.getZ() + v.z);
        this.maxY = Math.max(this.maxY, this.getY());

        if (this.tickCount % 10 == 0) {
            level.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.FIRE_AMBIENT, SoundSource.BLOCKS, 0.5f, 1.4f + this.random.nextFloat() * 0.3f);
        }
        // finish discards the entity, so the verdict runs only once per flight.
        if (burn >= 1f) finish(level);
    }

    /** The verdict. Credit goes to whoever set the fire, found by uuid; failing that,
     *  to the nearest player within 48 blocks. */
    private void finish(ServerLevel level) {
        double height = this.maxY - this.baseY;

        ServerPlayer player = null;
        // Returns null if the burner is offline; player can still be null after the fallback, and
        // then only the effects play.
        if (this.burner != null) player = level.getServer().getPlayerList().getPlayer(this.burner);
        if (player == null) {
            Player near = level.getNearestPlayer(this, 48);
            if (near instanceof ServerPlayer sp) player = sp;
        }

        Vec3 at = this.position();
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
                at.x, at.y, at.z, 6, 0.2, 0.2, 0.2, 0.01);

        if (height >= HIGH) {
            Calligraphy c = this.sheet().get(ModDataComponents.CALLIGRAPHY.get());
            // No reward for a sheet without a Calligraphy component, or when raiseHand returns
            // false for its author.
            boolean reward = c != null && NewYearData.get(level).raiseHand(c.author());
            if (reward) {
                // 10 XP plus 5 per block above HIGH, capped at 60 before doubling. A height of
                // 14.6 gives 10 + 23 = 33, or 66 for a first calligraphy, so the most possible is
                // 120.
                int xp = Math.min(60, 10 + (int) ((height - HIGH) * 5));
                if (c.first()) xp *= 2;
                ExperienceOrb.award(level, at, xp);
            }
            level.sendParticles(ModParticles.GOLD_SPARKLE.get(), at.x, at.y, at.z,
                    reward ? 30 : 10, 0.6, 0.6, 0.6, 0.1);
            level.playSound(null, at.x, at.y, at.z, ModSounds.TOSHIGAMI_CHIME.get(),
                    SoundSource.AMBIENT, 3f, 1.3f);
            PopPayload.send(level, at, "message.melrodex.kakizome.pop_high", 0xFFE08A, 1.2f);

            if (player != null) {
                player.sendSystemMessage(Component.translatable(
                        reward ? "message.melrodex.kakizome.flew_high"
                                : "message.melrodex.kakizome.flew_high_again",
                        Math.round(height)).withStyle(ChatFormatting.GOLD));
                ModAdvancements.grant(player, "te_ga_agaru");
            }
        } else if (player != null) {
            player.sendSystemMessage(Component.translatable(
                    "message.melrodex.kakizome.flew_low", Math.round(Math.max(0, height)))
                    .withStyle(ChatFormatting.GRAY));
        }
        this.discard();
    }

    /** Flames, embers and smoke at the burning edge, which climbs up the sheet as it burns. */
    private void clientEffects(float burn) {
        if (burn >= 1f) return; // the server has discarded us by now; this is a one-tick tail
        // Edge climbs from the entity's Y at burn 0 to 1.35 above it at burn 1; for example, burn
        // 0.5 puts it 0.675 up.
        double edge = this.getY() + 1.35 - 1.35 * (1f - burn);
        for (int i = 0; i < 2; i++) {
            this.level().addParticle(ParticleTypes.SMALL_FLAME,
                    this.getX() + (this.random.nextDouble() - 0.5) * 0.8, edge,
                    this.getZ() + (this.random.nextDouble() - 0.5) * 0.8,
                    0, 0.01, 0);
        }
        // Embers appear on about half of the ticks and smoke on about a quarter.
        if (this.random.nextInt(2) == 0) {
            this.level().addParticle(ModParticles.HINOKO.get(),
                    this.getX() + (this.random.nextDouble() - 0.5) * 0.5, edge,
                    this.getZ() + (this.random.nextDouble() - 0.5) * 0.5,
                    (this.random.nextDouble() - 0.5) * 0.04, 0.02, (this.random.nextDouble() - 0.5) * 0.04);
        }
        if (this.random.nextInt(4) == 0) {
            this.level().addParticle(ParticleTypes.SMOKE, this.getX(), edge, this.getZ(), 0, 0.02, 0);
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // A rising calligraphy is visible from across a field.
        return distance < 128.0 * 128.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
