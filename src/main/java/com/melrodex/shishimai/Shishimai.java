package com.melrodex.shishimai;

import com.melrodex.Config;
import com.melrodex.MelroDex;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.network.Net;
import com.melrodex.network.PopPayload;
import com.melrodex.network.ShishimaiFxPayload;
import com.melrodex.newyear.NewYearData;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.PlayerData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.util.ObfuscationReflectionHelper;

import org.jetbrains.annotations.Nullable;

/**
 * The Shishimai (lion dance) system.
 *
 * <p>Wearing the {@link ModItems#SHISHIGASHIRA} with an empty main hand, a player
 * can clack the lion's mouth and dance:
 * <ul>
 *   <li><b>Bites</b> act on what they touch — a grown-up working villager met for
 *       the first time this year levels up soon; a child cries, then is cheered
 *       up and grows a little; a zombie villager starts its cure, once a day per
 *       player; a friend loses their ill omens and gains luck; a monster is hurt;
 *       any other creature is startled. Each villager answers a bite once per
 *       year key;</li>
 *   <li><b>the dance</b> gathers nearby villagers into a ring, and a rousing one
 *       ends with watchers tossing ohineri tips. A player receives at most twelve
 *       tips a day, and each villager tips at most once a day.</li>
 * </ul>
 *
 * <p>Everything is decided on the server; clients are only told what to animate.
 */
public final class Shishimai {
    private Shishimai() {}

    /** One shishimai beat, in ticks (120 BPM). */
    public static final int BEAT = 10;
    /** Total dance length, in ticks. */
    public static final int DANCE_TICKS = 960;
    /** Leading-in countdown ticks before the dance starts. */
    public static final int LEAD_IN = 20;

    /** Timing grades of a clack. */
    public static final int MISS = 0, GOOD = 1, PERFECT = 2;

    /** The mouth is not an arm's reach: close enough to bite, well short of a punch. */
    private static final double BITE_RANGE = 1.75;

    /** How far villagers notice a dance. */
    private static final double CROWD_RANGE = 20.0;
    /** The ring the villagers settle into around the dancer. */
    private static final double RING = 3.8;

    /**
     * Holds the last year key (see {@link #yearKey}) in which this villager
     * answered a bite (int).
     */
    public static final String LION_YEAR = "melrodex:lion_year";

    /**
     * Server day (long) on which this villager last tossed a tip; a villager tips
     * at most once a day.
     */
    public static final String TIP_DAY = "melrodex:tip_day";

    // —— activity stamps ——

    /** Last time (game ticks) this player clacked the mouth — server-side spam gate. */
    private static final String LAST_CLACK = "melrodex:lion_clack";
    /** Last time (game ticks) this player bit — server-side spam gate. */
    private static final String LAST_BITE = "melrodex:lion_bite";
    /** Last time (game ticks) this player started/stopped the dance — spam gate. */
    private static final String LAST_TOGGLE = "melrodex:lion_toggle";

    // —— remembered on the player (moving a lion must not make it eat twice) ——

    /** Last server day this player's lion head was fed (long) — fed-once-a-day. */
    private static final String FED_DAY = "melrodex_lion_fed_day";
    /** Server day the player's tip count belongs to (long). */
    private static final String TIPS_DAY = "melrodex_ohineri_day";
    /** How many villagers have tossed a tip to this player today (int). */
    private static final String TIPS_COUNT = "melrodex_ohineri_count";
    /** How many villagers a single day can tip a player  — a real limit, not a chance. */
    private static final int TIPS_PER_DAY = 12;
    /** Ticks a player must wait between two bites. */
    private static final int BITE_COOLDOWN = 20;

    // —— state ——

    /** Player → current dance. */
    private static final Map<UUID, Dance> DANCES = new HashMap<>();
    /** Actions waiting for a later tick (pops, tosses). */
    private static final List<Later> LATER = new ArrayList<>();
    /** Tips promised to a player and still on their way. */
    private static final Map<UUID, Integer> PENDING = new HashMap<>();
    /** Villagers that already have a tip in the air, so they can't be asked twice. */
    private static final Set<UUID> TOSSING = new HashSet<>();

    /** A live performance: where, and how it is going. */
    private static final class Dance {
        final long start;
        final ResourceKey<Level> dimension;
        /** 0..100 — how hard the crowd is bouncing. */
        float excitement;
        /** Villagers that watched from the ring. */
        final Set<UUID> watchers = new HashSet<>();
        /** Seconds each villager has spent in the ring. */
        final Map<UUID, Integer> inRing = new HashMap<>();
        /** Villagers bitten during this dance. */
        final Set<UUID> bitten = new HashSet<>();
        /** Last excitement value pushed to the client. */
        int sent = -1;
        /** The beat a judgement was last scored against. */
        long lastScoredBeat = Long.MIN_VALUE;

        Dance(long start, ResourceKey<Level> dimension) {
            this.start = start;
            this.dimension = dimension;
        }

        void excite(float amount) {
            this.excitement = Mth.clamp(this.excitement + amount, 0, 100);
        }
    }

    /** A deferred action. */
    private record Later(long time, Runnable action) {}

    // ------------------------------------------------------------------ helpers

    public static boolean wears(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.SHISHIGASHIRA.get());
    }

    public static boolean dancing(Player player) {
        return DANCES.containsKey(player.getUUID());
    }

    /** The world point the mouth sits at: a little ahead of and below the eyes. */
    public static Vec3 mouth(LivingEntity wearer) {
        return wearer.getEyePosition()
                .add(wearer.getLookAngle().scale(0.7))
                .add(0, -0.12, 0);
    }

    // ------------------------------------------------------------------ biting

    /**
     * A clack of the mouth. {@code targetId} is the entity the client picked, or
     * {@code -1}; it is only used if it is really in the mouth by the server's
     * own reckoning.
     */
    public static void clack(ServerPlayer player, int targetId, int grade) {
        if (!Shishimai.wears(player) || !player.getMainHandItem().isEmpty() || player.isSpectator()) return;
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();
        CompoundTag marks = player.getPersistentData();

        // A held mouse must not spam clacks. A stamp ahead of "now" (the world's
        // time was rewound) does not block.
        if (marks.contains(LAST_CLACK) && now - marks.getLong(LAST_CLACK) < 3 && now >= marks.getLong(LAST_CLACK)) return;
        marks.putLong(LAST_CLACK, now);

        LivingEntity target = target(player, targetId);
        Vec3 mouth = mouth(player);

        level.playSound(player, mouth.x, mouth.y, mouth.z,
                target != null ? ModSounds.SHISHIMAI_BITE.get() : ModSounds.SHISHIMAI_CLACK.get(),
                SoundSource.PLAYERS, 1.0f, 0.95f + level.random.nextFloat() * 0.10f);
        // Clack effect; the last value tells watchers whether it landed on something.
        Net.tracking(player, new ShishimaiFxPayload(ShishimaiFxPayload.CLACK, player.getId(),
                now, target != null ? 1 : 0));
        ModAdvancements.grant(player, "shishimai");

        // A graded clack during the dance lifts the crowd, once per beat.
        Dance dance = DANCES.get(player.getUUID());
        // Clacks in the lead-in (now before start) and ungraded clacks (MISS) never score.
        if (dance != null && now >= dance.start && grade > MISS) {
            // Rounds to the nearest beat so a clack a little early or late scores against the same
            // beat; at 10 ticks a beat, clacks at ticks 24 and 26 both count for beat 2 and only
            // the first lifts the crowd.
            long beat = Math.round((now - dance.start) / (double) Shishimai.BEAT);
            if (beat != dance.lastScoredBeat) {
                dance.lastScoredBeat = beat;
                dance.excite(grade >= PERFECT ? 3.0F : 1.5F);
            }
        }

        // Scoring happens before the bite, so a graded clack on a villager can lift the crowd both
        // for the beat and for the first bite of that villager.
        if (target != null) bite(player, target, dance);
    }

    /**
     * The thing in the mouth: the client's pick if it is really biteable within
     * {@link #PICK_RANGE}, otherwise the nearest biteable entity within
     * {@link #BITE_RANGE}.
     */
    private static @Nullable LivingEntity target(ServerPlayer player, int targetId) {
        Vec3 mouth = mouth(player);
        // The client's pick is only a hint: it is accepted within the longer PICK_RANGE only if
        // the server also finds it biteable, otherwise the server searches itself.
        if (targetId >= 0 && player.level().getEntity(targetId) instanceof LivingEntity picked
                && Shishimai.biteable(player, picked, Shishimai.PICK_RANGE)) {
            return picked;
        }
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // The box reaches 2.5 around the mouth, wider than BITE_RANGE, so every head within 1.75
        // of the mouth is inside it; biteable() does the exact check.
        for (LivingEntity e : player.level().getEntitiesOfClass(LivingEntity.class, new AABB(mouth, mouth).inflate(2.5),
                e -> e != player)) {
            if (!Shishimai.biteable(player, e, Shishimai.BITE_RANGE)) continue;
            // The nearest head to the mouth wins, so a creature behind another in the box is not
            // bitten.
            double d = e.getEyePosition().distanceTo(mouth);
            if (d < bestDistance) {
                bestDistance = d;
                best = e;
            }
        }
        return best;
    }

    /** Reach for an entity the client picked. */
    public static final double PICK_RANGE = 2.4;

    /**
     * May the mouth close on this? Its head must be within {@code range} of the
     * mouth, in front of the wearer, and in line of sight.
     */
    public static boolean biteable(LivingEntity wearer, LivingEntity e, double range) {
        // Invisible and spectating entities are never bitten, even if the client picked them.
        if (e == wearer || !e.isAlive() || e.isSpectator() || e.isInvisible()) return false;

        Vec3 head = e.getEyePosition();
        if (head.distanceTo(mouth(wearer)) > range) return false;
        Vec3 to = head.subtract(wearer.getEyePosition());
        // A dot product above 0.35 means the head lies within about 70 degrees of the look
        // direction; a head almost at the wearer's own eyes (length under 0.01) skips the test,
        // since its direction is undefined.
        if (to.lengthSqr() >= 1.0E-4 && to.normalize().dot(wearer.getLookAngle()) <= 0.35) return false;

        return wearer.hasLineOfSight(e);
    }

    /** What the mouth does to a thing. */
    private static void bite(ServerPlayer player, LivingEntity target, @Nullable Dance dance) {
        ServerLevel level = player.serverLevel();
        Vec3 head = target.getEyePosition();
        PopPayload.send(level, head.add(0, 0.55, 0), "message.melrodex.shishimai.pop_bite", 0xFFFFFF, 1.15f);

        if (target instanceof Villager villager) {
            if (villager.isBaby()) biteChild(player, villager, dance);
            else biteVillager(player, villager, dance);
            return;
        }
        if (target instanceof ZombieVillager zombie) {
            // A zombie villager that cannot be cured today, or whose cure could not be started, is
            // bitten as a monster instead.
            if (!Shishimai.exorcise(player, zombie)) {
                Shishimai.biteMonster(player, zombie);
            }
            return;
        }
        if (target instanceof Player other) { biteFriend(player, other); return; }
        // Players are tested before Enemy, so a player is always treated as a friend.
        if (target instanceof Enemy) { Shishimai.biteMonster(player, target); return; }

        // Anything else living is simply startled.
        target.setDeltaMovement(target.getDeltaMovement().add(0, 0.38, 0));
        // hurtMarked makes the server send the new velocity to clients, otherwise the startle hop
        // would not be seen.
        target.hurtMarked = true;
        PopPayload.send(level, head.add(0, 0.9, 0), "message.melrodex.shishimai.pop_startled", 0xFFE070, 1.0f);
    }

    /** A grown-up villager answers the bite — once per year key. */
    private static void biteVillager(ServerPlayer player, Villager villager, @Nullable Dance dance) {
        ServerLevel level = player.serverLevel();
        Vec3 head = villager.getEyePosition();
        CompoundTag data = villager.getPersistentData();
        int year = Shishimai.yearKey(level);
        // A villager stamped in any other year key, or never stamped, is fresh; a stamp from an
        // earlier key counts the same as none.
        boolean fresh = !data.contains(Shishimai.LION_YEAR) || data.getInt(Shishimai.LION_YEAR) != year;
        // The excitement bonus comes once per villager per dance, whether or not the villager is
        // fresh.
        if (dance != null && dance.bitten.add(villager.getUUID())) dance.excite(8);

        // Already met the lion this year: just a laugh.
        if (!fresh) {
            PopPayload.send(level, head.add(0, 1.0, 0), "message.melrodex.shishimai.pop_laugh", 0xFFFFFF, 0.9f);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, head.x, head.y + 0.4, head.z, 4, 0.3D, 0.3D, 0.3D, 0.02D);
            return;
        }

        // The year stamp is written before the outcome is chosen, so jobless villagers and nitwits
        // also use up their once-a-year answer.
        data.putInt(Shishimai.LION_YEAR, year);
        villager.getGossips().add(player.getUUID(), GossipType.MINOR_POSITIVE, 10);

        VillagerData vd = villager.getVillagerData();
        boolean worker = vd.getProfession() != VillagerProfession.NONE && vd.getProfession() != VillagerProfession.NITWIT;

        // canLevelUp is false at the top level, so a master villager only gets the proud answer.
        if (worker && VillagerData.canLevelUp(vd.getLevel())) {
            // Fill their experience to the top of their level and schedule the level-up.
            villager.setVillagerXp(Math.max(villager.getVillagerXp(), VillagerData.getMaxXpPerLevel(vd.getLevel())));
            levelUpSoon(villager);
            PopPayload.send(level, head.add(0, 1.05, 0), "message.melrodex.shishimai.pop_smarter", 0x9FE8FF, 1.2f);
            level.sendParticles(ParticleTypes.ENCHANT, head.x, head.y + 0.6, head.z, 40, 0.35D, 0.5D, 0.35D, 0.6D);
            level.playSound(null, head.x, head.y, head.z, SoundEvents.PLAYER_LEVELUP, SoundSource.NEUTRAL, 0.5f, 1.6f);
            player.displayClientMessage(Component.translatable("message.melrodex.shishimai.smarter", villager.getDisplayName())
                    .withStyle(ChatFormatting.AQUA), true);
            ModAdvancements.grant(player, "atama");
        } else if (vd.getProfession() == VillagerProfession.NITWIT) {
            PopPayload.send(level, head.add(0, 1.05, 0), "message.melrodex.shishimai.pop_nitwit", 0xFFFFFF, 1.0f);
        } else {
            PopPayload.send(level, head.add(0, 1.05, 0), "message.melrodex.shishimai.pop_proud", 0xFFE070, 1.0f);
        }
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, head.x, head.y + 0.4, head.z, 8, 0.4D, 0.4D, 0.4D, 0.02D);
    }

    /** A child bitten by the lion cries, then cheers up. Once per year key. */
    private static void biteChild(ServerPlayer player, Villager child, @Nullable Dance dance) {
        ServerLevel level = player.serverLevel();
        Vec3 head = child.getEyePosition();
        CompoundTag data = child.getPersistentData();
        int year = Shishimai.yearKey(level);
        boolean fresh = !data.contains(Shishimai.LION_YEAR) || data.getInt(Shishimai.LION_YEAR) != year;

        // A child lifts the crowd more than a grown-up (12 against 8), again once per dance.
        if (dance != null && dance.bitten.add(child.getUUID())) dance.excite(12);

        if (!fresh) {
            PopPayload.send(level, head.add(0, 0.8, 0), "message.melrodex.shishimai.pop_laugh", 0xFFFFFF, 0.9f);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, head.x, head.y + 0.3, head.z, 4, 0.25D, 0.25D, 0.25D, 0.02D);
            return;
        }
        data.putInt(Shishimai.LION_YEAR, year);

        // The child cries and hops back.
        PopPayload.send(level, head.add(0, 0.8, 0), "message.melrodex.shishimai.pop_cry", 0x9CC8FF, 1.25f);
        level.playSound(null, head.x, head.y, head.z, SoundEvents.VILLAGER_HURT, SoundSource.NEUTRAL, 1.0f, 1.9f);
        level.sendParticles(ParticleTypes.FALLING_WATER, head.x, head.y + 0.05, head.z, 14, 0.18D, 0.05D, 0.18D, 0.0D);
        child.setDeltaMovement(child.getDeltaMovement().add(0, 0.25, 0));
        child.hurtMarked = true;

        // The delayed steps look the child up by UUID, so they do nothing if it has died or
        // unloaded in the meantime.
        UUID id = child.getUUID();

        // Another sob.
        Shishimai.later(level, 22, () -> {
            Entity c = level.getEntity(id);
            if (c instanceof Villager victim && victim.isAlive()) {
                Vec3 h = victim.getEyePosition();
                level.sendParticles(ParticleTypes.FALLING_WATER, h.x, h.y + 0.05, h.z, 10, 0.18D, 0.05D, 0.18D, 0.0D);
                level.playSound(null, h.x, h.y, h.z, SoundEvents.VILLAGER_HURT, SoundSource.NEUTRAL, 0.8f, 2.0f);
            }
        });

        // Then the child cheers up and grows a little.
        Shishimai.later(level, 50, () -> {
            Entity c = level.getEntity(id);
            if (!(c instanceof Villager victim) || !victim.isAlive()) return;
            Vec3 h = victim.getEyePosition();
            PopPayload.send(level, h.add(0, 0.8, 0), "message.melrodex.shishimai.pop_cheer", 0xFFB0C8, 1.15f);
            level.sendParticles(ParticleTypes.HEART, h.x, h.y + 0.4, h.z, 5, 0.3D, 0.2D, 0.3D, 0.02D);
            level.playSound(null, h.x, h.y, h.z, SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0f, 1.8f);

            // ageUp(60, true) shortens the time to adulthood by 60 seconds; the isBaby check skips
            // a child who grew up during the 50-tick wait.
            if (victim.isBaby()) victim.ageUp(60, true);
        });

        // The grown-ups nearby approve.
        for (Villager parent : level.getEntitiesOfClass(Villager.class, child.getBoundingBox().inflate(8.0),
                v -> !v.isBaby())) {
            parent.getGossips().add(player.getUUID(), GossipType.MINOR_POSITIVE, 5);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, parent.getX(), parent.getEyeY() + 0.3, parent.getZ(),
                    5, 0.3D, 0.3D, 0.3D, 0.02D);
        }
    }

    /**
     * Starts curing a zombie villager, once per player per in-game day. Returns
     * true if the bite went to the cure (or the zombie is already being cured).
     */
    private static boolean exorcise(ServerPlayer player, ZombieVillager zombie) {
        // A zombie already converting consumes the bite without using the daily feed.
        if (zombie.isConverting()) return true;   // already being cured

        ServerLevel level = player.serverLevel();
        ItemStack lion = player.getItemBySlot(EquipmentSlot.HEAD);
        // The day is taken from the overworld clock so it is the same in every dimension; 24000
        // ticks make one day, and floorDiv keeps negative times counting down.
        long day = Math.floorDiv(level.getServer().overworld().getDayTime(), 24000L);

        // Kept on both the lion (LION_FED) and the player's own persistent data
        // (FED_DAY), so swapping lions does not let the player cure twice a day.
        Long worn = lion.get(ModDataComponents.LION_FED.get());
        CompoundTag kept = PlayerData.of(player);
        if ((worn != null && worn == day)
                || (kept.contains(Shishimai.FED_DAY) && kept.getLong(Shishimai.FED_DAY) == day)) {
            player.displayClientMessage(Component.translatable("message.melrodex.shishimai.full")
                    .withStyle(ChatFormatting.YELLOW), true);
            // Returning false here means the full lion still bites the zombie as a monster.
            return false;   // fall through: biting a zombie otherwise still hurts it
        }

        // Nothing is marked fed if the cure could not be started.
        if (!Shishimai.startCuring(zombie, player.getUUID())) return false;

        lion.set(ModDataComponents.LION_FED.get(), day);
        kept.putLong(Shishimai.FED_DAY, day);

        Vec3 mouth = Shishimai.mouth(player);
        Net.trackingAndSelf(player, new ShishimaiFxPayload(ShishimaiFxPayload.EAT, player.getId(),
                level.getGameTime(), zombie.getId()));
        level.playSound(null, mouth.x, mouth.y, mouth.z, ModSounds.SHISHIMAI_EXORCISE.get(),
                SoundSource.PLAYERS, 1.2f, 1.0f);

        PopPayload.send(level, zombie.getEyePosition().add(0, 0.9, 0),
                "message.melrodex.shishimai.pop_yakubarai", 0xFFE070, 1.35f);
        // The chewing, then the swallow.
        Shishimai.later(level, 14, () ->
                PopPayload.send(level, Shishimai.mouth(player).add(0, 0.5, 0),
                        "message.melrodex.shishimai.pop_mogu", 0xFFFFFF, 1.0f));
        Shishimai.later(level, 34, () ->
                PopPayload.send(level, Shishimai.mouth(player).add(0, 0.6, 0),
                        "message.melrodex.shishimai.pop_mogu", 0xFFFFFF, 1.0f));
        Shishimai.later(level, 60, () -> {
            Vec3 m = Shishimai.mouth(player);
            level.sendParticles(ModParticles.GOLD_SPARKLE.get(), m.x, m.y, m.z, 20, 0.3D, 0.3D, 0.3D, 0.05D);
            PopPayload.send(level, m.add(0, 0.6, 0),
                    "message.melrodex.shishimai.pop_gokkun", 0xFFE070, 1.1f);
        });
        player.sendSystemMessage(Component.translatable("message.melrodex.shishimai.exorcised")
                .withStyle(ChatFormatting.GOLD));
        ModAdvancements.grant(player, "yakubarai");
        return true;
    }

    /** Biting a friend casts out their ill omens and grants luck. */
    private static void biteFriend(ServerPlayer player, Player other) {
        ServerLevel level = player.serverLevel();
        other.removeEffect(MobEffects.UNLUCK);
        other.removeEffect(MobEffects.BAD_OMEN);
        other.removeEffect(MobEffects.RAID_OMEN);
        other.removeEffect(MobEffects.TRIAL_OMEN);
        // Luck lasts 20 * 60 * 5 = 6000 ticks, five minutes.
        other.addEffect(new MobEffectInstance(MobEffects.LUCK, 20 * 60 * 5, 0));
        Vec3 head = other.getEyePosition();
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(), head.x, head.y + 0.3, head.z, 14, 0.3D, 0.3D, 0.3D, 0.04D);
        PopPayload.send(level, head.add(0, 0.95, 0), "message.melrodex.shishimai.pop_yakuyoke", 0xFFE070, 1.1f);

        if (other instanceof ServerPlayer bitten) {
            bitten.displayClientMessage(Component.translatable("message.melrodex.shishimai.bitten", player.getDisplayName())
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    /** Biting a monster hurts it, the undead more. */
    private static void biteMonster(ServerPlayer player, LivingEntity target) {
        long now = player.level().getGameTime();
        CompoundTag marks = player.getPersistentData();
        // Monster bites have their own 20-tick cooldown besides the 3-tick clack gate; a bite
        // inside the cooldown does nothing.
        if (marks.contains(LAST_BITE) && now - marks.getLong(LAST_BITE) < BITE_COOLDOWN && now >= marks.getLong(LAST_BITE)) return;
        marks.putLong(LAST_BITE, now);

        float strength = player.getAttackStrengthScale(0.5f);
        player.resetAttackStrengthTicker();
        // Damage scales with the square of attack strength: full strength gives 3 or 6 for the
        // undead, an instant repeat 0.2 of that, and half strength 0.4 of it, that is 1.2 or 2.4.
        float damage = (target.getType().is(EntityTypeTags.UNDEAD) ? 6.0f : 3.0f) * (0.2f + 0.8f * strength * strength);
        target.hurt(player.serverLevel().damageSources().playerAttack(player), damage);
        target.knockback(0.6 * strength, player.getX() - target.getX(), player.getZ() - target.getZ());
    }

    // ------------------------------------------------------------------ dancing

    /** Starts the dance, or stops the one already running. */
    public static void toggleDance(ServerPlayer player) {
        if (!Shishimai.wears(player) || !player.getMainHandItem().isEmpty() || player.isSpectator()) return;
        long now = player.level().getGameTime();
        CompoundTag marks = player.getPersistentData();
        // Toggling uses the same 20-tick gap as biting, so a double press does not start and stop
        // at once.
        if (marks.contains(LAST_TOGGLE) && now - marks.getLong(LAST_TOGGLE) < BITE_COOLDOWN && now >= marks.getLong(LAST_TOGGLE)) return;
        marks.putLong(LAST_TOGGLE, now);

        if (DANCES.containsKey(player.getUUID())) {
            Shishimai.stop(player.server, player.getUUID(), false);
            return;
        }
        ServerLevel level = player.serverLevel();
        // The start lies LEAD_IN ticks ahead; clients are sent that start time to show the
        // countdown.
        long start = level.getGameTime() + LEAD_IN;
        DANCES.put(player.getUUID(), new Dance(start, level.dimension()));
        Net.trackingAndSelf(player, new ShishimaiFxPayload(ShishimaiFxPayload.DANCE, player.getId(), start, 0));
        player.displayClientMessage(Component.translatable("message.melrodex.shishimai.dance")
                .withStyle(ChatFormatting.GOLD), true);
        ModAdvancements.grant(player, "shishimai");
    }

    // ---------------------------------------------------------------- scheduler

    /** Runs every server tick: deferred actions first, then the dances. */
    public static void tick(MinecraftServer server) {
        if (!LATER.isEmpty()) {
            // All deferred times are stamped from the overworld clock in later(), so they are
            // compared against the same clock here whatever dimension scheduled them.
            long now = server.overworld().getGameTime();
            List<Later> due = new ArrayList<>();
            Iterator<Later> it = LATER.iterator();
            while (it.hasNext()) {
                Later l = it.next();
                if (now >= l.time) {
                    due.add(l);
                    it.remove();
                }
            }
            // Actions run only after they are removed from LATER, so an action that schedules
            // another (a later() call) adds to the list safely instead of disturbing this loop.
            due.forEach(l -> l.action.run());
        }

        if (DANCES.isEmpty()) return;
        // Iterates over a copy because stop() removes entries from DANCES while the loop runs.
        for (UUID id : new ArrayList<>(DANCES.keySet())) {
            Dance dance = DANCES.get(id);
            ServerPlayer player = server.getPlayerList().getPlayer(id);

            // A dance ends quietly when the dancer leaves, dies, takes the lion off or changes
            // dimension; the stored dimension pins the dance to where it began.
            if (player == null || !player.isAlive() || !Shishimai.wears(player)
                    || player.level().dimension() != dance.dimension) {
                Shishimai.stop(server, id, false);
                continue;
            }
            ServerLevel level = player.serverLevel();
            // Negative during the lead-in: t runs from -LEAD_IN up to DANCE_TICKS, so a dance
            // lasts LEAD_IN + DANCE_TICKS = 980 ticks from the toggle.
            long t = level.getGameTime() - dance.start;
            if (t >= Shishimai.DANCE_TICKS) {
                Shishimai.stop(server, id, true);
                continue;
            }

            // Every second the crowd gathers and decides whether it is having fun.
            if (t >= 0 && t % 20 == 0) {
                // Applause fades by 1.2 per second, so over the 48 seconds of the dance an idle
                // crowd loses about 57.6 points.
                dance.excitement = Math.max(0, dance.excitement - 1.2f);   // applause fades
                Shishimai.gather(player, dance);
            }

            int e = Math.round(dance.excitement);
            // Only changed values are sent, and at most every fifth tick, so excitement updates
            // reach the client no more than four times a second.
            if (e != dance.sent && level.getGameTime() % 5 == 0) {
                dance.sent = e;
                Net.toPlayer(player, new ShishimaiFxPayload(ShishimaiFxPayload.EXCITEMENT, player.getId(), 0, e));
            }
        }
    }

    /** The villagers nearby gather round the dance. */
    private static void gather(ServerPlayer player, Dance dance) {
        ServerLevel level = player.serverLevel();
        Vec3 at = player.position();
        int year = Shishimai.yearKey(level);
        int jumpers = 0;

        for (Villager v : level.getEntitiesOfClass(Villager.class, new AABB(at, at).inflate(CROWD_RANGE, 6, CROWD_RANGE),
                v -> v.isAlive() && !v.isSleeping() && !v.isTrading() && !v.isNoAi() && !v.isPassenger())) {
            Vec3 from = v.position().subtract(at).multiply(1, 0, 1);
            double d = from.length();
            // A villager standing right on the dancer gets an arbitrary east direction so the
            // division by d cannot produce NaN.
            Vec3 dir = d < 1.0E-3 ? new Vec3(1, 0, 0) : from.scale(1.0 / d);
            boolean metTheLion = v.getPersistentData().contains(Shishimai.LION_YEAR)
                    && v.getPersistentData().getInt(Shishimai.LION_YEAR) == year;

            // A child who has not met the lion this year does not join the circle:
            // she runs off when she gets close, and keeps watching from a distance.
            if (v.isBaby() && !metTheLion) {
                if (d < 4.5) {
                    Shishimai.walk(v, at.add(dir.scale(8.5)), 0.75f);
                    if (level.random.nextInt(4) == 0) {
                        PopPayload.send(level, v.getEyePosition().add(0, 0.7, 0),
                                "message.melrodex.shishimai.pop_scared", 0x9CC8FF, 0.85f);
                    }
                } else if (d > 9.0) {
                    // Too far off: call her back to a safe watching distance.
                    Shishimai.walk(v, at.add(dir.scale(7.0)), 0.6f);
                }
                Shishimai.look(v, player);
                continue;
            }

            // Villagers beyond the ring plus 1.2 are walked to a point on the ring on their own
            // side; those inside stop walking and stay put.
            if (d > RING + 1.2) {
                Shishimai.walk(v, at.add(dir.scale(RING)), 0.62f);
            } else {
                v.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                v.getNavigation().stop();
                if (!v.isBaby() && v.hasLineOfSight(player)
                        && dance.inRing.merge(v.getUUID(), 1, Integer::sum) >= 2) {
                    dance.watchers.add(v.getUUID());
                }
            }
            Shishimai.look(v, player);

            // In the mood, a villager in the ring leaps along.
            if (dance.excitement > 45 && d <= RING + 1.5 && jumpers < 3
                    && level.random.nextFloat() < dance.excitement / 220f) {
                jumpers++;
                v.getJumpControl().jump();
                level.sendParticles(ParticleTypes.HAPPY_VILLAGER, v.getX(), v.getEyeY() + 0.4, v.getZ(),
                        3, 0.25D, 0.2D, 0.25D, 0.02D);
            }
        }
    }

    private static void walk(Villager v, Vec3 target, float speed) {
        v.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(target, speed, 1));
    }

    private static void look(Villager v, Entity target) {
        v.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(target, true));
        v.getLookControl().setLookAt(target);
    }

    /** Ends a dance, and if it ran to the end, settles the applause. */
    private static void stop(MinecraftServer server, UUID id, boolean finished) {
        Dance dance = DANCES.remove(id);
        if (dance == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        // With the player gone, no message or tips are handed out.
        if (player == null) return;
        Net.trackingAndSelf(player, new ShishimaiFxPayload(ShishimaiFxPayload.STOP, player.getId(), 0,
                finished ? 1 : 0));

        if (!finished) {
            player.displayClientMessage(Component.translatable("message.melrodex.shishimai.stopped"), true);
            return;
        }

        ServerLevel level = player.serverLevel();
        PopPayload.send(level, player.getEyePosition().add(0, 1.0, 0),
                "message.melrodex.shishimai.pop_bravo", 0xFFE070, 1.6f);

        // Tips, capped by the crowd's excitement and by the daily limit.
        long day = Math.floorDiv(level.getServer().overworld().getDayTime(), 24000L);
        // Integer division of the excitement gives 3 at 0-24, up to 7 at 100.
        int cap = 3 + (int) (dance.excitement / 25f);   // 3–7 villagers
        // Tips still in the air count toward today's limit.
        CompoundTag kept = PlayerData.of(player);
        // A stored count from another day counts as zero; tips still in flight are added so the
        // daily limit of 12 cannot be passed by stacking dances.
        int today = (kept.getLong(Shishimai.TIPS_DAY) == day ? kept.getInt(Shishimai.TIPS_COUNT) : 0)
                + PENDING.getOrDefault(player.getUUID(), 0);
        int tips = 0;
        int i = 0;
        UUID dancer = player.getUUID();
        for (UUID w : dance.watchers) {
            if (!(level.getEntity(w) instanceof Villager v) || !v.isAlive() || v.isBaby()
                    || v.distanceTo(player) > 10.0F) continue;

            CompoundTag data = v.getPersistentData();
            // The watchers applaud whether or not they tip.
            v.getJumpControl().jump();
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, v.getX(), v.getEyeY() + 0.4, v.getZ(),
                    6, 0.3D, 0.3D, 0.3D, 0.02D);

            // Watchers who cannot tip still applaud above; a tip is skipped when the cap or daily
            // limit is reached, the villager tipped today, or has a tip already in the air.
            if (tips >= cap || today + tips >= Shishimai.TIPS_PER_DAY
                    || (data.contains(Shishimai.TIP_DAY) && data.getLong(Shishimai.TIP_DAY) == day)
                    || Shishimai.TOSSING.contains(w)) continue;

            // The chance follows the excitement, with a bonus for villagers the
            // lion bit; a dull crowd never tips.
            float chance = dance.excitement / 100.0F + (dance.bitten.contains(w) ? 0.25F : 0.0F);
            // Below 15 excitement no one tips at all; at 60 excitement a bitten watcher tips with
            // chance 0.85.
            if (dance.excitement < 15 || level.random.nextFloat() >= chance) continue;
            tips++;
            Shishimai.promise(dancer, w);
            // Tosses are spaced 7 ticks apart starting 6 ticks out; i only counts tips, so the
            // spacing has no gaps for skipped watchers.
            Shishimai.later(level, 6 + i++ * 7, () -> Shishimai.toss(level, w, dancer, day));
        }

        // Applause when anyone tipped, a polite message when nobody did.
        player.sendSystemMessage(Component.translatable(tips > 0
                ? "message.melrodex.shishimai.applause"
                : "message.melrodex.shishimai.polite", tips)
                .withStyle(tips > 0 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        if (tips > 0) ModAdvancements.grant(player, "ohineri");
    }

    /**
     * Villagers within {@code radius} that can see the performer applaud, and each
     * may toss a tip with the given chance. Returns how many tips are on their way.
     */
    public static int applause(ServerPlayer performer, double radius, float chance) {
        ServerLevel level = performer.serverLevel();
        long day = Math.floorDiv(level.getServer().overworld().getDayTime(), 24000L);

        CompoundTag kept = PlayerData.of(performer);
        int today = (kept.getLong(Shishimai.TIPS_DAY) == day ? kept.getInt(Shishimai.TIPS_COUNT) : 0)
                + PENDING.getOrDefault(performer.getUUID(), 0);
        int tips = 0;
        UUID who = performer.getUUID();

        // The box reaches 4 blocks up and down; line of sight is required to applaud at all.
        for (Villager v : level.getEntitiesOfClass(Villager.class, performer.getBoundingBox().inflate(radius, 4, radius),
                v -> v.isAlive() && !v.isBaby() && !v.isSleeping() && !v.isNoAi() && v.hasLineOfSight(performer))) {
            v.getJumpControl().jump();   // jumping along is for everybody
            Shishimai.look(v, performer);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, v.getX(), v.getEyeY() + 0.4, v.getZ(),
                    5, 0.3D, 0.3D, 0.3D, 0.02D);

            CompoundTag data = v.getPersistentData();
            if (today + tips >= Shishimai.TIPS_PER_DAY
                    || (data.contains(Shishimai.TIP_DAY) && data.getLong(Shishimai.TIP_DAY) == day)
                    || Shishimai.TOSSING.contains(v.getUUID())
                    || level.random.nextFloat() >= chance) continue;
            UUID from = v.getUUID();
            Shishimai.promise(who, from);
            // One tip after another, not all at once.
            Shishimai.later(level, 8 + tips * 7, () -> Shishimai.toss(level, from, who, day));
            tips++;
        }
        if (tips > 0) ModAdvancements.grant(performer, "ohineri");
        return tips;
    }

    /** A tip is on its way from this villager to this performer. */
    private static void promise(UUID performer, UUID villager) {
        Shishimai.PENDING.merge(performer, 1, Integer::sum);
        Shishimai.TOSSING.add(villager);
    }

    private static void toss(ServerLevel level, UUID villager, UUID dancer, long day) {
        // The pending count is released before any check, so a toss that fails still frees its
        // place; an entry falling to zero is removed from the map.
        Shishimai.PENDING.computeIfPresent(dancer, (k, n) -> n > 1 ? n - 1 : null);
        Shishimai.TOSSING.remove(villager);

        ServerPlayer to = level.getServer().getPlayerList().getPlayer(dancer);
        if (!(level.getEntity(villager) instanceof Villager from) || !from.isAlive()
                || to == null || !to.isAlive() || to.level() != level) return;
        CompoundTag data = from.getPersistentData();
        // Each villager tips once a day.
        if (data.contains(Shishimai.TIP_DAY) && data.getLong(Shishimai.TIP_DAY) == day) return;

        CompoundTag kept = PlayerData.of(to);
        // The player's count resets on the first tip of a new day.
        if (kept.getLong(Shishimai.TIPS_DAY) != day) {
            kept.putLong(Shishimai.TIPS_DAY, day);
            kept.putInt(Shishimai.TIPS_COUNT, 0);
        }
        if (kept.getInt(Shishimai.TIPS_COUNT) >= TIPS_PER_DAY) return;   // daily limit reached
        data.putLong(Shishimai.TIP_DAY, day);
        kept.putInt(Shishimai.TIPS_COUNT, kept.getInt(Shishimai.TIPS_COUNT) + 1);

        Vec3 start = from.getEyePosition().add(0, 0.1, 0);
        Vec3 target = to.position().add(0, 0.6, 0);
        Vec3 d = target.subtract(start);
        int ticks = 16;
        // Over 16 ticks the horizontal speed covers the distance, and the upward speed adds 0.02 *
        // 16 = 0.32 per tick to make up for gravity; the 1.08 factor makes up for horizontal drag.
        double vy = (d.y + 0.02 * ticks * ticks) / ticks;   // arc toward the chest
        ItemEntity item = new ItemEntity(level, start.x, start.y, start.z,
                new ItemStack(ModItems.OHINERI.get()),
                d.x / ticks * 1.08, vy, d.z / ticks * 1.08);
        // A small pickup delay lets the arc be seen before it is picked up.
        item.setPickUpDelay(8);
        level.addFreshEntity(item);

        from.swing(InteractionHand.MAIN_HAND);
        level.playSound(null, start.x, start.y, start.z, ModSounds.OHINERI_TOSS.get(),
                SoundSource.NEUTRAL, 0.9f, 0.9f + level.random.nextFloat() * 0.3f);
        PopPayload.send(level, start.add(0, 0.6, 0),
                "message.melrodex.shishimai.pop_toss", 0xFFFFFF, 0.8f);
    }

    /** Someone walking in is told about the dance already going on. */
    public static void onStartTracking(Entity target, ServerPlayer viewer) {
        // A player who comes into view mid-dance is sent the original start time, so their
        // animation joins in step.
        if (target instanceof ServerPlayer dancer && DANCES.get(dancer.getUUID()) instanceof Dance dance) {
            Net.toPlayer(viewer, new ShishimaiFxPayload(ShishimaiFxPayload.DANCE, dancer.getId(), dance.start, 0));
        }
    }

    /**
     * Only the dance is dropped; pending tips and deferred actions stay and check for the player
     * themselves when they run.
     */
    public static void forget(UUID player) {
        DANCES.remove(player);
    }

    public static void clear() {
        DANCES.clear();
        LATER.clear();
        PENDING.clear();
        TOSSING.clear();
    }

    private static void later(ServerLevel level, int ticks, Runnable action) {
        // Deferred times use the overworld clock, matching the check in tick().
        LATER.add(new Later(level.getServer().overworld().getGameTime() + ticks, action));
    }

    /**
     * A key that changes with each new year: the in-world year count while New
     * Year mode is on and a year has been counted, otherwise a negative key from
     * the overworld day time in blocks of 192000 ticks.
     */
    static int yearKey(ServerLevel level) {
        int year = NewYearData.get(level).yearCount;
        // The counted year is used only while New Year mode is on and at least one year has been
        // counted.
        if (year > 0 && Config.NEW_YEAR_MODE.get() != Config.NewYearMode.OFF) return year;
        // The fallback is always negative (-1, -2, ...) so it can never match a real year count;
        // each block of 192000 ticks is eight in-game days, so days 0 to 7 give -1 and day 8 gives
        // -2.
        return -(int) Math.floorDiv(level.getServer().overworld().getDayTime(), 192000L) - 1;
    }

    /** Carries the lion and tip marks over from a converted entity to its new body. */
    public static void onConverted(LivingEntity from, LivingEntity to) {
        CompoundTag fromTag = from.getPersistentData();
        CompoundTag toTag = to.getPersistentData();
        for (String key : new String[]{ LION_YEAR, TIP_DAY }) {
            // Copies the tag so the two entities do not share one.
            if (fromTag.contains(key)) toTag.put(key, fromTag.get(key).copy());
        }
    }

    /** Private villager and zombie villager members, looked up by name once. */
    private static Field merchantTimer, levelUpPending;
    private static Method startConverting;
    private static boolean reflected;

    private static void reflect() {
        if (Shishimai.reflected) return;
        // Marked done before the lookups, so a failed lookup is logged only once and never
        // retried.
        Shishimai.reflected = true;
        try {
            Shishimai.merchantTimer = ObfuscationReflectionHelper.findField(Villager.class, "updateMerchantTimer");
            Shishimai.levelUpPending = ObfuscationReflectionHelper.findField(Villager.class, "increaseProfessionLevelOnUpdate");
        } catch (RuntimeException e) {
            MelroDex.LOGGER.warn("Shishimai: cannot reach the villager level-up ({}); bitten villagers only gain experience", e.toString());
        }
        try {
            Shishimai.startConverting = ObfuscationReflectionHelper.findMethod(ZombieVillager.class, "startConverting",
                    UUID.class, int.class);
        } catch (RuntimeException e) {
            MelroDex.LOGGER.warn("Shishimai: cannot reach the zombie villager cure directly ({}); using its save data", e.toString());
        }
    }

    /** Makes the villager level up shortly, through its private timer and flag. */
    private static void levelUpSoon(Villager villager) {
        Shishimai.reflect();
        // Without both fields the villager keeps only its experience and levels up whenever the
        // game's own check would do so.
        if (Shishimai.merchantTimer == null || Shishimai.levelUpPending == null) return;
        try {
            // The timer is set to 40 ticks so the level-up happens soon after the bite, not at
            // once.
            Shishimai.merchantTimer.setInt(villager, 40);
            Shishimai.levelUpPending.setBoolean(villager, true);
        } catch (IllegalAccessException e) {
            MelroDex.LOGGER.warn("Shishimai: villager level-up failed", e);
        }
    }

    /**
     * Starts the cure through {@code startConverting}, or failing that by writing
     * the conversion into the zombie's save data. Returns whether it is curing.
     */
    private static boolean startCuring(ZombieVillager zombie, UUID by) {
        Shishimai.reflect();
        if (Shishimai.startConverting != null) {
            try {
                // The conversion is set to 200 ticks and credited to the biter.
                Shishimai.startConverting.invoke(zombie, by, 200);
                return true;
            } catch (ReflectiveOperationException e) {
                MelroDex.LOGGER.warn("Shishimai: zombie villager cure failed", e);
            }
        }
        // The fallback writes the conversion into the zombie's own save data and reads it back;
        // isConverting then tells whether it took.
        CompoundTag tag = new CompoundTag();
        zombie.addAdditionalSaveData(tag);
        tag.putInt("ConversionTime", 200);
        tag.putUUID("ConversionPlayer", by);
        zombie.readAdditionalSaveData(tag);
        return zombie.isConverting();
    }
}
