// Stand-in for Minecraft's ServerLevel: a Level on the server with its players, saved data,
// and the per-tick work (time, the night slept through, random ticks, entities with riders, tracking, block entity tickers).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final long seed;
    private final Map<Entity, Set<ServerPlayer>> seenBy = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage();
        // Minecraft gives every level the world seed; here each dimension gets its own, from its
        // id.
        this.seed = dimension.location().hashCode();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public long getSeed() {
        return seed;
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    private int clearWeatherTime, rainTime, thunderTime;
    private boolean raining, thundering;

    /** As the weather command sets it: clear for {@code clearTime} ticks, else rain (and thunder) for {@code weatherTime}. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        clearWeatherTime = clearTime;
        rainTime = weatherTime;
        thunderTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    /**
     * The weather cycle: a clear spell runs out (then each draws its next time), else rain and thunder each turn
     * on or off when their time ends; then the levels fade 0.01 a tick toward them.
     */
    private void advanceWeatherCycle() {
        // Minecraft runs this only in dimensions with skylight and while doWeatherCycle is on;
        // here it always runs.
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            thunderTime = rainTime = 0;
            thundering = raining = false;
        } else {
            if (thunderTime > 0) {
                if (--thunderTime == 0) thundering = !thundering;
            } else {
                thunderTime = thundering ? 3600 + random.nextInt(12000) : 12000 + random.nextInt(168000);
            }
            if (rainTime > 0) {
                if (--rainTime == 0) raining = !raining;
            } else {
                rainTime = raining ? 12000 + random.nextInt(12000) : 12000 + random.nextInt(168000);
            }
        }
        rainLevel = Math.clamp(rainLevel + (raining ? 0.01F : -0.01F), 0.0F, 1.0F);
        thunderLevel = Math.clamp(thunderLevel + (thundering ? 0.01F : -0.01F), 0.0F, 1.0F);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        }
        return out;
    }

    public Entity getEntity(UUID id) {
        for (Entity e : entities) {
            if (e.getUUID().equals(id) && !e.isRemoved()) return e;
        }
        return null;
    }

    /** Adds the entity and its riders. */
    public void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
        for (Entity passenger : entity.getPassengers()) addFreshEntityWithPassengers(passenger);
    }

    /** The sleep status is read from the players themselves each tick (skipNightOnceSlept). */
    public void updateSleepingPlayerList() {
    }

    /** Once all are in bed and have slept long enough, the day jumps to the next morning and they wake. */
    private void skipNightOnceSlept() {
        List<ServerPlayer> active = players().stream().filter(p -> !p.isSpectator()).toList();
        // Minecraft also honours the playersSleepingPercentage rule and stops rain after the
        // skipped night; here every non-spectator must sleep.
        if (active.isEmpty() || !active.stream().allMatch(p -> p.isSleeping() && p.getSleepTimer() >= 100)) return;
        long next = dayTime + 24000L;
        dayTime = next - next % 24000L;
        for (ServerPlayer p : active) p.stopSleepInBed(false, false);
    }

    /** The player's client follows the entity: it is within the type's range, in chunks, capped by the view distance, horizontally. */
    public boolean isTrackedBy(Entity e, Player p) {
        double range = Math.min(e.getType().clientTrackingRange(), server.getPlayerList().getViewDistance()) * 16.0;
        double dx = p.getX() - e.getX(), dz = p.getZ() - e.getZ();
        return p != e && dx * dx + dz * dz <= range * range;
    }

    /** A player starts tracking an entity (StartTracking) once it comes within tracking range. */
    private void updateTracking() {
        seenBy.keySet().removeIf(Entity::isRemoved);
        List<ServerPlayer> players = players();
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) continue;
            Set<ServerPlayer> seen = seenBy.computeIfAbsent(e, k -> new HashSet<>());
            for (ServerPlayer p : players) {
                // A player leaving range posts no StopTracking here, though NeoForge posts one.
                if (!isTrackedBy(e, p)) seen.remove(p);
                else if (seen.add(p)) NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
            }
        }
    }

    private final Set<BlockPos> changedBlocks = new java.util.LinkedHashSet<>();

    @Override
    protected void blockChanged(BlockPos pos) {
        changedBlocks.add(pos);
    }

    /** The blocks changed or sent since the last call, for the client; the list starts afresh. */
    public List<BlockPos> takeChangedBlocks() {
        List<BlockPos> out = new ArrayList<>(changedBlocks);
        changedBlocks.clear();
        return out;
    }

    /** No raids happen here. */
    public boolean isRaided(BlockPos pos) {
        return false;
    }

    /** Particles are not drawn; returns how many players were near enough to have seen them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        int seen = 0;
        for (ServerPlayer p : players()) {
            if (p.distanceToSqr(x, y, z) < 32 * 32) seen++;
        }
        return seen;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return player.level() == this && player.distanceToSqr(x, y, z) < (force ? 512 * 512 : 32 * 32);
    }

    /**
     * One level tick: LevelTickEvent.Pre, game and day time +1, the weather, random ticks, every entity
     * (riders after their vehicle; players wrapped in PlayerTickEvent), block entity tickers,
     * LevelTickEvent.Post.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, this));
        skipNightOnceSlept();
        gameTime++;
        // Minecraft advances day time only while doDaylightCycle is on; here it always does.
        dayTime++;
        advanceWeatherCycle();
        tickRandomBlocks();
        tickEntities();
        updateTracking();
        tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, this));
    }
}
