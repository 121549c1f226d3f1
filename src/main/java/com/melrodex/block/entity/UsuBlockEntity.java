/*
 * Runs a timed pounding game on a block: rice is added, then pounds and turns land on beats that
 * the server checks and scores until progress reaches Rhythm.DONE and a grade fixes the mochi
 * yield. handlePound and handleTurn take a cycle number and a judgment and record them in a
 * four-slot ring keyed by cycle number. serverTick closes each elapsed cycle through finishCycle,
 * which reads that ring, sets the tempo and can end an idle session. Every state change goes
 * through markUpdated, which marks the entity for saving and pushes a full update tag, while
 * broadcastEvent sends one-off cue payloads to players tracking the chunk. Only the batch score
 * fields go to disk; session fields travel only in the client update tag.
 */
package com.melrodex.block.entity;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.mochitsuki.MochiGrade;
import com.melrodex.mochitsuki.MochitsukiPartner;
import com.melrodex.mochitsuki.Rhythm;
import com.melrodex.network.Net;
import com.melrodex.network.UsuEventPayload;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModSounds;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The usu (mortar) block entity: runs the server-side mochi pounding rhythm
 * game and syncs its state to clients, exposing it to the renderer through
 * public getters.
 */
public class UsuBlockEntity extends BlockEntity {
    /**
     * Cap on rice portions; addRice refuses a fifth, and every collect result scales with the rice
     * count.
     */
    public static final int MAX_RICE = 4;
    /**
     * Squared limit of 6.5 blocks (42.25), compared with the player's squared distance to the
     * block centre so no square root is taken.
     */
    private static final double MAX_REACH_SQR = 6.5 * 6.5;

    /**
     * EMPTY becomes RICE on the first addRice, DONE when progress completes, and EMPTY again on
     * collect.
     */
    public enum State { EMPTY, RICE, DONE }

    /**
     * Who handles the turns: nobody, a player turner, or a rabbit entity.
     */
    public enum Partner { NONE, PLAYER, RABBIT }

    // ---- synced core (saved, sent to tracking clients) ----
    private State state = State.EMPTY;
    /**
     * Portions inserted, 0 to MAX_RICE; used for yield, XP and the early-stop returns.
     */
    private int rice;
    /**
     * Capped at Rhythm.DONE; reaching it completes the batch, and any value above zero blocks
     * further rice.
     */
    private float progress;
    /**
     * Counts every resolved pound, including rejected BAD ones, so misses pull accuracy down.
     */
    private int pounds;
    /**
     * Sum of judgment scores; divided by three times pounds to give accuracy.
     */
    private int scoreSum;
    private int perfects;
    /**
     * Cleared by a non-combo pound, a BAD turn, a pounded beat nobody turned, or an idle end.
     */
    private int combo;
    /**
     * Best streak of the batch; 18 or more can lift the final grade one step.
     */
    private int maxCombo;
    /**
     * Meaningful only once state is DONE; set in complete and returned to NAMI by reset.
     */
    private MochiGrade grade = MochiGrade.NAMI;

    // ---- session state ----
    private boolean active;
    /**
     * Number of the running cycle; pounds and turns are accepted only for this cycle and its two
     * neighbours.
     */
    private int cycleIndex;
    /**
     * Game time when cycle cycleIndex began; finishCycle adds cycleLength so cycles stay back to
     * back.
     */
    private double cycleStart;
    private float cycleLength = Rhythm.START_CYCLE;
    /**
     * Length already chosen for the following cycle; finishCycle shifts it into cycleLength, so a
     * tempo change takes effect one cycle late.
     */
    private float nextCycleLength = Rhythm.START_CYCLE;
    /**
     * Consecutive closed cycles with no pound; two end the session.
     */
    private int idleCycles;
    /**
     * Set when a session starts; neither endSession nor reset clears it, so playerTurns still
     * recognises this player afterwards.
     */
    @Nullable
    private UUID pounder;
    /**
     * Player hands partner; set by handleTurn, cleared when a session ends or a rabbit takes over.
     */
    @Nullable
    private UUID turner;
    private Partner partner = Partner.NONE;
    /**
     * Runtime entity id of the rabbit partner, -1 when none; validateRabbit looks it up again on
     * each tick.
     */
    private int partnerEntityId = -1;

    // ---- server-only session scratch (never saved or sent) ----
    private float peakIntensity;
    /**
     * Four-slot ring keyed by cycle & 3: ringCycle holds the cycle owning each slot (-1 free),
     * ringPound and ringTurn hold that cycle's judgment ordinal or -1. Four slots cover the
     * three-cycle window without two live cycles sharing a slot.
     */
    private final int[] ringCycle = {-1, -1, -1, -1};
    private final byte[] ringPound = new byte[4];
    private final byte[] ringTurn = new byte[4];

    // ---- client-only: renderer playback cues (not saved/sent) ----
    public double clientPoundTime = -1000;
    public double clientTurnTime = -1000;
    public double clientCompleteTime = -1000;
    /** Game time of the last stick cue ({@code -1000} = none). */
    public double clientStickTime = -1000;
    /** Turns seen so far on the client. */
    public int clientTurnCount;
    /** The judgment behind the last rendered hit. */
    public Judgment clientLastJudgment = Judgment.GOOD;
    /** Combo predicted locally on the client ({@code -1} = none). */
    public int clientPredictedCombo = -1;
    /** Game time of the last local prediction ({@code -1000} = never). */
    public double clientPredictionTime = -1000;

    /** Block entities currently loaded on the client. */
    public static final Set<UsuBlockEntity> CLIENT_LOADED =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Byte arrays start at 0, which is a real Judgment ordinal, so both are filled with -1 to mean
     * nothing recorded.
     */
    public UsuBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.USU.get(), pos, blockState);
        java.util.Arrays.fill(ringPound, (byte) -1);
        java.util.Arrays.fill(ringTurn, (byte) -1);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only client instances join CLIENT_LOADED; its weak keys let the set release entities
        // that are no longer referenced.
        if (level != null && level.isClientSide) {
            CLIENT_LOADED.add(this);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Removal runs on both sides; a server instance was never added, so there it has no
        // effect.
        CLIENT_LOADED.remove(this);
    }

    // ---- read access ----

    public State getState() { return state; }

    public int getRice() { return rice; }

    public float getProgress() { return progress; }

    public int getCombo() { return combo; }

    public MochiGrade getGrade() { return grade; }

    public boolean isActive() { return active; }

    public Partner getPartner() { return partner; }

    public int getPartnerEntityId() { return partnerEntityId; }

    @Nullable
    public UUID getPounder() { return pounder; }

    @Nullable
    public UUID getTurner() { return turner; }

    /** A snapshot of the current timeline. */
    public Rhythm.Timeline timeline() {
        // Copies the four timing fields into a new record, so beat times can be computed without
        // reading the live fields.
        return new Rhythm.Timeline(cycleIndex, cycleStart, cycleLength, nextCycleLength);
    }

    /** Current intensity of the rhythm; 0 while idle. */
    public float currentIntensity() {
        return active ? Rhythm.intensity(cycleLength) : 0f;
    }

    public float getAccuracy() {
        // Averages the score per pound on a scale of 3: four pounds totalling 9 give 9 / 12 =
        // 0.75; no pounds gives 0 instead of dividing by zero.
        return pounds == 0 ? 0f : scoreSum / (3f * pounds);
    }

    /** True when {@code player} is the one who should be tapping the turn hand. */
    public boolean playerTurns(UUID player) {
        // A rabbit partner always does the turning.
        if (partner == Partner.RABBIT) {
            return false;
        }
        // Once a turner is set, only that player turns.
        if (turner != null) {
            return turner.equals(player);
        }
        // Without a turner the pounder turns as well, and with no pounder recorded anyone may.
        return player.equals(pounder) || pounder == null;
    }

    public boolean hasHandsPartner() {
        return partner != Partner.NONE;
    }

    // ---- server-side interaction ----

    /** Adds one portion of rice, up to {@link #MAX_RICE}, before pounding starts. */
    public boolean addRice(Player player, ItemStack stack) {
        // Finished mochi must be collected before new rice goes in.
        if (state == State.DONE) {
            return false;
        }
        // Rice is fixed once any progress exists or the mortar holds MAX_RICE portions.
        if (state == State.RICE && (progress > 0 || rice >= MAX_RICE)) {
            return false;
        }
        state = State.RICE;
        rice++;
        // Creative players keep the item.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
        level.playSound(null, worldPosition, ModSounds.USU_INSERT.get(), SoundSource.BLOCKS,
                0.8f, 0.9f + level.random.nextFloat() * 0.2f);
        // An extra of -1 means no entity is attached to the event.
        broadcastEvent(UsuEventPayload.INSERT, Judgment.GOOD, -1);
        markUpdated();
        return true;
    }

    /**
     * Collects finished mochi, or, when stopped early, half-pounded mochi or
     * the unpounded rice.
     */
    public boolean collect(Player player, boolean early) {
        if (state == State.DONE) {
            // The item count comes from the grade's yield rule applied to the rice count.
            give(player, new ItemStack(ModItems.TSUKITATE_MOCHI.get(), grade.yieldFor(rice)));
            if (grade == MochiGrade.GOKUJO) {
                ModAdvancements.grant(player, "gokujo");
            }
            if (level instanceof ServerLevel serverLevel) {
                // XP grows with grade rank and rice: ordinal 2 with 4 rice gives 2 + 6 + 4 = 12.
                int xp = 2 + grade.ordinal() * 3 + rice;
                ExperienceOrb.award(serverLevel, Vec3.atCenterOf(worldPosition).add(0, 0.5, 0), xp);
            }
            level.playSound(null, worldPosition, ModSounds.MOCHI_STRETCH.get(), SoundSource.BLOCKS, 1f, 1f);
            broadcastEvent(UsuEventPayload.COLLECT, Judgment.GOOD, player.getId());
            // Returning to EMPTY means a second click cannot collect the same batch again.
            reset();
            return true;
        }
        // Early stops apply only in RICE; with progress above zero but below HANGOROSHI_MIN
        // nothing is given and the call returns false.
        if (state == State.RICE && early) {
            if (progress >= Rhythm.HANGOROSHI_MIN) {
                // Half-pounded output is twice the rice count, so 3 rice gives 6.
                give(player, new ItemStack(ModItems.HANGOROSHI.get(), rice * 2));
                level.playSound(null, worldPosition, ModSounds.MOCHI_STRETCH.get(), SoundSource.BLOCKS, 0.8f, 1.3f);
                broadcastEvent(UsuEventPayload.COLLECT, Judgment.BAD, player.getId());
                reset();
                return true;
            }
            if (progress <= 0f) {
                // Nothing pounded yet, so the rice comes back one for one.
                give(player, new ItemStack(ModItems.STEAMED_MOCHIGOME.get(), rice));
                reset();
                return true;
            }
        }
        return false;
    }

    private void give(Player player, ItemStack stack) {
        // Falls back to dropping the stack at the player when the inventory add reports failure.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    /**
     * Clears the batch and the session but keeps pounder and a rabbit partner, since endSession
     * only drops a player partner.
     */
    private void reset() {
        state = State.EMPTY;
        rice = 0;
        progress = 0;
        pounds = 0;
        scoreSum = 0;
        perfects = 0;
        combo = 0;
        maxCombo = 0;
        grade = MochiGrade.NAMI;
        peakIntensity = 0;
        endSession();
        markUpdated();
    }

    /**
     * Stops the rhythm without touching progress or score; the next pound finds the session
     * inactive and starts a new one at cycle 0.
     */
    private void endSession() {
        active = false;
        cycleIndex = 0;
        cycleLength = Rhythm.START_CYCLE;
        nextCycleLength = Rhythm.START_CYCLE;
        idleCycles = 0;
        turner = null;
        if (partner == Partner.PLAYER) {
            partner = Partner.NONE;
        }
        // Frees every ring slot; the pound and turn bytes are cleared later, when claimSlot reuses
        // a slot.
        java.util.Arrays.fill(ringCycle, -1);
    }

    /**
     * Null removes only a rabbit partner, falling back to PLAYER if a turner is still set; a
     * non-null entity replaces any partner and unseats the player turner.
     */
    public void setRabbitPartner(@Nullable Entity rabbit) {
        if (rabbit == null) {
            if (partner == Partner.RABBIT) {
                partner = turner != null ? Partner.PLAYER : Partner.NONE;
                partnerEntityId = -1;
                markUpdated();
            }
        } else {
            partner = Partner.RABBIT;
            partnerEntityId = rabbit.getId();
            turner = null;
            markUpdated();
        }
    }

    /**
     * Resolves a pound. The first pound starts a session. Otherwise
     * {@code cycle} must lie within one beat of the current cycle and not
     * repeat an already pounded beat; if not, the pound is a {@code BAD} that
     * grants no progress and breaks the combo. A valid pound takes the
     * client-reported judgment ({@code BONK} only with a hands partner).
     */
    public void handlePound(ServerPlayer player, int cycle, Judgment reported) {
        // A pound is ignored unless rice is in progress and the player is within reach.
        if (state != State.RICE
                || player.distanceToSqr(Vec3.atCenterOf(worldPosition)) > MAX_REACH_SQR) {
            return;
        }
        double now = level.getGameTime();
        boolean counts;
        Judgment judgment;
        // The first pound of a session is always START recorded in cycle 0, whatever cycle was
        // passed.
        if (!active) {
            startSession(player, now);
            judgment = Judgment.START;
            counts = true;
            recordPound(0, judgment);
        } else if (cycle < cycleIndex - 1 || cycle > cycleIndex + 1) {
            judgment = Judgment.BAD;
            // Setting cycle to -1 makes applyPound treat the pound as not counting: it is still
            // scored but grants no progress and breaks the combo.
            cycle = -1;
            counts = false;
        } else if (slotFor(cycle) >= 0 && ringPound[slotFor(cycle)] >= 0) {
            judgment = Judgment.BAD; // double-tap on a filled beat
            cycle = -1;
            counts = false;
        } else {
            // The passed judgment is taken as is, except that BONK needs a hands partner and START
            // outside a session start becomes GOOD.
            judgment = switch (reported) {
                case PERFECT, GOOD, BAD -> reported;
                case BONK -> hasHandsPartner() ? Judgment.BONK : Judgment.BAD;
                case START -> Judgment.GOOD;
            };
            counts = true;
            recordPound(cycle, judgment);
        }
        // startSession always sets pounder, so this only fills a missing pounder during a running
        // session; later pounds by others still score.
        if (pounder == null) {
            pounder = player.getUUID();
        }
        // Both BAD branches set cycle to -1, so neither reaches applyPound with counts true.
        applyPound(player, judgment, counts && cycle >= 0);
    }

    /**
     * Restarts timing at the current game time with the start tempo; the pound and turn bytes are
     * left as they are because freed slots are cleared when claimed.
     */
    private void startSession(ServerPlayer player, double now) {
        active = true;
        cycleIndex = 0;
        cycleStart = now;
        cycleLength = Rhythm.START_CYCLE;
        nextCycleLength = Rhythm.START_CYCLE;
        idleCycles = 0;
        pounder = player.getUUID();
        java.util.Arrays.fill(ringCycle, -1);
        if (partner == Partner.PLAYER) {
            // A new session drops the previous player partner; they rejoin by turning again.
            partner = Partner.NONE;
            turner = null;
        }
    }

    private void applyPound(ServerPlayer player, Judgment judgment, boolean counts) {
        // pounds and scoreSum grow even for rejected pounds, so every pound affects accuracy.
        pounds++;
        scoreSum += judgment.score;
        if (judgment == Judgment.PERFECT) {
            perfects++;
        }
        // The streak grows only when the pound counts and its judgment keeps the combo.
        if (counts && judgment.keepsCombo()) {
            combo++;
            maxCombo = Math.max(maxCombo, combo);
        } else {
            combo = 0;
        }
        if (counts) {
            // Clamping to DONE stops progress from overshooting.
            progress = Math.min(Rhythm.DONE, progress + judgment.progress);
        }
        // Intensity is sampled at each pound; its peak feeds the grade bonus in complete.
        peakIntensity = Math.max(peakIntensity, currentIntensity());
        if (judgment == Judgment.BONK) {
            onBonk(player);
        }
        player.swing(InteractionHand.MAIN_HAND);
        broadcastEvent(UsuEventPayload.POUND, judgment, player.getId());
        // Completion runs before markUpdated, so the client update already carries DONE and the
        // grade.
        if (progress >= Rhythm.DONE) {
            complete();
        }
        markUpdated();
    }

    private void onBonk(ServerPlayer pounderPlayer) {
        // A bonk hurts the player turner for 1 damage credited to the pounder, but never when the
        // pounder is also the turner.
        if (partner == Partner.PLAYER && turner != null) {
            Player turnerPlayer = level.getPlayerByUUID(turner);
            if (turnerPlayer != null && turnerPlayer != pounderPlayer) {
                turnerPlayer.hurt(level.damageSources().playerAttack(pounderPlayer), 1f);
            }
        } else if (partner == Partner.RABBIT && partnerEntityId >= 0) {
            Entity rabbit = level.getEntity(partnerEntityId);
            // The rabbit reacts only if the entity implements MochitsukiPartner.
            if (rabbit instanceof MochitsukiPartner p) {
                p.onBonked(this);
            }
        }
        level.playSound(null, worldPosition, ModSounds.USU_BONK.get(), SoundSource.BLOCKS, 1f, 1f);
    }

    /**
     * Resolves a turn. A player other than the pounder who turns becomes the
     * hands partner; no player may turn while a rabbit partners. A turn counts
     * only within one beat of the current cycle and once per cycle; the
     * reported judgment is kept if {@code PERFECT} or {@code GOOD}, otherwise
     * it is a {@code BAD} that breaks the combo.
     */
    public void handleTurn(ServerPlayer player, int cycle, Judgment reported) {
        // Turns need a running session; only a pound starts one.
        if (state != State.RICE || !active
                || player.distanceToSqr(Vec3.atCenterOf(worldPosition)) > MAX_REACH_SQR) {
            return;
        }
        UUID id = player.getUUID();
        if (partner == Partner.RABBIT) {
            return;
        }
        // Any player other than the pounder who turns becomes the partner, even if their cycle
        // then falls outside the window and nothing is recorded.
        if (!id.equals(pounder) && (turner == null || !turner.equals(id))) {
            turner = id;
            partner = Partner.PLAYER;
        }
        if (cycle < cycleIndex - 1 || cycle > cycleIndex + 1) {
            return;
        }
        // Claiming a slot overwrites whatever older cycle shared cycle & 3.
        int slot = slotFor(cycle);
        if (slot < 0) {
            slot = claimSlot(cycle);
        }
        // One turn per cycle; later turns on a judged cycle do nothing.
        if (ringTurn[slot] >= 0) {
            return;
        }
        // A BONK or START passed for a turn is downgraded to BAD.
        Judgment judgment = reported == Judgment.PERFECT || reported == Judgment.GOOD
                ? reported : Judgment.BAD;
        ringTurn[slot] = (byte) judgment.ordinal();
        // Turns never change progress or score; here a BAD only breaks the combo, and finishCycle
        // later checks whether the turn slot was filled.
        if (!judgment.keepsCombo()) {
            combo = 0;
        }
        player.swing(InteractionHand.OFF_HAND);
        broadcastEvent(UsuEventPayload.TURN, judgment, player.getId());
        markUpdated();
    }

    /**
     * Rabbit turns are always PERFECT and follow the same one-per-cycle slot rule as player turns;
     * the event's extra is the rabbit's entity id.
     */
    private void partnerTurn(int cycle) {
        int slot = slotFor(cycle);
        if (slot < 0) {
            slot = claimSlot(cycle);
        }
        if (ringTurn[slot] >= 0) {
            return;
        }
        ringTurn[slot] = (byte) Judgment.PERFECT.ordinal();
        level.playSound(null, worldPosition, ModSounds.USU_TURN.get(), SoundSource.BLOCKS,
                0.7f, 1.15f + level.random.nextFloat() * 0.1f);
        broadcastEvent(UsuEventPayload.TURN, Judgment.PERFECT, partnerEntityId);
    }

    private void complete() {
        state = State.DONE;
        // The base grade comes from accuracy; if it is below GOKUJO and the session reached
        // intensity 0.95 with a best streak of at least 18, byId(ordinal + 1) raises it one rank.
        grade = MochiGrade.fromAccuracy(getAccuracy());
        if (grade != MochiGrade.GOKUJO && peakIntensity >= 0.95f && maxCombo >= 18) {
            grade = MochiGrade.byId(grade.ordinal() + 1);
        }
        // The session ends, but pounder and a rabbit partner stay.
        endSession();
        level.playSound(null, worldPosition, ModSounds.USU_COMPLETE.get(), SoundSource.BLOCKS, 1f, 1f);
        // Here extra carries the grade ordinal, not an entity id.
        broadcastEvent(UsuEventPayload.COMPLETE, Judgment.PERFECT, grade.ordinal());
        markUpdated();
    }

    /** Server tick: rabbit-partner auto-turns, cycle rollover, idle resolution. */
    public static void serverTick(Level level, BlockPos pos, BlockState blockState, UsuBlockEntity usu) {
        // Nothing is timed while the session is inactive.
        if (!usu.active) {
            return;
        }
        double now = level.getGameTime();
        if (usu.partner == Partner.RABBIT) {
            // Validation may drop the rabbit, so the partner is checked again.
            usu.validateRabbit();
            if (usu.partner == Partner.RABBIT) {
                // Both the running and the next cycle are checked, so a pound that landed early in
                // the next cycle still gets its rabbit turn once that beat's turn phase arrives.
                for (int c = usu.cycleIndex; c <= usu.cycleIndex + 1; c++) {
                    if (now >= usu.timeline().beatTime(c, Rhythm.TURN_PHASE)
                            && usu.cyclePounded(c)) {
                        usu.partnerTurn(c);
                    }
                }
            }
        }
        // Close every elapsed cycle; the loop re-reads state so an idle end
        // inside one tick stops the catch-up.
        for (int guard = 0; usu.active
                && now >= usu.cycleStart + usu.cycleLength * 1.5
                && guard++ < 8; ) {
            // A cycle closes half a cycle after its nominal end: start 100 with length 20 closes
            // at tick 130. The guard allows at most eight closures per tick.
            usu.finishCycle();
        }
    }

    /**
     * Drops the rabbit when its id no longer resolves, it has died, or it no longer partners this
     * block.
     */
    private void validateRabbit() {
        Entity entity = partnerEntityId >= 0 ? level.getEntity(partnerEntityId) : null;
        if (!(entity instanceof MochitsukiPartner p)
                || !entity.isAlive() || !p.isPartnerOf(worldPosition)) {
            setRabbitPartner(null);
        }
    }

    private boolean cyclePounded(int cycle) {
        int slot = slotFor(cycle);
        // A cycle without a slot has had no pound.
        return slot >= 0 && ringPound[slot] >= 0;
    }

    /**
     * Closes cycleIndex from its ring slot, picks the length of the cycle after next, then moves
     * the timeline forward one cycle.
     */
    private void finishCycle() {
        int slot = slotFor(cycleIndex);
        byte pound = slot >= 0 ? ringPound[slot] : -1;
        byte turn = slot >= 0 ? ringTurn[slot] : -1;
        float decided;
        if (pound < 0) {
            idleCycles++;
            if (idleCycles >= 2) {
                // Two dry cycles in a row end the session. The progress
                // already earned stands; only the streak dies.
                combo = 0;
                endSession();
                broadcastEvent(UsuEventPayload.PAUSE, Judgment.BAD, -1);
                markUpdated();
                return;
            }
            // An idle cycle slows the tempo by 12%: a next length of 20 becomes 22.4, capped at
            // Rhythm.MAX_CYCLE.
            decided = Math.min(Rhythm.MAX_CYCLE, nextCycleLength * 1.12f);
        } else {
            idleCycles = 0;
            // A pounded cycle lets Rhythm choose the tempo from its pound judgment.
            decided = Rhythm.nextCycle(nextCycleLength, Judgment.byId(pound));
            // Cycle 0, which holds the START pound, is exempt from the missing-turn check.
            if (turn < 0 && cycleIndex > 0) {
                combo = 0; // a pounded beat nobody turned breaks the chain
                broadcastEvent(UsuEventPayload.STICK, Judgment.BAD, -1);
            }
        }
        if (slot >= 0) {
            // Freeing the slot lets a later cycle with the same cycle & 3 claim it.
            ringCycle[slot] = -1;
        }
        // The new cycle begins exactly where the old one ended, and the length chosen earlier
        // becomes current.
        cycleStart += cycleLength;
        cycleIndex++;
        cycleLength = nextCycleLength;
        nextCycleLength = decided;
        markUpdated();
    }

    /**
     * The slot is cycle & 3, valid only while it belongs to this cycle: cycle 6 maps to slot 2 but
     * gets -1 if slot 2 still holds cycle 2.
     */
    private int slotFor(int cycle) {
        if (cycle < 0) {
            return -1;
        }
        int slot = cycle & 3;
        return ringCycle[slot] == cycle ? slot : -1;
    }

    /**
     * Takes the slot for cycle unconditionally, discarding any older cycle's pound and turn stored
     * there.
     */
    private int claimSlot(int cycle) {
        int slot = cycle & 3;
        ringCycle[slot] = cycle;
        ringPound[slot] = -1;
        ringTurn[slot] = -1;
        return slot;
    }

    private void recordPound(int cycle, Judgment judgment) {
        int slot = slotFor(cycle);
        if (slot < 0) {
            slot = claimSlot(cycle);
        }
        ringPound[slot] = (byte) judgment.ordinal();
    }

    private void broadcastEvent(byte type, Judgment judgment, int extra) {
        // Runs only on the server; every event also carries the current combo, narrowed to short.
        if (level instanceof ServerLevel serverLevel) {
            Net.trackingChunk(serverLevel, new ChunkPos(worldPosition),
                    new UsuEventPayload(worldPosition, type, (byte) judgment.ordinal(), (short) combo, extra));
        }
    }

    private void markUpdated() {
        // Marks the entity for saving, then asks the level to resend the block to clients, which
        // uses getUpdatePacket and in turn getUpdateTag.
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    // ---- persistence ----

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Reads both saved data and client update tags; only update tags hold Session, so after a
        // world load the session stays inactive with default timing.
        super.loadAdditional(tag, registries);
        // A stored ordinal above the range is clamped to the last constant.
        state = State.values()[Math.min(tag.getByte("State"), State.values().length - 1)];
        rice = tag.getInt("Rice");
        progress = tag.getFloat("Progress");
        pounds = tag.getInt("Pounds");
        scoreSum = tag.getInt("Score");
        perfects = tag.getInt("Perfects");
        combo = tag.getInt("Combo");
        maxCombo = tag.getInt("MaxCombo");
        grade = MochiGrade.byId(tag.getByte("Grade"));
        if (tag.contains("Session")) {
            CompoundTag s = tag.getCompound("Session");
            active = s.getBoolean("Active");
            cycleIndex = s.getInt("Index");
            cycleStart = s.getDouble("Start");
            cycleLength = s.getFloat("Length");
            nextCycleLength = s.getFloat("Next");
            partner = Partner.values()[Math.min(s.getByte("Partner"), Partner.values().length - 1)];
            partnerEntityId = s.getInt("PartnerId");
            pounder = s.hasUUID("Pounder") ? s.getUUID("Pounder") : null;
            turner = s.hasUUID("Turner") ? s.getUUID("Turner") : null;
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes only the batch fields; session timing and partners are never saved, so after a
        // reload the next pound starts a fresh session on the saved progress.
        super.saveAdditional(tag, registries);
        tag.putByte("State", (byte) state.ordinal());
        tag.putInt("Rice", rice);
        tag.putFloat("Progress", progress);
        tag.putInt("Pounds", pounds);
        tag.putInt("Score", scoreSum);
        tag.putInt("Perfects", perfects);
        tag.putInt("Combo", combo);
        tag.putInt("MaxCombo", maxCombo);
        tag.putByte("Grade", (byte) grade.ordinal());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Builds the full client sync: the batch fields plus a Session compound that
        // loadAdditional reads back on the client.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        CompoundTag s = new CompoundTag();
        s.putBoolean("Active", active);
        s.putInt("Index", cycleIndex);
        s.putDouble("Start", cycleStart);
        s.putFloat("Length", cycleLength);
        s.putFloat("Next", nextCycleLength);
        s.putByte("Partner", (byte) partner.ordinal());
        s.putInt("PartnerId", partnerEntityId);
        if (pounder != null) {
            s.putUUID("Pounder", pounder);
        }
        if (turner != null) {
            s.putUUID("Turner", turner);
        }
        tag.put("Session", s);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so every markUpdated sends the whole state.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
