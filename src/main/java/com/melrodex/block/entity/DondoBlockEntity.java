/*
 * Keeps the state of a bonfire block: a pile of fuel and offering stacks plus a light time, from
 * which every phase is computed on demand rather than stored. Right-clicks go through useItem and
 * useEmpty, which add a piece, take the last one back, light the pile or collect the ash. Once
 * lit, serverTick keeps the block's FIRE property in step with the phase, burns items and living
 * things inside the flame volume, warms nearby players, launches kakizome sheets and tries the
 * send-off of the gods. flameTop feeds both the server's burn box and the client's particles, and
 * block events carry pops, the collapse and the lighting burst to clients. Saves hold the full
 * pile, but the client sync tag sends only the core fields and up to 16 offering ids, so
 * loadAdditional merges recounted totals with the sent ones.
 */
package com.melrodex.block.entity;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.block.DondoBlock;
import com.melrodex.daruma.Wishes;
import com.melrodex.dondo.Dondo;
import com.melrodex.entity.ToshigamiEntity;
import com.melrodex.fx.Fx;
import com.melrodex.item.MochiPoleItem;
import com.melrodex.kakizome.Kakizome;
import com.melrodex.newyear.NewYearData;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.omikuji.Fortune;
import com.melrodex.omikuji.Omikuji;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.registry.ModTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import vectorwing.farmersdelight.common.registry.ModEffects;

/**
 * The dondo bonfire: a pile of fuel and offerings that, once lit, runs
 * through timed phases (ignite, blaze, collapse, embers, ash), burns what
 * is thrown in, warms nearby players and can send off the visiting gods.
 */
public class DondoBlockEntity extends BlockEntity {

	/**
	 * Upper bound for fill. stack() clamps to it, and a full pile still accepts offerings.
	 * flameTop divides by it, so a full pile gets the largest roar.
	 */
	public static final int MAX_FILL = 48;
	/** Minimum fill to light. */
	public static final int MIN_FILL = 12;
	/** Ignition phase length, in ticks. */
	public static final int IGNITE = 160;
	/** Phase durations that are fixed, in ticks. */
	public static final int COLLAPSE = 40;
	/**
	 * Length of the embers phase in ticks (three minutes at 20 ticks a second). After it, phase()
	 * reports ASH.
	 */
	public static final int EMBERS = 3600;
	/**
	 * Ticks after the end of ignition before serverTick starts calling tryAscent.
	 */
	public static final int ASCENT_DELAY = 100;

	/**
	 * Block event ids. On the server, triggerEvent returns true for 1 through 4, so these events
	 * are passed on to clients.
	 */
	public static final int EVENT_POP = 1;
	public static final int EVENT_COLLAPSE = 2;
	public static final int EVENT_LIGHT = 3;
	public static final int EVENT_BURN = 4;

	/**
	 * Listed in time order. phase(long) walks the same order with cumulative thresholds.
	 */
	public enum Phase { UNLIT, IGNITE, BLAZE, COLLAPSE, EMBERS, ASH }

	/** Lit time while unlit. */
	private static final long UNLIT = Long.MIN_VALUE;
	/**
	 * Cap on pieces kept in stacked. It applies to hand stacking and to offerings burnt while lit.
	 */
	private static final int MAX_STACKED = 64;

	/**
	 * Fuel total from Dondo.fuelValue of each stacked piece, clamped to 0..MAX_FILL. It sets the
	 * blaze length, the flame height and the ash count.
	 */
	private int fill;
	/** Everything piled on the pyre, plus offerings burnt while it is lit. */
	private final List<ItemStack> stacked = new ArrayList<>();
	/**
	 * Game time at lighting, or the UNLIT sentinel. Phases are derived from now minus this value.
	 */
	private long litTime = UNLIT;
	/**
	 * Blaze phase length in ticks, fixed at lighting as 400 + 12 * fill.
	 */
	private int blaze;
	/**
	 * True once any offering is in the pile or has been burnt. It is also persisted, because burnt
	 * kakizome and overflow offerings never enter stacked.
	 */
	private boolean sacred;
	/**
	 * Count of yorishiro pieces, stacked or burnt. tryAscent needs it above zero.
	 */
	private int yorishiro;
	/**
	 * Latched once the send-off has run or has been found to have nothing to send off, so
	 * serverTick stops calling tryAscent.
	 */
	private boolean ascended;
	/**
	 * Latched by launchSheets so the stacked kakizome fly only once per lighting.
	 */
	private boolean sheetsFlown;

	/** Client-only: time and seed of the last pop event. */
	public long clientPopTime = Long.MIN_VALUE / 2;
	/**
	 * Param of the last pop event, which seeds the pop spot. clientPopTime starts at
	 * Long.MIN_VALUE / 2, so subtracting it from a game time cannot overflow.
	 */
	public int clientPopSeed;

	/**
	 * Custom-data key that holds the UUID of the player who stacked a wish daruma.
	 */
	private static final String OFFERED_BY = "melrodex:offered_by";

	public DondoBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.DONDO.get(), pos, state);
	}

	// --- read API ----------------------------------------------------------

	public int fill() {
		return this.fill;
	}

	public boolean isLit() {
		// litTime holds the sentinel only while unlit; lighting replaces it with a real game time.
		return this.litTime != UNLIT;
	}

	public boolean isSacred() {
		return this.sacred;
	}

	public int yorishiro() {
		return this.yorishiro;
	}

	public int blazeTicks() {
		return this.blaze;
	}

	public List<ItemStack> stacked() {
		// Read-only view over the live list, so later changes show through it.
		return Collections.unmodifiableList(this.stacked);
	}

	public Phase phase() {
		// A block entity that is not yet in a level counts as unlit.
		return this.level == null ? Phase.UNLIT : phase(this.level.getGameTime());
	}

	public Phase phase(long now) {
		if (this.litTime == UNLIT) {
			return Phase.UNLIT;
		}
		// Ticks since lighting. The sentinel is checked first, so Long.MIN_VALUE is never
		// subtracted.
		long a = now - this.litTime;
		if (a < IGNITE) {
			return Phase.IGNITE;
		}
		// Example with fill 12, so blaze 544: BLAZE covers a from 160 to 703, COLLAPSE from 704 to
		// 743, EMBERS from 744 to 4343, and ASH from 4344.
		if (a < IGNITE + this.blaze) {
			return Phase.BLAZE;
		}
		if (a < IGNITE + this.blaze + COLLAPSE) {
			return Phase.COLLAPSE;
		}
		if (a < IGNITE + this.blaze + COLLAPSE + EMBERS) {
			return Phase.EMBERS;
		}
		// Reached once all four durations have passed. It stays ASH until collectAsh or removal.
		return Phase.ASH;
	}

	public float age(float partial) {
		if (this.level == null || this.litTime == UNLIT) {
			return -1;
		}
		// Ticks since lighting plus the render partial tick, or -1 when unlit or not yet in a
		// level.
		return (float) (this.level.getGameTime() - this.litTime) + partial;
	}

	public long blazeEnd() {
		// Measured from litTime, not an absolute game time. serverTick compares it against t.
		return IGNITE + this.blaze;
	}

	/** Flame top above the block, in blocks — used for both the renderer and
	 * the damage volume so the two can never disagree. */
	public float flameTop(float age) {
		// Negative ages come from age() while unlit, and give no flame.
		if (age < 0) {
			return 0;
		}
		float cover = Dondo.coverHeight(this.fill);
		if (age < IGNITE) {
			// Rises from 0.6 to cover + 0.6 along a smoothstep curve over the 160 ignition ticks.
			return cover * smooth(age / IGNITE) + 0.6F;
		}
		// Ranges from 1.2 at fill 0 to 3.6 at fill 48. For example, fill 24 gives 2.4.
		float roar = 1.2F + 2.4F * this.fill / MAX_FILL;
		if (age < IGNITE + this.blaze) {
			// Ramps over the first 40 blaze ticks from 7.8 to 7.8 + roar, then holds there.
			return 7.8F + roar * Math.min(1, (age - IGNITE) / 40.0F);
		}
		// Fraction of the 40-tick collapse. At c = 0.5 with roar 3.6 the top is lerp(0.5, 11.4,
		// 1.6) = 6.5.
		float c = (age - IGNITE - this.blaze) / COLLAPSE;
		if (c < 1) {
			return Mth.lerp(c, 7.8F + roar, 1.6F);
		}
		// Embers and ash keep a low fixed top.
		return 0.9F;
	}

	private static float smooth(float t) {
		t = Mth.clamp(t, 0, 1);
		// Smoothstep on the clamped input. For example, 0.25 maps to 0.15625 and 0.5 maps to 0.5.
		return t * t * (3 - 2 * t);
	}

	/** Heat contributed at a point; nothing while unlit or ash. */
	public int heatAt(Vec3 at) {
		Phase phase = phase();
		if (phase == Phase.UNLIT || phase == Phase.ASH) {
			return 0;
		}
		// Horizontal distance from the block centre. Vertical offset is handled separately.
		double dx = at.x - (this.worldPosition.getX() + 0.5);
		double dz = at.z - (this.worldPosition.getZ() + 0.5);
		double d = Math.sqrt(dx * dx + dz * dz);
		// Height above the block's bottom face.
		double y = at.y - this.worldPosition.getY();
		float age = age(0);
		return switch (phase) {
			// During ignition, heat 12 only inside the cone widened by 0.7 and below the current
			// flame top.
			case IGNITE -> y >= 0 && y <= flameTop(age) && d <= Dondo.coneRadius((float) y) + 0.7 ? 12 : 0;
			case BLAZE, COLLAPSE ->
				y >= -0.2 && y <= flameTop(age) && d <= 2.1 ? 20 : 0;
			// Embers give heat 12 in a low, narrower cylinder of fixed size.
			case EMBERS -> y >= 0 && y <= 1.9 && d <= 1.7 ? 12 : 0;
			default -> 0;
		};
	}

	// --- interaction -------------------------------------------------------

	public ItemInteractionResult useItem(ItemStack stack, Player player, InteractionHand hand) {
		if (this.level == null) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		Phase phase = phase();
		// Returned before any other check, so a mochi pole is never stacked or burnt here. The
		// click goes to the item's own use.
		if (stack.getItem() instanceof MochiPoleItem) {
			return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
		}
		// Any held item on a spent fire collects the ash, before fuel or starter checks.
		if (phase == Phase.ASH) {
			if (!this.level.isClientSide) {
				collectAsh(player);
			}
			return ItemInteractionResult.sidedSuccess(this.level.isClientSide);
		}
		// Lights only an unlit pile. A starter used on a lit fire falls through to the block's
		// default handling.
		if (Dondo.isFireStarter(stack)) {
			if (phase != Phase.UNLIT) {
				return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
			}
			if (!this.level.isClientSide) {
				light(stack, player, hand);
			}
			return ItemInteractionResult.sidedSuccess(this.level.isClientSide);
		}
		// Items without a positive fuel value are ignored, whether they are offerings or not.
		int value = Dondo.fuelValue(stack);
		if (value <= 0) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		// Pile changes run on the server only. The client just reports success so the hand swings.
		if (!this.level.isClientSide) {
			if (phase == Phase.UNLIT) {
				stack(stack, value, player);
			} else {
				toss(stack, player);
			}
		}
		// sidedSuccess gives SUCCESS on the client and CONSUME on the server.
		return ItemInteractionResult.sidedSuccess(this.level.isClientSide);
	}

	/** Bare-hand interactions — status, taking back the last piece while
	 * unlit, ash collection when spent. */
	public InteractionResult useEmpty(Player player) {
		if (this.level == null) {
			return InteractionResult.PASS;
		}
		Phase phase = phase();
		// The client cannot see the full pile, so it reports success and leaves the work to the
		// server.
		if (this.level.isClientSide) {
			return InteractionResult.SUCCESS;
		}
		if (phase == Phase.ASH) {
			collectAsh(player);
		} else if (phase == Phase.UNLIT && player.isSecondaryUseActive() && !this.stacked.isEmpty()) {
			// Taking back the last piece while the pile is still unlit.
			ItemStack back = forgetOfferer(this.stacked.remove(this.stacked.size() - 1));
			// Subtracts the piece's fuel value and floors at 0, since additions were clamped at
			// MAX_FILL.
			this.fill = Math.max(0, this.fill - Dondo.fuelValue(back));
			recount();
			// Items that do not fit in the inventory are dropped at the player.
			if (!player.getInventory().add(back)) {
				player.drop(back, false);
			}
			changed();
			status(player);
		} else {
			status(player);
		}
		return InteractionResult.CONSUME;
	}

	private void status(Player player) {
		// The default arm covers IGNITE, BLAZE and COLLAPSE. EMBERS has its own arm even though it
		// is listed after default.
		Component text = switch (phase()) {
			case ASH -> Component.translatable("message.melrodex.dondo.status_ash");
			// Both keys get fill, MAX_FILL and the yorishiro count as arguments. The ready key is
			// chosen once fill reaches MIN_FILL.
			case UNLIT -> Component.translatable(fill >= MIN_FILL
				? "message.melrodex.dondo.status_ready"
				: "message.melrodex.dondo.status", fill, MAX_FILL, yorishiro);
			default -> Component.translatable("message.melrodex.dondo.status_burning");
			case EMBERS -> Component.translatable("message.melrodex.dondo.status_embers");
		};
		player.displayClientMessage(text, true);
	}

	private void stack(ItemStack stack, int value, Player player) {
		ServerLevel level = (ServerLevel) this.level;
		// Parsed as (full and not an offering) or 64 pieces, so offerings still go on a full pile
		// until MAX_STACKED.
		if (this.fill >= MAX_FILL && !Dondo.isOffering(stack) || this.stacked.size() >= MAX_STACKED) {
			player.displayClientMessage(Component.translatable("message.melrodex.dondo.full"), true);
			return;
		}
		// Yorishiro decorations are refused while the god is still visiting.
		if (refuseDecoration(stack, player)) {
			return;
		}
		// Takes one item. Creative players keep their stack.
		ItemStack one = stack.copyWithCount(1);
		if (!player.getAbilities().instabuild) {
			stack.shrink(1);
		}
		// Only wish daruma carry the stacker's UUID, so light() can credit the wish to them.
		if (one.is(ModItems.WISH_DARUMA.get())) {
			markOfferer(one, player);
		}
		this.stacked.add(one);
		// The clamp means an offering on a full pile adds a piece without raising fill.
		this.fill = Math.min(MAX_FILL, this.fill + value);
		// Rebuilds sacred and yorishiro from the list rather than adjusting them incrementally.
		recount();
		changed();

		boolean offering = Dondo.isOffering(one);
		this.level.playSound(null, this.worldPosition,
			offering ? SoundEvents.BAMBOO_PLACE : SoundEvents.GRASS_PLACE, SoundSource.BLOCKS,
			1, 0.8F + this.level.random.nextFloat() * 0.3F);
		float h = Dondo.coverHeight(this.fill);
		// Item-break particles are spread around 60% of the cover height. The particle uses a bare
		// stack of the item, without components.
		level.sendParticles(new net.minecraft.core.particles.ItemParticleOption(
				net.minecraft.core.particles.ParticleTypes.ITEM, new ItemStack(one.getItem())),
			this.worldPosition.getX() + 0.5, this.worldPosition.getY() + h * 0.6,
			this.worldPosition.getZ() + 0.5, 10, 0.6, h * 0.25, 0.6, 0.05);
		if (offering) {
			level.sendParticles(ModParticles.GOLD_SPARKLE.get(),
				this.worldPosition.getX() + 0.5, this.worldPosition.getY() + h * 0.6,
				this.worldPosition.getZ() + 0.5, 6, 0.5, 0.4, 0.5, 0.02);
		}
		status(player);
	}

	private void toss(ItemStack stack, Player player) {
		// Same refusal as stacking. A refused item stays in hand.
		if (refuseDecoration(stack, player)) {
			return;
		}
		ItemStack one = stack.copyWithCount(1);
		if (!player.getAbilities().instabuild) {
			stack.shrink(1);
		}
		// Burns 1.4 blocks above the base. Non-server players are passed as null, so no omikuji is
		// tied.
		burn(one, player instanceof ServerPlayer sp ? sp : null,
			Vec3.atBottomCenterOf(this.worldPosition).add(0, 1.4, 0));
		// Always swings the main hand, whichever hand was used.
		player.swing(InteractionHand.MAIN_HAND, true);
	}

	/**
	 * Yorishiro may not be burnt while the god is still visiting; the
	 * player, if any, is told how many days remain.
	 *
	 * @return true when the item must NOT enter the pyre.
	 */
	private boolean refuseDecoration(ItemStack stack, @Nullable Player player) {
		// Only yorishiro are ever refused, and only while the god is still visiting. The cast
		// assumes a server-side caller.
		if (!stack.is(ModTags.Items.YORISHIRO)
			|| !NewYearManager.godStillVisiting((ServerLevel) this.level)) {
			return false;
		}
		if (player != null) {
			long days = NewYearManager.daysUntilKoshogatsu((ServerLevel) this.level);
			// Zero or negative days left selects the tonight message. Otherwise the day count is
			// shown.
			MutableComponent text = days <= 0
				? Component.translatable("message.melrodex.dondo.matsu_no_uchi_tonight")
				: Component.translatable("message.melrodex.dondo.matsu_no_uchi", days);
			player.displayClientMessage(text.withStyle(ChatFormatting.YELLOW), true);
		}
		return true;
	}

	private void recount() {
		// Resets both totals before rescanning, so duplicates or removals are never counted twice.
		this.sacred = false;
		this.yorishiro = 0;
		for (ItemStack s : this.stacked) {
			if (Dondo.isOffering(s)) {
				this.sacred = true;
			}
			if (s.is(ModTags.Items.YORISHIRO)) {
				this.yorishiro++;
			}
		}
	}

	private void light(ItemStack starter, Player player, InteractionHand hand) {
		// Lighting needs fill of at least 12. The starter is left untouched when it fails.
		if (this.fill < MIN_FILL) {
			player.displayClientMessage(Component.translatable("message.melrodex.dondo.need_more", MIN_FILL), true);
			return;
		}
		// A fire charge is consumed unless the player is in creative. Damageable starters lose one
		// durability. Any other starter is kept as is.
		if (starter.is(Items.FIRE_CHARGE)) {
			if (!player.getAbilities().instabuild) {
				starter.shrink(1);
			}
		} else if (starter.isDamageableItem()) {
			starter.hurtAndBreak(1, player,
				hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
		}

		// From here on, phase() and age() count from this tick.
		this.litTime = this.level.getGameTime();
		// For example, fill 12 gives 544 ticks and fill 48 gives 976.
		this.blaze = 400 + 12 * this.fill;
		// Both latches are cleared so sheets and the send-off can happen for this lighting.
		this.ascended = false;
		this.sheetsFlown = false;
		changed();
		// Sets FIRE to BURNING at once. serverTick then keeps FIRE matched to the phase.
		this.level.setBlock(this.worldPosition, getBlockState().setValue(DondoBlock.FIRE, DondoBlock.Fire.BURNING), Block.UPDATE_ALL);
		this.level.playSound(null, this.worldPosition, ModSounds.DONDO_IGNITE.get(), SoundSource.BLOCKS, 2.5F, 1);
		this.level.playSound(null, this.worldPosition, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1, 1);
		// Clients draw the ring of flames from this event in triggerEvent.
		this.level.blockEvent(this.worldPosition, getBlockState().getBlock(), EVENT_LIGHT, 0);
		// serverTick also calls register every tick, which also covers a pyre that was loaded
		// while already burning.
		Dondo.register(this.level, this.worldPosition);

		// Each stacked daruma's wish is offered for whoever stacked it, if
		// that player is online.
		for (ItemStack s : this.stacked) {
			if (!s.is(ModItems.WISH_DARUMA.get())) {
				continue;
			}
			UUID by = offerer(s);
			// If the stacker is offline, or the daruma has no marker, Wishes.offered receives
			// null.
			Wishes.offered(by == null ? null : ((ServerLevel) this.level).getServer().getPlayerList().getPlayer(by), s);
		}

		ModAdvancements.grant(player, "dondo");
		ServerLevel server = (ServerLevel) this.level;
		// Warn when yorishiro burn before the send-off can happen.
		if (this.yorishiro > 0 && !NewYearData.get(server).seenOff
			&& !NewYearManager.homesVisitedThisYear(server).isEmpty()
			&& !NewYearManager.sendOffOpen(server)) {
			// Sent only when yorishiro burn, homes were visited, the gods are not yet seen off,
			// and the send-off is not yet open.
			player.sendSystemMessage(Component.translatable("message.melrodex.dondo.too_early")
				.withStyle(ChatFormatting.YELLOW));
		}
		// The key depends on whether an offering is on the pile.
		Component lit = Component.translatable(this.sacred ? "message.melrodex.dondo.lit_sacred" : "message.melrodex.dondo.lit")
			.withStyle(ChatFormatting.GOLD);
		for (ServerPlayer p : ((ServerLevel) this.level).players()) {
			// Squared distance below 2304 means within 48 blocks of the block centre, in this
			// level only.
			if (p.distanceToSqr(Vec3.atCenterOf(this.worldPosition)) < 48 * 48) {
				p.displayClientMessage(lit, true);
			}
		}
	}

	private void collectAsh(Player player) {
		ServerLevel level = (ServerLevel) this.level;
		// Integer division: fill 48 gives 6 ash, fill 12 gives 3, and fill 23 also gives 3.
		int count = 2 + this.fill / 12;
		ItemStack ash = new ItemStack(ModItems.DONDO_ASH.get(), count);
		if (!player.getInventory().add(ash)) {
			player.drop(ash, false);
		}
		level.playSound(null, this.worldPosition, SoundEvents.SAND_BREAK, SoundSource.BLOCKS, 1, 0.8F);
		level.sendParticles(ParticleTypes.WHITE_ASH, this.worldPosition.getX() + 0.5,
			this.worldPosition.getY() + 0.4, this.worldPosition.getZ() + 0.5, 40, 1, 0.2, 1, 0.02);
		player.displayClientMessage(Component.translatable("message.melrodex.dondo.ash_collected"), true);
		// The block goes with the ash.
		this.fill = 0;
		// With the pile cleared and litTime reset, onRemoved (if called for this removal) finds
		// UNLIT and an empty list, so ash is not given twice.
		this.stacked.clear();
		this.litTime = UNLIT;
		level.removeBlock(this.worldPosition, false);
	}

	// --- burning -----------------------------------------------------------

	/** Drops the unlit pile, or the ash of a spent fire, when the block goes. */
	public void onRemoved(BlockState state) {
		// Server only. Clients keep no registry and drop nothing.
		if (this.level != null && !this.level.isClientSide) {
			Dondo.unregister(this.level, this.worldPosition);
			double x = this.worldPosition.getX() + 0.5;
			double y = this.worldPosition.getY() + 0.8;
			double z = this.worldPosition.getZ() + 0.5;
			Phase phase = phase();
			// An unlit pile returns every piece, with the offerer marker stripped. Burning phases
			// drop nothing.
			if (phase == Phase.UNLIT) {
				for (ItemStack s : this.stacked) {
					Containers.dropItemStack(this.level, x, y, z, forgetOfferer(s.copy()));
				}
			} else if (phase == Phase.ASH) {
				// Same count as collectAsh: 2 + fill / 12.
				Containers.dropItemStack(this.level, x, y, z, new ItemStack(ModItems.DONDO_ASH.get(), 2 + this.fill / 12));
			}
			// Cleared so a repeated call cannot drop the pile again.
			this.stacked.clear();
		}
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, DondoBlockEntity pyre) {
		// Unlit pyres do no server work.
		if (pyre.litTime == UNLIT) {
			return;
		}
		ServerLevel server = (ServerLevel) level;
		// Same elapsed-tick count that phase() uses, so t and phase agree within the tick.
		long t = level.getGameTime() - pyre.litTime;
		Phase phase = pyre.phase(level.getGameTime());

		// The UNLIT arm only keeps the switch exhaustive, since the unlit case returned above.
		var want = switch (phase) {
			case UNLIT -> DondoBlock.Fire.NONE;
			case IGNITE, BLAZE, COLLAPSE -> DondoBlock.Fire.BURNING;
			case EMBERS -> DondoBlock.Fire.EMBERS;
			case ASH -> DondoBlock.Fire.ASH;
		};
		// Writes the block only on a change, so this is not a per-tick update.
		if (state.getValue(DondoBlock.FIRE) != want) {
			level.setBlock(pos, state.setValue(DondoBlock.FIRE, want), Block.UPDATE_ALL);
			if (want == DondoBlock.Fire.ASH) {
				// Reaching ASH drops the pyre from the Dondo registry and plays the extinguish
				// sound once, on the switching tick.
				Dondo.unregister(level, pos);
				level.playSound(null, pos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.6F, 0.6F);
			}
		}

		// The kakizome sheets fly once ignition is over.
		if (t >= IGNITE && !pyre.sheetsFlown) {
			pyre.launchSheets(server);
		}
		// The send-off is tried five seconds after that.
		if (t >= IGNITE + ASCENT_DELAY && !pyre.ascended) {
			pyre.tryAscent(server);
		}
		// The sheet and send-off checks above still run in ASH, for example for a pyre first
		// ticked after loading past its burn.
		if (phase == Phase.ASH) {
			return;
		}

		// Re-registered every tick while burning or glowing.
		Dondo.register(level, pos);

		RandomSource random = level.random;
		Vec3 c = Vec3.atBottomCenterOf(pos);
		// Crackle every 40 ticks. It is loudest during blaze and collapse.
		if (t % 40 == 0) {
			float volume = switch (phase) {
				case BLAZE, COLLAPSE -> 3.2F;
				case IGNITE -> 2.0F;
				default -> 1.0F;
			};
			level.playSound(null, c.x, c.y + 2, c.z, ModSounds.DONDO_CRACKLE.get(), SoundSource.BLOCKS,
				volume, 0.9F + random.nextFloat() * 0.2F);
		}
		// About one pop per 40 blaze ticks on average.
		if (phase == Phase.BLAZE && random.nextInt(40) == 0) {
			// The random param is sent to clients, which seed the pop position from it.
			level.blockEvent(pos, state.getBlock(), EVENT_POP, random.nextInt(1 << 20));
			level.playSound(null, c.x, c.y + 2.5, c.z, ModSounds.DONDO_POP.get(), SoundSource.BLOCKS,
				3.5F, 0.9F + random.nextFloat() * 0.25F);
		}
		// Fires only on the exact tick the blaze ends.
		if (t == pyre.blazeEnd()) {
			level.blockEvent(pos, state.getBlock(), EVENT_COLLAPSE, 0);
			level.playSound(null, c.x, c.y + 2, c.z, ModSounds.DONDO_COLLAPSE.get(), SoundSource.BLOCKS, 3, 1);
		}
		// Burn pass every 5 ticks. The embers flag switches it to contact damage only.
		if (t % 5 == 0) {
			pyre.burnInside(server, t, phase == Phase.EMBERS);
		}
		// Warming every 20 ticks, skipped during ignition but kept through embers.
		if (t % 20 == 0 && phase != Phase.IGNITE) {
			pyre.warm(server);
		}
	}

	/** Items inside the fire burn (refused decorations are bounced out);
	 * living things in the flame cone catch fire, and on embers those
	 * standing on the coals take small damage. */
	private void burnInside(ServerLevel server, long t, boolean embers) {
		// Passing t as the age keeps this box matched to the flame the client draws.
		float top = flameTop(t);
		// Covers the 3×3 columns around the block, from its bottom up to at least one block and at
		// most the flame top.
		AABB box = new AABB(this.worldPosition)
			.inflate(1.0, 0, 1.0)
			.expandTowards(0, Math.max(1, top), 0);
		Vec3 c = Vec3.atBottomCenterOf(this.worldPosition);
		for (Entity e : server.getEntities((Entity) null, box, Entity::isAlive)) {
			if (e instanceof ItemEntity item) {
				// Items younger than 10 ticks are skipped and picked up by a later pass.
				if (item.fireImmune() || item.getAge() < 10) {
					continue;
				}
				ServerPlayer owner = item.getOwner() instanceof ServerPlayer sp ? sp : null;
				// Refused decorations are pushed back out of the fire.
				if (refuseDecoration(item.getItem(), owner)) {
					// Horizontal unit vector away from the centre. An item sitting exactly at the
					// centre is pushed along +x.
					Vec3 out = item.position().subtract(c).multiply(1, 0, 1);
					out = out.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : out.normalize();
					item.setDeltaMovement(out.x * 0.35, 0.35, out.z * 0.35);
					// Marks the item so its new velocity is sent to clients.
					item.hurtMarked = true;
					continue;
				}
				// Copies the stack before discarding the entity, then burns the whole stack at the
				// entity's position.
				ItemStack stack = item.getItem().copy();
				item.discard();
				burn(stack, owner, item.position());
			} else if (e instanceof LivingEntity living && !living.fireImmune()) {
				if (embers) {
					// Only when close to the coals.
					if (e.getY() - this.worldPosition.getY() <= 0.6) {
						// On embers, 1 campfire damage every 5 ticks to anything whose feet are
						// within 0.6 of the base.
						living.hurt(server.damageSources().campfire(), 1);
					}
					continue;
				}
				double y = e.getY() - this.worldPosition.getY();
				double d = Math.hypot(e.getX() - c.x, e.getZ() - c.z);
				// Inside the cone widened by 0.45 plus half the entity's width, and below the
				// flame top: 5 seconds of fire and 2 damage.
				if (y <= top && d <= Dondo.coneRadius((float) Math.max(0, y)) + 0.45 + e.getBbWidth() / 2) {
					living.igniteForSeconds(5);
					living.hurt(server.damageSources().inFire(), 2);
				}
			}
		}
	}

	/** One piece thrown into a burning pyre. */
	private void burn(ItemStack stack, @Nullable ServerPlayer by, Vec3 at) {
		ServerLevel server = (ServerLevel) this.level;
		// Called for every burnt stack, with the thrower or null.
		Wishes.offered(by, stack);
		if (Dondo.isOffering(stack)) {
			this.sacred = true;
			// Kakizome sheets are not kept in the pile; they fly instead.
			boolean textOnly = stack.is(ModItems.KAKIZOME.get());
			// Loops per item in the stack. Copies are kept until MAX_STACKED is reached, and
			// kakizome copies are never kept.
			for (int i = 0; i < stack.getCount(); i++) {
				if (this.stacked.size() < MAX_STACKED && !textOnly) {
					this.stacked.add(stack.copyWithCount(1));
				}
				// Counted even when the copy is not stored. For example, a stack of 3 yorishiro
				// adds 3.
				if (stack.is(ModTags.Items.YORISHIRO)) {
					this.yorishiro++;
				}
			}
			// Syncs the updated pile to clients so they get the new offering ids and totals.
			changed();
			server.sendParticles(ModParticles.GOLD_SPARKLE.get(),
				at.x, at.y + 0.5, at.z, 12, 0.3, 0.4, 0.3, 0.06);
		}
		if (stack.is(ModItems.KAKIZOME.get())) {
			// Thrown sheets fly at the current phase's heat.
			float heat = heat();
			// One flight per sheet, each 0.3 higher, starting at 0.4 above the point.
			for (int i = 0; i < stack.getCount(); i++) {
				Kakizome.burn(server, stack, at.add(0, 0.4 + i * 0.3, 0),
					Vec3.atBottomCenterOf(this.worldPosition), heat, by == null ? null : by.getUUID());
			}
		}
		// Fortunes are tied only when a thrower is known. Stacks without the component do nothing.
		if (by != null && stack.is(ModItems.OMIKUJI.get())) {
			// A burnt omikuji ties its fortune for the thrower.
			Fortune fortune = stack.get(ModDataComponents.FORTUNE.get());
			if (fortune != null) {
				Omikuji.tie(by, fortune);
			}
		}
		// Flames, hinoko and a fire-charge sound play for every burnt stack, offering or not.
		server.sendParticles(ParticleTypes.FLAME, at.x, at.y + 0.3, at.z, 10, 0.2, 0.3, 0.2, 0.04);
		server.sendParticles(ModParticles.HINOKO.get(), at.x, at.y + 0.5, at.z, 14, 0.2, 0.3, 0.2, 0.12);
		server.playSound(null, at.x, at.y, at.z, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS,
			0.5F, 1.4F + server.random.nextFloat() * 0.3F);
	}

	// --- tags ----------------------------------------------------------------

	private static void markOfferer(ItemStack stack, Player player) {
		// Merges the UUID into any existing custom data.
		CustomData.update(DataComponents.CUSTOM_DATA, stack,
			tag -> tag.putUUID(OFFERED_BY, player.getUUID()));
	}

	@Nullable
	private static UUID offerer(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		if (data == null) {
			return null;
		}
		// Reads from a copy, so the stack's data is not changed.
		CompoundTag tag = data.copyTag();
		return tag.hasUUID(OFFERED_BY) ? tag.getUUID(OFFERED_BY) : null;
	}

	private static ItemStack forgetOfferer(ItemStack stack) {
		// Only stacks that have custom data are touched. The same stack is returned.
		if (stack.has(DataComponents.CUSTOM_DATA)) {
			CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(OFFERED_BY));
		}
		return stack;
	}

	// --- accessories -----------------------------------------------------------

	private float heat() {
		// Heat that is passed to Kakizome.burn: 1.0 in blaze and collapse, 0.6 in ignition, 0.3
		// otherwise.
		return switch (phase()) {
			case BLAZE, COLLAPSE -> 1.0F;
			case IGNITE -> 0.6F;
			default -> 0.3F;
		};
	}

	/** Sends every stacked kakizome sheet up from points spread around the cone. */
	private void launchSheets(ServerLevel server) {
		// The latch is set before the flights start. setChanged only saves it; no client sync is
		// sent.
		this.sheetsFlown = true;
		setChanged();
		Vec3 base = Vec3.atBottomCenterOf(this.worldPosition);
		float heat = heat();
		int n = 0;
		for (ItemStack s : this.stacked) {
			if (!s.is(ModItems.KAKIZOME.get())) {
				continue;
			}
			// Each sheet is turned 2.4 radians further around the cone.
			double a = n * 2.4;
			// Heights cycle through 1.2, 2.0 and 2.8 blocks.
			float y = 1.2F + (n % 3) * 0.8F;
			double r = Dondo.coneRadius(y);
			Kakizome.burn(server, s, base.add(Math.cos(a) * r, y, Math.sin(a) * r), base, heat, null);
			n++;
		}
	}

	/** Players near the fire get Comfort, are thawed and lose Kaze. */
	private void warm(ServerLevel server) {
		for (ServerPlayer player : server.getEntitiesOfClass(ServerPlayer.class,
			new AABB(this.worldPosition).inflate(8, 4, 8))) {
			player.addEffect(new MobEffectInstance(ModEffects.COMFORT, 240, 0, true, false, true));
			if (player.getTicksFrozen() > 0) {
				player.setTicksFrozen(0);
			}
			if (player.hasEffect(com.melrodex.registry.ModEffects.KAZE)) {
				player.removeEffect(com.melrodex.registry.ModEffects.KAZE);
				player.displayClientMessage(Component.translatable("message.melrodex.dondo.warmed"), true);
			}
		}
	}

	/**
	 * Sends the visiting gods off when yorishiro burn in the overworld,
	 * homes were visited this year and the send-off is open; one departing
	 * light per visited home, up to three.
	 */
	private void tryAscent(ServerLevel server) {
		// With no yorishiro, ascended stays false, so a yorishiro burnt later can still start the
		// send-off.
		if (this.yorishiro <= 0 || server.dimension() != Level.OVERWORLD) {
			return;
		}
		NewYearData data = NewYearData.get(server);
		List<BlockPos> homes = NewYearManager.homesVisitedThisYear(server);
		// Already seen off this year, or no homes visited: the latch is set and nothing happens.
		if (data.seenOff || homes.isEmpty()) {
			// Nothing to send off.
			this.ascended = true;
			setChanged();
			return;
		}
		// ascended stays false, so serverTick calls this again every tick until the send-off
		// opens.
		if (!NewYearManager.sendOffOpen(server)) {
			return; // retried on later ticks
		}
		this.ascended = true;
		data.seenOff = true;
		data.setDirty();
		setChanged();
		// Example: five visited homes give three lights. Departure times are now + 10, + 46 and +
		// 82 ticks.
		int lights = Math.min(3, homes.size());
		for (int i = 0; i < lights; i++) {
			ToshigamiEntity god = ModEntities.TOSHIGAMI.get().create(server);
			if (god != null) {
				god.setupDeparture(this.worldPosition, server.getGameTime() + 10L + i * 36L, i);
				server.addFreshEntity(god);
			}
		}
		Component message = Component.translatable("message.melrodex.dondo.send_off")
			.withStyle(ChatFormatting.GOLD);
		// The message goes to every player in this level. Only those within 64 blocks get the
		// advancement.
		for (ServerPlayer player : server.players()) {
			player.sendSystemMessage(message);
			if (player.distanceToSqr(Vec3.atCenterOf(this.worldPosition)) < 64 * 64) {
				ModAdvancements.grant(player, "okuri");
			}
		}
	}

	// --- client --------------------------------------------------------------------

	public static void clientTick(Level level, BlockPos pos, BlockState state, DondoBlockEntity pyre) {
		// Client particles only. Ash and unlit pyres show nothing from here.
		if (pyre.litTime == UNLIT) {
			return;
		}
		Phase phase = pyre.phase(level.getGameTime());
		// Whole-tick age, so the particles follow the same flameTop as the server.
		float age = pyre.age(0);
		RandomSource r = level.random;
		double cx = pos.getX() + 0.5;
		double cy = pos.getY();
		double cz = pos.getZ() + 0.5;

		switch (phase) {
			case IGNITE -> {
				// Flames climbing the cone with age.
				float front = pyre.flameTop(age) - 0.6F;
				// Three flames per tick, on the cone surface below the rising front.
				for (int i = 0; i < 3; i++) {
					double a = r.nextDouble() * Math.PI * 2;
					// Floored at 0.1 so early flames do not start at the base.
					float y = Math.max(0.1F, front * r.nextFloat());
					double rad = Dondo.coneRadius(y) + 0.05;
					level.addParticle(ParticleTypes.FLAME, cx + Math.cos(a) * rad, cy + y,
						cz + Math.sin(a) * rad, 0, 0.03, 0);
				}
				if (r.nextInt(3) == 0) {
					level.addParticle(ModParticles.HINOKO.get(), cx + (r.nextDouble() - 0.5) * 2,
						cy + front, cz + (r.nextDouble() - 0.5) * 2, 0, 0.08, 0);
				}
				if (r.nextInt(4) == 0) {
					level.addParticle(ParticleTypes.LARGE_SMOKE, cx, cy + front + 1, cz, 0, 0.06, 0);
				}
			}
			case BLAZE -> {
				// During blaze the top grows with fill, which lifts the smoke and hinoko with it.
				float top = pyre.flameTop(age);
				// Hinoko rising through the cone.
				for (int i = 0; i < 4; i++) {
					double a = r.nextDouble() * Math.PI * 2;
					double rad = r.nextDouble() * 1.3;
					double y = r.nextDouble() * top * 0.8;
					level.addParticle(ModParticles.HINOKO.get(), cx + Math.cos(a) * rad,
						cy + y, cz + Math.sin(a) * rad,
						(r.nextDouble() - 0.5) * 0.05, 0.12 + r.nextDouble() * 0.2,
						(r.nextDouble() - 0.5) * 0.05);
				}
				// The cone itself.
				double a = r.nextDouble() * Math.PI * 2;
				// Flames on the cone surface up to 4.7 blocks, whatever the fill.
				float y = r.nextFloat() * 4.7F;
				double rad = Dondo.coneRadius(y) + 0.1;
				level.addParticle(ParticleTypes.FLAME, cx + Math.cos(a) * rad, cy + y,
					cz + Math.sin(a) * rad, Math.cos(a) * 0.02, 0.05, Math.sin(a) * 0.02);
				// The smoke pillar.
				if (level.getGameTime() % 3 == 0) {
					// Signal smoke every 3 ticks from just under the flame top, visible from far
					// away.
					level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true,
						cx + (r.nextDouble() - 0.5) * 1.2, cy + top - 0.5,
						cz + (r.nextDouble() - 0.5) * 1.2, 0, 0.09, 0);
				}
				// Occasional lava pops.
				if (r.nextInt(6) == 0) {
					// Lava pops on about one tick in six.
					level.addParticle(ParticleTypes.LAVA,
						cx + (r.nextDouble() - 0.5) * 2, cy + r.nextDouble() * 3,
						cz + (r.nextDouble() - 0.5) * 2, 0, 0, 0);
				}
			}
			case COLLAPSE -> {
				// Six hinoko a tick, scattered wider and faster than in blaze.
				for (int i = 0; i < 6; i++) {
					level.addParticle(ModParticles.HINOKO.get(), cx + (r.nextDouble() - 0.5) * 2.4,
						cy + 0.5 + r.nextDouble() * 2, cz + (r.nextDouble() - 0.5) * 2.4,
						(r.nextDouble() - 0.5) * 0.15, 0.1 + r.nextDouble() * 0.3,
						(r.nextDouble() - 0.5) * 0.15);
				}
				if (level.getGameTime() % 3 == 0) {
					level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true, cx, cy + 2, cz, 0, 0.07, 0);
				}
			}
			case EMBERS -> {
				if (r.nextInt(3) == 0) {
					level.addParticle(ModParticles.HINOKO.get(), cx + (r.nextDouble() - 0.5) * 2.2,
						cy + 0.4, cz + (r.nextDouble() - 0.5) * 2.2, 0, 0.05 + r.nextDouble() * 0.08, 0);
				}
				// A soft smoke puff every 14 ticks while the embers glow.
				if (level.getGameTime() % 14 == 0) {
					level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, true,
						cx + (r.nextDouble() - 0.5), cy + 0.6, cz + (r.nextDouble() - 0.5), 0, 0.04, 0);
				}
				if (r.nextInt(12) == 0) {
					level.addParticle(ParticleTypes.SMALL_FLAME, cx + (r.nextDouble() - 0.5) * 1.8,
						cy + 0.5, cz + (r.nextDouble() - 0.5) * 1.8, 0, 0.01, 0);
				}
			}
			default -> {
			}
		}
	}

	@Override
	public boolean triggerEvent(int id, int param) {
		// Without a level, the event goes to the superclass.
		if (this.level == null) {
			return super.triggerEvent(id, param);
		}
		if (!this.level.isClientSide) {
			// The server only confirms known ids. Returning true lets the event be broadcast to
			// clients.
			return id >= EVENT_POP && id <= EVENT_BURN;
		}
		RandomSource r = this.level.random;
		Vec3 c = Vec3.atBottomCenterOf(this.worldPosition);
		switch (id) {
			case EVENT_POP -> {
				this.clientPopTime = this.level.getGameTime();
				this.clientPopSeed = param;
				// Seeded from param, so the pop spot depends only on the event's value.
				RandomSource spot = RandomSource.create(param);
				double a = spot.nextDouble() * Math.PI * 2;
				// Heights from 0.8 up to about 4.1 blocks on the cone.
				float y = 0.8F + spot.nextFloat() * 3.2999997F;
				double rad = Dondo.coneRadius(y) + 0.1;
				Vec3 at = c.add(Math.cos(a) * rad, y, Math.sin(a) * rad);
				for (int i = 0; i < 28; i++) {
					this.level.addParticle(ModParticles.HINOKO.get(), at.x, at.y, at.z,
						Math.cos(a) * 0.15 + (r.nextDouble() - 0.5) * 0.35, 0.1 + r.nextDouble() * 0.35,
						Math.sin(a) * 0.15 + (r.nextDouble() - 0.5) * 0.35);
				}
				for (int i = 0; i < 4; i++) {
					this.level.addParticle(ParticleTypes.LAVA, at.x, at.y, at.z, 0, 0, 0);
				}
				// Text appears only for even params.
				if ((param & 1) == 0) {
					// Every other pop shows a floating text, pushed outward.
					Fx.popText(at.add(Math.cos(a) * 0.8, 0.4, Math.sin(a) * 0.8),
						"message.melrodex.dondo.pop", 0xFFE08A, 0x5A1400, 1.1F);
				}
				Fx.shake(at, 0.35F, 0);
			}
			case EVENT_COLLAPSE -> {
				// Ninety hinoko burst outward from the middle of the pile.
				for (int i = 0; i < 90; i++) {
					double a = r.nextDouble() * Math.PI * 2;
					double s = 0.1 + r.nextDouble() * 0.3;
					this.level.addParticle(ModParticles.HINOKO.get(), c.x + Math.cos(a) * 0.6,
						c.y + 1 + r.nextDouble() * 2, c.z + Math.sin(a) * 0.6,
						Math.cos(a) * s, 0.15 + r.nextDouble() * 0.45, Math.sin(a) * s);
				}
				for (int i = 0; i < 12; i++) {
					// Twelve smoke puffs evenly spaced on a ring of radius 1.2.
					double a = i / 12.0 * Math.PI * 2;
					this.level.addParticle(ParticleTypes.LARGE_SMOKE, c.x + Math.cos(a) * 1.2,
						c.y + 0.6, c.z + Math.sin(a) * 1.2, Math.cos(a) * 0.08, 0.05, Math.sin(a) * 0.08);
				}
				Fx.shake(c.add(0, 1, 0), 0.6F, 0);
			}
			case EVENT_LIGHT -> {
				// Twenty-four flames on a ring of radius 1.4, drifting inward.
				for (int i = 0; i < 24; i++) {
					double a = i / 24.0 * Math.PI * 2;
					this.level.addParticle(ParticleTypes.FLAME, c.x + Math.cos(a) * 1.4, c.y + 0.2,
						c.z + Math.sin(a) * 1.4, -Math.cos(a) * 0.03, 0.04, -Math.sin(a) * 0.03);
				}
			}
			// Other ids, including EVENT_BURN, go to the superclass on the client.
			default -> {
				return super.triggerEvent(id, param);
			}
		}
		return true;
	}

	// --- sync & persistence -----------------------------------------------------------

	private void changed() {
		// Marks the entity for saving, then asks for a client update so getUpdatePacket sends the
		// new tag.
		setChanged();
		if (this.level != null) {
			this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	@Override
	public void setRemoved() {
		// Server only. This also covers unloads, where onRemoved is not involved.
		if (this.level != null && !this.level.isClientSide) {
			Dondo.unregister(this.level, this.worldPosition);
		}
		super.setRemoved();
	}

	private void write(CompoundTag tag) {
		tag.putInt("Fill", this.fill);
		// Lit is written only when lit. Loading treats a missing Lit as UNLIT, so the sentinel
		// itself is never saved.
		if (this.litTime != UNLIT) {
			tag.putLong("Lit", this.litTime);
		}
		tag.putInt("Blaze", this.blaze);
		tag.putBoolean("Ascended", this.ascended);
		tag.putBoolean("SheetsFlown", this.sheetsFlown);
		tag.putBoolean("Sacred", this.sacred);
		tag.putInt("Yorishiro", this.yorishiro);
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		write(tag);
		// Saves the full stacks, custom data and offerer markers included.
		ListTag list = new ListTag();
		for (ItemStack s : this.stacked) {
			list.add(s.save(registries));
		}
		tag.put("Stacked", list);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// Server saves and client sync tags both go through this method.
		this.fill = tag.getInt("Fill");
		this.stacked.clear();
		// Only saved tags hold Stacked. Stacks that fail to parse are skipped.
		for (Tag t : tag.getList("Stacked", Tag.TAG_COMPOUND)) {
			ItemStack.parse(registries, t).ifPresent(this.stacked::add);
		}
		// The sync tag carries only a list of offering item ids.
		for (Tag t : tag.getList("View", Tag.TAG_STRING)) {
			// Sync tags rebuild stacked as bare single items for each offering id. Unknown ids are
			// dropped.
			ResourceLocation id = ResourceLocation.tryParse(t.getAsString());
			if (id != null) {
				BuiltInRegistries.ITEM.getOptional(id).ifPresent(item -> this.stacked.add(new ItemStack(item)));
			}
		}
		// A missing Lit key means unlit.
		this.litTime = tag.contains("Lit") ? tag.getLong("Lit") : UNLIT;
		this.blaze = tag.getInt("Blaze");
		this.ascended = tag.getBoolean("Ascended");
		this.sheetsFlown = tag.getBoolean("SheetsFlown");
		// Recounts from whatever was loaded. On the client that is at most 16 offerings.
		recount();
		// ORed in, so burnt kakizome or overflow offerings still count as sacred.
		this.sacred |= tag.getBoolean("Sacred");
		// The larger of the recount and the saved value, so yorishiro burnt without a stored copy
		// are not lost.
		this.yorishiro = Math.max(this.yorishiro, tag.getInt("Yorishiro"));
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Sends the write() fields plus View. The full Stacked list is not part of it.
		CompoundTag tag = super.getUpdateTag(registries);
		write(tag);
		// Clients only see the ids of up to 16 offerings.
		ListTag view = new ListTag();
		for (ItemStack s : this.stacked) {
			// Stops after 16 ids. Only offerings are listed.
			if (view.size() >= 16) {
				break;
			}
			if (Dondo.isOffering(s)) {
				view.add(StringTag.valueOf(BuiltInRegistries.ITEM.getKey(s.getItem()).toString()));
			}
		}
		tag.put("View", view);
		return tag;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		// Packs getUpdateTag into the vanilla block entity data packet.
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
