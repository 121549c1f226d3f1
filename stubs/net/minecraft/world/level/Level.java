// Stand-in for Minecraft's Level: block states (air by default), block entities and entities in
// maps; setBlock with neighbour updates (on the server side), block entity tickers, entity ticks,
// random ticks, ray clipping, time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.<Level>createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")),
            ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<BlockPos> randomTicking = new HashSet<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /**
     * Always the overworld type, whatever the dimension key, unlike Minecraft, where each level
     * has its own dimension's type.
     */
    public DimensionType dimensionType() {
        return DimensionType.OVERWORLD;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public HolderLookup.Provider registryAccess() {
        return MinecraftServer.registries();
    }

    public RecipeManager getRecipeManager() {
        // With no server, each call gives a new, empty manager, so nothing matches; in Minecraft a
        // client level answers with the recipes its connection received.
        return getServer() == null ? new RecipeManager() : getServer().getRecipeManager();
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    // ---- time and weather ----

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    /** Fraction of the day from 0 (noon) round to 1, eased as the sun moves. */
    public float getTimeOfDay(float partialTick) {
        double d = ((dayTime % 24000L) / 24000.0) - 0.25;
        d -= Math.floor(d);
        double eased = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) ((d * 2.0 + eased) / 3.0);
    }

    public boolean isDay() {
        // Day is ticks 0 to 12999 and 23000 to 23999, so dayTime 24500 gives 500, day; Minecraft
        // instead asks how dark the sky is, so rain can end day early.
        long t = Math.floorMod(dayTime, 24000L);
        return t < 13000L || t >= 23000L;
    }

    /** Rain and thunder strength, 0 to 1, fading toward the weather a tick at a time. */
    protected float rainLevel, thunderLevel;

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    public boolean isThundering() {
        return rainLevel * thunderLevel > 0.9F;
    }

    public float getRainLevel(float partialTick) {
        // The partial tick is ignored, unlike Minecraft, which blends the last and current tick's
        // rain.
        return rainLevel;
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        // A position with no entry reads as air even outside the build height, where Minecraft
        // gives void air.
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /**
     * Puts {@code state} at {@code pos}: the old block's onRemove, the block entity kept (same
     * block) or made anew, the new block's onPlace, then neighbours get neighborChanged (flag 1)
     * and updateShape (unless flag 16), recursively. A client level only places the state and its
     * block entity, as the server's update gives them.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // No build-height check is made, unlike Minecraft, which refuses a block outside it and
        // returns false.
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (state.isRandomlyTicking()) randomTicking.add(pos);
        else randomTicking.remove(pos);

        if (!isClientSide) old.onRemove(this, pos, state, moved);
        BlockEntity be = blockEntities.get(pos);
        if (be != null && !state.is(old.getBlock())) {
            removeBlockEntity(pos);
            be = null;
        }
        if (getBlockState(pos) != state) return true; // onRemove replaced the block itself
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            if (be != null) {
                be.setBlockState(state);
            } else {
                BlockEntity made = entityBlock.newBlockEntity(pos, state);
                if (made != null) setBlockEntity(made);
            }
        }
        // Recorded for the client whatever the flags say, unlike Minecraft, which sends a change
        // only when flag 2 is set.
        blockChanged(pos);
        if (isClientSide) return true;
        state.onPlace(this, pos, old, moved);

        // No comparator update follows, unlike Minecraft, which also updates comparators beside a
        // block with an analog output signal.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, state.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS),
                    recursionLeft - 1);
        }
        return true;
    }

    /** Every neighbour gets neighborChanged from the block at {@code pos}. */
    public void updateNeighborsAt(BlockPos pos, Block from) {
        // Neighbours are told at once, in Direction.values() order, unlike Minecraft, which queues
        // the updates and starts with west and east.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, from, pos, false);
        }
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // Shapes update in Direction.values() order, not Minecraft's west, east, north, south,
        // down, up, and diagonal neighbours such as redstone wire's get no update.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            BlockState there = getBlockState(n);
            if (there.isAir()) continue;
            BlockState updated = there.updateShape(d.getOpposite(), getBlockState(pos), this, n, pos);
            if (updated != there) {
                if (updated.isAir()) destroyBlock(n, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
                else setBlock(n, updated, flags, recursionLeft);
            }
        }
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        return destroyBlock(pos, drop, breaker, 512);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    /** The block and its block entity's update go to the client at the end of the tick. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockChanged(pos.immutable());
    }

    /** A block changed or asked to be sent; the server level keeps it for the client. */
    protected void blockChanged(BlockPos pos) {
    }

    /** Every position holding a block other than air. */
    public Set<BlockPos> blockPositions() {
        return java.util.Collections.unmodifiableSet(blocks.keySet());
    }

    /** Runs the block's triggerEvent at once (the server and client side are one here). */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    /** Y above the highest block in the column that counts for the heightmap type. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            if (type.isOpaque().test(state)) return y + 1;
        }
        return getMinBuildHeight();
    }

    // ---- block entities ----

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        // Any block entity is stored, unlike Minecraft, which refuses one at a position whose
        // block has no block entity.
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
        be.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
    }

    /** Runs every block entity's ticker from its block's getTicker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = getBlockState(be.getBlockPos());
            BlockEntityTicker ticker = state.getTicker(this, (BlockEntityType) be.getType());
            if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
        }
    }

    /** Each randomly ticking block gets a random tick with the chance vanilla's default speed gives. */
    protected void tickRandomBlocks() {
        if (!(this instanceof ServerLevel server)) return;
        for (BlockPos pos : new ArrayList<>(randomTicking)) {
            if (random.nextInt(4096) < 3) {
                BlockState state = getBlockState(pos);
                if (state.isRandomlyTicking()) state.randomTick(server, pos, random);
            }
        }
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
        entities.add(entity);
        entity.onAddedToLevel();
        return true;
    }

    /** Every entity in the level, removed ones left out. */
    public List<Entity> getAllEntities() {
        return entities.stream().filter(e -> !e.isRemoved()).toList();
    }

    /**
     * One entity's tick, as the level runs it: old position kept, tickCount, PlayerTickEvent around a
     * player's tick, then its riders placed and ticked.
     */
    protected void tickEntity(Entity e, Entity vehicle) {
        e.setOldPosAndRot();
        e.tickCount++;
        if (vehicle != null) e.setDeltaMovement(Vec3.ZERO);
        if (e instanceof Player p) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
        e.tick();
        if (e instanceof Player p) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        if (vehicle != null && e.getVehicle() == vehicle) vehicle.positionRider(e);
        for (Entity passenger : e.getPassengers()) {
            if (!passenger.isRemoved() && passenger.getVehicle() == e) tickEntity(passenger, e);
        }
    }

    /** Every entity not riding another ticks (riders after their vehicle); removed ones leave the level. */
    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved() && !e.isPassenger()) tickEntity(e, null);
        }
        entities.removeIf(Entity::isRemoved);
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getId() == id && !e.isRemoved()) return e;
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && !p.isRemoved()) out.add(p);
        }
        return out;
    }

    public Player getPlayerByUUID(UUID id) {
        for (Player p : players()) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    /** The nearest player to the entity within {@code distance} (any distance when negative). */
    public Player getNearestPlayer(Entity from, double distance) {
        Player best = null;
        double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player p : players()) {
            double d = p.distanceToSqr(from);
            if (p != from && !p.isSpectator() && d < bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    /** No other entity sits in the box and no block collision box crosses it. */
    public boolean noCollision(AABB box) {
        // Only blocks are checked: entities and the world border never block here, unlike
        // Minecraft, where solid entities and the border collide too.
        return noBlockCollision(box);
    }

    public boolean noCollision(Entity entity, AABB box) {
        return noBlockCollision(box);
    }

    public boolean noCollision(Entity entity) {
        return noBlockCollision(entity.getBoundingBox());
    }

    private boolean noBlockCollision(AABB box) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX);
        int y0 = (int) Math.floor(box.minY) - 1, y1 = (int) Math.floor(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) continue;
                    for (AABB part : state.getCollisionShape(this, pos).toAabbs()) {
                        if (part.move(pos).intersects(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    /** An entity event goes to the clients; the stand-in does not deliver it. */
    public void broadcastEntityEvent(Entity entity, byte id) {
    }

    // ---- ray clipping ----

    /** Walks the ray block by block and returns the first hit on a block's chosen shape. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom();
        Vec3 to = ctx.getTo();
        if (from.equals(to)) return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int ex = (int) Math.floor(to.x), ey = (int) Math.floor(to.y), ez = (int) Math.floor(to.z);
        int sx = dx > 0 ? 1 : -1, sy = dy > 0 ? 1 : -1, sz = dz > 0 ? 1 : -1;
        double tdx = dx == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
        double tdy = dy == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
        double tdz = dz == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tmx = dx == 0 ? Double.MAX_VALUE : ((dx > 0 ? x + 1 - from.x : from.x - x) * tdx);
        double tmy = dy == 0 ? Double.MAX_VALUE : ((dy > 0 ? y + 1 - from.y : from.y - y) * tdy);
        double tmz = dz == 0 ? Double.MAX_VALUE : ((dz > 0 ? z + 1 - from.z : from.z - z) * tdz);
        // A ray longer than 4096 block steps ends as a miss, unlike Minecraft, which walks the
        // whole segment.
        for (int steps = 0; steps < 4096; steps++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            if (!state.isAir()) {
                // Only block shapes are tested, unlike Minecraft, where the context's fluid choice
                // can also make the ray hit fluids.
                BlockHitResult hit = ctx.getBlockShape(state, this, pos).clip(from, to, pos);
                if (hit != null) return hit;
            }
            if (x == ex && y == ey && z == ez) break;
            if (tmx < tmy && tmx < tmz) {
                if (tmx > 1) break;
                x += sx;
                tmx += tdx;
            } else if (tmy < tmz) {
                if (tmy > 1) break;
                y += sy;
                tmy += tdy;
            } else {
                if (tmz > 1) break;
                z += sz;
                tmz += tdz;
            }
        }
        return BlockHitResult.miss(to, nearest(-dx, -dy, -dz), BlockPos.containing(to.x, to.y, to.z));
    }

    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
        if (ax >= ay && ax >= az) return x > 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return y > 0 ? Direction.UP : Direction.DOWN;
        return z > 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- sound and particles: nothing is heard or drawn ----

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source) {
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    public void playSound(Player except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
            float volume, float pitch) {
    }

    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z,
            double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean ignoreRange, double x, double y, double z,
            double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z,
            double dx, double dy, double dz) {
    }
}
