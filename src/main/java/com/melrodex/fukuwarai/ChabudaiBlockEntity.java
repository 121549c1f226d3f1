package com.melrodex.fukuwarai;

import com.mojang.serialization.Codec;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

/**
 * The Chabudai low table, which holds the whole Fukuwarai game.
 *
 * <ul>
 *   <li>{@link Stage#NONE} — an empty table; right click sits you down.</li>
 *   <li>{@link Stage#SET} — the board is laid; right click sits you down and starts
 *       a game, sneaking takes the set back.</li>
 *   <li>{@link Stage#PLAYING} — {@link #player()} places the parts blindfolded, one
 *       at a time in {@link Fukuwarai#ORDER}.</li>
 *   <li>{@link Stage#DONE} — the face is revealed and waits to be taken.</li>
 * </ul>
 *
 * All timing is stored as game ticks and compared against the current game time.
 */
public class ChabudaiBlockEntity extends BlockEntity
{
	public enum Stage
	{
		/** Empty table. */
		NONE,
		/** Board laid; waiting for someone to sit down and play. */
		SET,
		/** A face is being drawn by {@link #player()}. */
		PLAYING,
		/** The face is finished and waits to be taken. */
		DONE
	}

	private static final long NEVER = Long.MAX_VALUE;
	/** Leeway in ticks for a placement sent just before the part is handed over. */
	private static final int EARLY_CLICK = 6;

	/** Codec for {@link #parts}, limited to one entry per kind in {@link Fukuwarai#ORDER}. */
	private static final Codec<List<FukuwaraiFace.Part>> PARTS_CODEC = FukuwaraiFace.Part.CODEC.sizeLimitedListOf(Fukuwarai.ORDER.length);

	private Stage stage = Stage.NONE;
	/** The side the player sits on; table coordinates are relative to it. */
	private Direction facing = Direction.SOUTH;

	/** PLAYING and DONE only. */
	private final List<FukuwaraiFace.Part> parts = new ArrayList<>();
	private @Nullable UUID player;
	/** The player's name, signed onto the finished face. */
	private String playerName = "";
	/** The tick the game began. */
	private long start;
	/** When the next part is handed to the player, or {@link #NEVER}. */
	private long handedAt = NEVER;
	/** When the face is revealed, or {@link #NEVER} while the game goes on. */
	private long revealAt = NEVER;
	/** The tick the face was revealed. */
	private long revealedAt = Long.MIN_VALUE / 2;

	/** Base rotation of the part in hand, re-rolled for each part. */
	private int handRot;
	/** Turn steps the player applied to the part in hand. */
	private int turns;
	/** Whether the player peeked under the blindfold. */
	private boolean peeked;
	/** Present exactly when {@code stage == DONE}; {@code null} otherwise. */
	private @Nullable FukuwaraiFace face;

	/** Server-only rate limit window for syncing turns. Never synced. */
	private long turnWindow;
	private int turnsInWindow;
	/** A turn was throttled and has not been synced yet. Server-only. */
	private boolean turnUnsent;

	/** Client-only render state; {@code -1} means not yet seen. Never synced. */
	public int clientSeen = -1;
	/** Client-only render state. Never synced. */
	public double clientDroppedAt = Double.NEGATIVE_INFINITY;

	public ChabudaiBlockEntity(BlockPos pos, BlockState state)
	{
		super(ModBlockEntities.CHABUDAI.get(), pos, state);
	}

	// -------------------------------------------------------------------------------------
	//  Reads
	// -------------------------------------------------------------------------------------

	public Stage stage() { return stage; }

	public Direction facing() { return facing; }

	public List<FukuwaraiFace.Part> parts() { return parts; }

	public @Nullable UUID player() { return player; }

	public long start() { return start; }

	public long revealAt() { return revealAt; }

	public long revealedAt() { return revealedAt; }

	public boolean peeked() { return peeked; }

	public @Nullable FukuwaraiFace face() { return face; }

	/** The tick from which the blindfold is on; derived from {@code start}. */
	public long blindfoldFrom() { return start + Fukuwarai.MEMORIZE + Fukuwarai.TIE; }

	/** Whether {@code id} is the player of the current game. */
	public boolean isPlayer(UUID id) { return stage == Stage.PLAYING && id.equals(player); }

	/** The part kind in hand at {@code now}, or {@code null} if none is. */
	public @Nullable Fukuwarai.Kind inHand(long now)
	{
		return stage == Stage.PLAYING && now >= handedAt && parts.size() < Fukuwarai.ORDER.length
			? Fukuwarai.ORDER[parts.size()] : null;
	}

	/** Base rotation of the part in hand. */
	public int handRot() { return handRot; }

	/** Turn steps applied to the part in hand. */
	public int turns() { return turns; }

	/** The wrapped angle of the part in hand after {@code turns} steps of 15 degrees. */
	public float handTurn(int turns) { return Fukuwarai.wrap(handRot + Fukuwarai.TURN_STEP * turns); }

	// -------------------------------------------------------------------------------------
	//  Actions
	// -------------------------------------------------------------------------------------

	/** Lays the set on an empty table, facing the side the player stands on. */
	public void laySet(Player by, ItemStack stack)
	{
		if (stage != Stage.NONE || level == null) return;
		facing = sideOf(by);
		clearGame();
		stage = Stage.SET;
		stack.consume(1, by);
		level.playSound(null, worldPosition, ModSounds.FUKUWARAI_RUSTLE.get(),
			SoundSource.BLOCKS, 0.9F, 1.0F);
		by.displayClientMessage(Component.translatable("message.melrodex.fukuwarai.laid"), true);
		sync();
	}

	/**
	 * Right-click, server side:
	 *
	 * <ul>
	 *   <li>{@code NONE}: sits the player down.</li>
	 *   <li>{@code SET}: sneaking while not seated takes the set back; otherwise the
	 *       player sits down if needed and a game begins.</li>
	 *   <li>{@code PLAYING}: anyone else sits down to watch.</li>
	 *   <li>{@code DONE}: takes the finished face.</li>
	 * </ul>
	 */
	public void interact(ServerPlayer p)
	{
		// Fake players may only take a finished face.
		if (p instanceof FakePlayer && stage != Stage.DONE) return;
		switch (stage)
		{
			case NONE ->
			{
				if (seatOf(p) == null) sitDown(p);
			}
			case SET ->
			{
				if (p.isSecondaryUseActive() && seatOf(p) == null) { takeSet(p); return; }
				ChabudaiSeatEntity seat = seatOf(p);
				Direction side = seat != null ? seat.side() : sitDown(p);
				if (side != null) begin(p, side);
			}
			case PLAYING ->
			{
				if (!isPlayer(p.getUUID()) && seatOf(p) == null) sitDown(p);
			}
			case DONE -> takeFace(p);
		}
	}

	/** Starts a game for {@code p} on the given side. */
	private void begin(ServerPlayer p, Direction side)
	{
		ServerLevel level = (ServerLevel) this.level;
		facing = side;
		clearGame();
		stage = Stage.PLAYING;
		player = p.getUUID();
		playerName = p.getGameProfile().getName();
		start = level.getGameTime();
		handedAt = blindfoldFrom();
		handRot = randomTurn(level.random);
		level.playSound(null, worldPosition, ModSounds.FUKUWARAI_RUSTLE.get(),
			SoundSource.BLOCKS, 0.8F, 0.9F);
		Audience.gather(level, worldPosition, facing);
		sync();
	}

	/** Places the part in hand at table coordinates ({@code u}, {@code v}) with {@code turns} turn steps. */
	public void place(ServerPlayer p, int index, double u, double v, int turns)
	{
		if (!(level instanceof ServerLevel server)) return;
		long now = server.getGameTime();
		// EARLY_CLICK lets a placement arrive up to 6 ticks before handedAt, so a click sent as
		// the part appears is not dropped. The index must equal parts.size(), so a resent or stale
		// placement for an earlier part is ignored.
		if (index != parts.size() || !isPlayer(p.getUUID()) || inHand(now + EARLY_CLICK) == null) return;
		if (!seated(p)) return;
		// A position far from where the player is actually aiming falls back to the aimed spot.
		double[] own = Fukuwarai.aim(worldPosition, facing, p.getEyePosition(), p.getLookAngle());
		// NaN or infinite coordinates from the client, or a spot more than 16 units from where the
		// server computes the aim, are replaced by the aimed spot.
		if (!Double.isFinite(u) || !Double.isFinite(v) ||
			Math.hypot(u - own[0], v - own[1]) > 16.0) { u = own[0]; v = own[1]; }
		double[] at = Fukuwarai.clampToTable(u, v);
		// Turns are bounded to ±48 steps of 15 degrees, that is ±720 degrees, before handTurn
		// wraps them.
		turns = Mth.clamp(turns, -48, 48);

		FukuwaraiFace.Part part = new FukuwaraiFace.Part(
			Fukuwarai.ORDER[parts.size()], (float) at[0], (float) at[1],
			handTurn(turns)).sane();
		parts.add(part);
		server.playSound(null, Fukuwarai.toWorld(worldPosition, facing, at[0], at[1], 0.05).x,
			worldPosition.getY() + Fukuwarai.TOP, Fukuwarai.toWorld(worldPosition, facing, at[0], at[1], 0.05).z,
			ModSounds.FUKUWARAI_PAT.get(), SoundSource.BLOCKS, 0.8F, 0.9F + server.random.nextFloat() * 0.2F);

		// Once the last kind in ORDER is placed no further part is handed; the reveal follows 24
		// ticks later, while tickGame keeps running in PLAYING.
		if (parts.size() >= Fukuwarai.ORDER.length)
		{
			// Last part: drum roll, then the reveal.
			handedAt = NEVER;
			revealAt = now + Fukuwarai.REVEAL_DELAY;
			server.playSound(null, worldPosition, ModSounds.FUKUWARAI_DRUMROLL.get(),
				SoundSource.BLOCKS, 0.9F, 1.0F);
		}
		else
		{
			// The next part comes 10 ticks after this placement, with a fresh base rotation and no
			// turns.
			handedAt = now + Fukuwarai.HAND_GAP;
			handRot = randomTurn(server.random);
			this.turns = 0;
		}
		// A placement syncs the whole state, so any throttled turn no longer needs its own sync.
		turnUnsent = false;
		// The audience reacts to the latest part.
		Audience.react(server, worldPosition, Fukuwarai.beautyOfLatest(parts));
		sync();
	}

	/** Updates the turn steps of the part in hand. */
	public void turn(ServerPlayer p, int index, int turns)
	{
		if (level == null) return;
		long now = level.getGameTime();
		if (index != parts.size() || !isPlayer(p.getUUID()) || inHand(now) == null) return;
		turns = Mth.clamp(turns, -48, 48);
		this.turns = turns;
		// At most 12 syncs per 20 ticks; a throttled turn is synced later by tickGame.
		if (now - turnWindow >= 20L) { turnWindow = now; turnsInWindow = 0; }
		turnUnsent = ++turnsInWindow > 12;
		if (!turnUnsent) sync();
	}

	/** The player peeks under the blindfold; recorded once per game. */
	public void peek(ServerPlayer p)
	{
		if (level instanceof ServerLevel server
			&& isPlayer(p.getUUID()) && !peeked && revealAt == NEVER
			&& server.getGameTime() >= blindfoldFrom())
		{
			peeked = true;
			Audience.cheat(server, worldPosition);
			ModAdvancements.grant(p, "nozoki");
			sync();
		}
	}

	/** The player left the seat; before the reveal that gives the game up. */
	void onStoodUp(ServerPlayer p)
	{
		// After revealAt is set, the reveal is already due, so leaving the seat no longer gives
		// the game up.
		if (isPlayer(p.getUUID()) && revealAt == NEVER) giveUp();
	}

	/** Ends the game early: back to SET if nothing was placed, otherwise reveal now. */
	private void giveUp()
	{
		if (level == null) return;
		// With no part placed there is nothing to reveal, so the table goes back to SET for
		// another try. Otherwise the reveal happens on the next tick, because now >= revealAt.
		if (parts.isEmpty())
		{
			clearGame();
			stage = Stage.SET;
		}
		else
		{
			handedAt = NEVER;
			revealAt = level.getGameTime();
		}
		sync();
	}

	// -------------------------------------------------------------------------------------
	//  Tick
	// -------------------------------------------------------------------------------------

	public static void serverTick(Level level, BlockPos pos, BlockState state, ChabudaiBlockEntity table)
	{
		if (table.stage == Stage.PLAYING) table.tickGame((ServerLevel) level);
		else if (table.stage == Stage.DONE)
		{
			// The audience keeps gathering every 40 ticks for 160 ticks after the reveal.
			long t = level.getGameTime() - table.revealedAt;
			// With t in (0, 160] and t a multiple of 40, the audience gathers at 40, 80, 120 and
			// 160 ticks after the reveal. revealedAt starts at Long.MIN_VALUE / 2 so the
			// subtraction cannot overflow before any reveal.
			if (t > 0 && t <= 160L && t % 40L == 0)
				Audience.gather((ServerLevel) level, pos, table.facing);
		}
	}

	private void tickGame(ServerLevel level)
	{
		long now = level.getGameTime();
		ServerPlayer p = player == null ? null : level.getServer().getPlayerList().getPlayer(player);

		// 1. Time for the reveal; the player only takes part if alive and within 24 blocks.
		if (now >= revealAt)
		{
			// A player who is dead, in another level or 24 or more blocks away gets no untie sound
			// and no reward; the face is still made.
			reveal(level, p != null && p.isAlive() && p.level() == level
				&& p.distanceToSqr(Vec3.atCenterOf(worldPosition)) < 24 * 24 ? p : null);
			return;
		}

		// 2. The player is gone, dead or no longer seated: the game is given up.
		if (p == null || !p.isAlive() || !seated(p)) { giveUp(); return; }

		// 3. The blindfold is tied.
		if (now == start + Fukuwarai.MEMORIZE)
			level.playSound(null, p.getX(), p.getEyeY(), p.getZ(),
				ModSounds.FUKUWARAI_TIE.get(), SoundSource.PLAYERS, 0.9F, 1.0F);

		// A throttled turn is synced once the rate window has passed.
		if (turnUnsent && now - turnWindow >= 20L)
		{
			turnWindow = now; turnsInWindow = 1; turnUnsent = false; sync();
		}

		// 4. The audience gathers every 40 ticks.
		if ((now - start) % 40L == 20L)
			Audience.gather(level, worldPosition, facing);
	}

	private void reveal(ServerLevel level, @Nullable ServerPlayer p)
	{
		// Parts may be fewer than ORDER.length after a give-up; only a complete score earns a
		// reward.
		Fukuwarai.Score score = Fukuwarai.score(parts, peeked);
		Audience.Result result = Audience.laugh(level, worldPosition, score, player, p);
		face = new FukuwaraiFace(parts, score.verdict(), score.remark(), result.laughers(),
			playerName, peeked);
		stage = Stage.DONE;
		revealedAt = level.getGameTime();
		revealAt = NEVER;
		handedAt = NEVER;

		level.playSound(null, worldPosition, score.verdict() == Fukuwarai.Verdict.BIJIN
			? ModSounds.FUKUWARAI_BIJIN.get() : ModSounds.FUKUWARAI_REVEAL.get(),
			SoundSource.BLOCKS, 1.0F, 1.0F);
		if (p != null)
		{
			// Sounded at the player's eyes so the untie is heard from where they sit; only when
			// the player took part in the reveal.
			level.playSound(null, p.getX(), p.getEyeY(), p.getZ(),
				ModSounds.FUKUWARAI_UNTIE.get(), SoundSource.PLAYERS, 0.8F, 1.0F);
			if (score.complete()) Audience.reward(p, score, result, peeked);
		}
		sync();
	}

	// -------------------------------------------------------------------------------------
	//  End of a game
	// -------------------------------------------------------------------------------------

	private void takeFace(ServerPlayer p)
	{
		// The DONE stage always has a face, as loadAdditional enforces; this check only guards the
		// null.
		if (face == null) return;
		ItemStack stack = new ItemStack(ModItems.FUKUWARAI_FACE.get());
		stack.set(ModDataComponents.FUKUWARAI.get(), face);
		give(p, stack);
		clearGame();
		stage = Stage.NONE;
		sync();
	}

	/** Returns the set to the player and clears the table. */
	private void takeSet(ServerPlayer p)
	{
		give(p, new ItemStack(ModItems.FUKUWARAI.get()));
		clearGame();
		stage = Stage.NONE;
		sync();
	}

	private void give(ServerPlayer p, ItemStack stack)
	{
		// If the inventory is full, the item is dropped at the player instead of being lost.
		if (!p.getInventory().add(stack)) p.drop(stack, false);
		p.level().playSound(null, worldPosition, ModSounds.FUKUWARAI_RUSTLE.get(),
			SoundSource.BLOCKS, 0.8F, 1.15F);
	}

	/** Empties the table.
	 *
	 * @return what was on the table as an item, or an empty stack. */
	public ItemStack takeContents()
	{
		// A game in progress is returned as the unplayed set, and the unfinished parts are
		// discarded.
		ItemStack out = switch (stage)
		{
			case NONE -> ItemStack.EMPTY;
			case SET, PLAYING -> new ItemStack(ModItems.FUKUWARAI.get());
			case DONE -> {
				ItemStack s = new ItemStack(ModItems.FUKUWARAI_FACE.get());
				if (face != null) s.set(ModDataComponents.FUKUWARAI.get(), face);
				yield s;
			}
		};
		clearGame();
		stage = Stage.NONE;
		return out;
	}

	private void clearGame()
	{
		// start and revealedAt are not reset here. begin sets start again, and serverTick reads
		// revealedAt only in DONE.
		parts.clear();
		player = null;
		playerName = "";
		handedAt = NEVER;
		revealAt = NEVER;
		turns = 0;
		turnUnsent = false;
		peeked = false;
		face = null;
	}

	// -------------------------------------------------------------------------------------
	//  Seats
	// -------------------------------------------------------------------------------------

	/** The seat of this table that {@code p} is riding, if any. */
	private @Nullable ChabudaiSeatEntity seatOf(Player p)
	{
		// The player must ride a seat of this table; a seat at another table does not count.
		return p.getVehicle() instanceof ChabudaiSeatEntity s && s.table().equals(worldPosition) ? s : null;
	}

	private boolean seated(Player p)
	{
		return seatOf(p) != null;
	}

	/**
	 * Seats {@code p} at the nearest free, safe side of the table.
	 *
	 * @return the side, or {@code null} if the player could not be seated
	 */
	private @Nullable Direction sitDown(ServerPlayer p)
	{
		ServerLevel level = (ServerLevel) this.level;
		// Sides are tried from nearest to farthest, measured from the player to each seat
		// position.
		List<Direction> sides = new ArrayList<>(Direction.Plane.HORIZONTAL.stream().toList());
		sides.sort(Comparator.comparingDouble(d ->
			Fukuwarai.seatPosition(worldPosition, d).distanceToSqr(p.position())));
		for (Direction side : sides)
		{
			// Each side holds at most one seat; an occupied side is skipped.
			if (ChabudaiSeatEntity.at(level, worldPosition, side) != null) continue;
			if (!roomAt(level, worldPosition.relative(side))) continue;
			ChabudaiSeatEntity seat = ModEntities.CHABUDAI_SEAT.get().create(level);
			if (seat == null) return null;
			seat.setup(worldPosition, side);
			level.addFreshEntity(seat);
			// If mounting fails, the new seat is discarded so no empty seat is left behind.
			if (!p.startRiding(seat, true))
			{
				seat.discard();
				return null;
			}
			return side;
		}
		p.displayClientMessage(Component.translatable("message.melrodex.fukuwarai.no_room"), true);
		return null;
	}

	/** A low enough floor, free head room, and nothing harmful in either block. */
	private static boolean roomAt(Level level, BlockPos pos)
	{
		VoxelShape floor = level.getBlockState(pos).getCollisionShape(level, pos);
		VoxelShape head = level.getBlockState(pos.above()).getCollisionShape(level, pos.above());
		// The floor may be at most 0.2 blocks high, which fits carpets and similar blocks; the
		// head block needs no collision at all.
		return (floor.isEmpty() || floor.max(Direction.Axis.Y) <= 0.2)
			&& head.isEmpty()
			&& harmless(level.getBlockState(pos)) && harmless(level.getBlockState(pos.above()));
	}

	private static boolean harmless(BlockState state)
	{
		return state.getFluidState().isEmpty()
			&& !state.is(BlockTags.FIRE)
			&& !state.is(Blocks.POWDER_SNOW)
			&& !state.is(Blocks.SWEET_BERRY_BUSH)
			&& !state.is(Blocks.WITHER_ROSE)
			&& !state.is(Blocks.CACTUS)
			&& !CampfireBlock.isLitCampfire(state);
	}

	/** The side of the table the player stands on; near the centre, the side they look from. */
	private Direction sideOf(Player p)
	{
		double dx = p.getX() - (worldPosition.getX() + 0.5);
		double dz = p.getZ() - (worldPosition.getZ() + 0.5);
		// Within 0.2 blocks of the centre (0.2² = 0.04) the position gives no clear side, so the
		// side opposite the player's facing is used instead.
		if (dx * dx + dz * dz < 0.04) return Direction.fromYRot(p.getYRot()).getOpposite();
		return Direction.getNearest(dx, 0, dz);
	}

	/** A random rotation from -90 to 90 degrees in 15 degree steps. */
	private static int randomTurn(RandomSource random)
	{
		// nextInt(13) - 6 gives -6 to 6, times 15 gives -90 to 90.
		return (random.nextInt(13) - 6)
			* Fukuwarai.TURN_STEP;
	}

	private void sync()
	{
		setChanged();
		// Flag 2 sends the block update to clients, which then request getUpdateTag.
		if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider)
	{
		super.saveAdditional(tag, provider);
		// Only the laid set and facing are stored. The player UUID and the timings are left out
		// because they would refer to a session that no longer exists.
		if (stage == Stage.PLAYING)
		{
			// A game in progress is saved as a laid set; it does not resume after a reload.
			tag.putString("Stage", Stage.SET.name());
			tag.putString("Facing", facing.getSerializedName());
		}
		else write(tag);
	}

	private void write(CompoundTag tag)
	{
		tag.putString("Stage", stage.name());
		tag.putString("Facing", facing.getSerializedName());
		if (stage == Stage.NONE) return;

		// The codec caps the list at ORDER.length. If encoding fails, the Parts tag is simply
		// omitted.
		PARTS_CODEC.encodeStart(NbtOps.INSTANCE, parts).result().ifPresent(t -> tag.put("Parts", t));
		if (player != null) tag.putUUID("Player", player);
		tag.putString("PlayerName", playerName);
		tag.putLong("Start", start);
		tag.putLong("HandedAt", handedAt);
		tag.putLong("RevealAt", revealAt);
		tag.putLong("RevealedAt", revealedAt);
		tag.putInt("HandRot", handRot);
		tag.putInt("Turns", turns);
		tag.putBoolean("Peeked", peeked);
		if (face != null) FukuwaraiFace.CODEC.encodeStart(NbtOps.INSTANCE, face)
			.result().ifPresent(t -> tag.put("Face", t));
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider)
	{
		super.loadAdditional(tag, provider);
		// An unknown or missing stage name loads as an empty table.
		try { stage = Stage.valueOf(tag.getString("Stage")); }
		catch (IllegalArgumentException e) { stage = Stage.NONE; }

		Direction d = Direction.byName(tag.getString("Facing"));
		// Facing must be horizontal, since table coordinates and seats use only the four sides.
		facing = d != null && d.getAxis().isHorizontal() ? d : Direction.SOUTH;

		parts.clear();
		if (tag.contains("Parts", Tag.TAG_LIST))
			PARTS_CODEC.parse(NbtOps.INSTANCE, tag.get("Parts")).result().ifPresent(list -> list.forEach(p -> parts.add(p.sane())));

		player = tag.hasUUID("Player") ? tag.getUUID("Player") : null;
		playerName = tag.getString("PlayerName");
		start = tag.getLong("Start");
		// Missing timing tags load as NEVER or the old-reveal sentinel, so nothing fires
		// spuriously.
		handedAt = tag.contains("HandedAt") ? tag.getLong("HandedAt") : NEVER;
		revealAt = tag.contains("RevealAt") ? tag.getLong("RevealAt") : NEVER;
		revealedAt = tag.contains("RevealedAt") ? tag.getLong("RevealedAt") : Long.MIN_VALUE / 2;
		handRot = tag.getInt("HandRot");
		turns = tag.getInt("Turns");
		peeked = tag.getBoolean("Peeked");
		face = tag.contains("Face")
			? FukuwaraiFace.CODEC.parse(NbtOps.INSTANCE, tag.get("Face")).result().orElse(null) : null;
		// A finished game without a face falls back to an empty table.
		if (stage == Stage.DONE && face == null) stage = Stage.NONE;
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider provider)
	{
		CompoundTag tag = super.getUpdateTag(provider);
		// write is used instead of saveAdditional so clients see PLAYING and its timings; clients
		// need them for rendering.
		write(tag);
		return tag;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket()
	{
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
