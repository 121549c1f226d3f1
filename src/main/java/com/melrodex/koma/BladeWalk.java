package com.melrodex.koma;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.network.PopPayload;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.shishimai.Shishimai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The hawatari (blade walk), tracked on the server: a spinning koma held in the
 * off hand and walked along a sword held in the main hand.
 */
public final class BladeWalk {
	/** The koma reached the tip of the blade. */
	public static final byte TIP = 1;
	/** The walk was finished. */
	public static final byte DONE = 2;
	/** The koma fell off the blade. */
	public static final byte FELL = 3;
	/** The walk was abandoned. No reward. */
	public static final byte ABORT = 4;

	/** Thirty seconds at 20 tps. Longer than that and the walk is dropped
	 *  rather than leak a map entry. */
	private static final int LIMIT = 600;

	/**
	 * Walks are keyed by player UUID and live only in memory, so forget and clear must be called
	 * when players leave or the server stops.
	 */
	private static final Map<UUID, Walk> WALKS = new HashMap<>();
	/**
	 * Stores the koma spin start time already rewarded with applause for each player.
	 */
	private static final Map<UUID, Long> APPLAUDED = new HashMap<>();

	private BladeWalk() {
	}

	private static final class Walk {
		final long start;
		boolean tip;

		Walk(long start) {
			this.start = start;
		}
	}

	/** Is everything in place for the trick to begin at all? */
	public static boolean canStart(Player player) {
		KomaSpin spin = KomaItem.spin(player.getOffhandItem());
		return player.getMainHandItem().is(ItemTags.SWORDS)
				&& spin != null && spin.standing(player.level().getGameTime());
	}

	/** Starts tracking a walk and plays a sound in front of the player. */
	public static void start(ServerPlayer player) {
		WALKS.put(player.getUUID(), new Walk(player.level().getGameTime()));
		Vec3 at = player.getEyePosition().add(player.getLookAngle().scale(0.7));
		player.level().playSound(null, at.x, at.y, at.z, ModSounds.KOMA_LAND.get(), SoundSource.PLAYERS, 0.5f, 1.6f);
	}

	/** Still stepping? */
	public static boolean walking(Player player) {
		return WALKS.containsKey(player.getUUID());
	}

	/**
	 * The client's report on how the walk went. A finished walk is only rewarded
	 * if the tip was reached and enough time has passed.
	 */
	public static void onTrick(ServerPlayer player, byte kind, float along) {
		// ignore a non-finite value from the client
		if (!Float.isFinite(along)) along = 0;
		Walk walk = WALKS.get(player.getUUID());
		// Reports for a player with no walk on record are ignored, including a second report after
		// the walk has ended.
		if (walk == null) return;
		long now = player.level().getGameTime();
		switch (kind) {
			case TIP -> {
				// a tip reached too early is ignored
				if (now - walk.start >= 10) walk.tip = true;
			}
			case DONE -> {
				// The entry is removed before the checks, so a finished report ends the walk
				// whether or not it is rewarded.
				WALKS.remove(player.getUUID());
				// the sword and the standing koma must still be in hand
				if (walk.tip && now - walk.start >= 25 && canStart(player)) done(player);
			}
			case FELL -> {
				WALKS.remove(player.getUUID());
				fell(player, Math.max(0, Math.min(1, along)));
			}
			// ABORT and any unknown kind end the walk with no reward and nothing dropped.
			default -> WALKS.remove(player.getUUID());
		}
	}

	/** Drops walks whose player is gone, dead, no longer set up for the trick,
	 *  or past the limit. Says nothing, because nobody fell. */
	public static void tick(MinecraftServer server) {
		if (WALKS.isEmpty()) return;
		// The keys are copied first because entries are removed while looping.
		for (UUID id : new ArrayList<>(WALKS.keySet())) {
			ServerPlayer player = server.getPlayerList().getPlayer(id);
			Walk walk = WALKS.get(id);
			if (player == null || !player.isAlive() || !canStart(player)
					|| player.level().getGameTime() - walk.start > LIMIT) {
				WALKS.remove(id);
			}
		}
	}

	public static void forget(UUID player) {
		WALKS.remove(player);
		APPLAUDED.remove(player);
	}

	public static void clear() {
		WALKS.clear();
		APPLAUDED.clear();
	}

	/**
	 * The walk succeeded: advancement, pop text, sparkles and a chime, then
	 * applause from onlookers. Repeating it on the same spin earns no tips.
	 */
	private static void done(ServerPlayer player) {
		ServerLevel level = player.serverLevel();
		Vec3 at = player.getEyePosition().add(player.getLookAngle().scale(0.8));
		ModAdvancements.grant(player, "hawatari");
		PopPayload.send(level, at.add(0, 0.5, 0),
				"message.melrodex.koma.pop_omigoto", 0xFFE070, 1.3f);
		level.sendParticles(ModParticles.GOLD_SPARKLE.get(),
				at.x, at.y, at.z, 16, 0.3, 0.2, 0.3, 0.05);
		level.playSound(null, at.x, at.y, at.z, ModSounds.TOSHIGAMI_CHIME.get(),
				SoundSource.PLAYERS, 0.5f, 1.3f);
		KomaSpin spin = KomaItem.spin(player.getOffhandItem());
		Long since = spin == null ? null : spin.since();
		// A repeat on the same spin, matched by its start time, still grants the advancement and
		// effects but offers no tip chance.
		boolean again = since != null && since.equals(APPLAUDED.get(player.getUUID()));
		if (since != null) APPLAUDED.put(player.getUUID(), since);
		int tips = Shishimai.applause(
				player, 10.0, again ? 0.0f : 0.6f);
		player.displayClientMessage(Component.translatable(tips > 0
				? "message.melrodex.koma.hawatari_tips" : "message.melrodex.koma.hawatari", tips)
				.withStyle(ChatFormatting.GOLD), true);
	}

	/**
	 * The walk failed: the koma leaves the off hand and is dropped near where it
	 * slipped off the blade.
	 */
	private static void fell(ServerPlayer player, float along) {
		ItemStack off = player.getOffhandItem();
		KomaSpin spin = KomaItem.spin(off);
		// If the off hand no longer holds a spinning koma, nothing is dropped or sent.
		if (spin == null) return;
		ServerLevel level = player.serverLevel();
		Vec3 look = player.getLookAngle();
		Vec3 right = look.cross(new Vec3(0, 1, 0));
		// When looking almost straight up or down the cross product is near zero, so a fixed
		// sideways axis is used instead.
		right = right.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : right.normalize();
		Vec3 eye = player.getEyePosition();
		// Along moves the drop point forward and to the side, from 0.6 ahead and 0.3 to the right
		// at the hilt to 1.3 ahead and 0.2 to the left at the tip.
		Vec3 at = eye.add(look.scale(0.6 + 0.7 * along))
				.add(right.scale(0.3 - 0.5 * along))
				.add(0, -0.3, 0);
		// do not drop it through a block
		BlockHitResult hit = level.clip(new ClipContext(
				eye, at, ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE, player));
		if (hit.getType() != HitResult.Type.MISS) {
			// The drop is pulled 0.3 back toward the eye from the hit point so the entity does not
			// start inside the block face.
			at = hit.getLocation().add(eye.subtract(hit.getLocation()).normalize().scale(0.3));
		}
		ItemStack top = off.copyWithCount(1);
		// Only one item is dropped, with its spin data removed; the live spin goes to the entity
		// as its speed.
		top.remove(ModDataComponents.KOMA_SPIN.get());
		KomaEntity.drop(level, at, look.scale(0.04), top, spin.omegaAt(level.getGameTime()), player);
		// The whole off-hand stack is cleared, including any extra koma beyond the one dropped.
		player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
		PopPayload.send(level, at.add(0, 0.4, 0),
				"message.melrodex.koma.pop_poro", 0xFFFFFF, 0.8f);
	}
}
