// Stand-in for Minecraft's GameTestHelper: a test's view of the level from its origin, block
// and entity helpers, assertions, mock players and delayed steps. The runner ticks the server,
// calls tick() each tick, and the test passes once succeed() is called.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private boolean succeeded;

    private record Scheduled(long at, Runnable task) {
    }

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin.immutable();
    }

    public ServerLevel getLevel() {
        return level;
    }

    /**
     * Only adds the relative offset to the origin, whereas Minecraft's GameTestHelper also turns
     * the result by the test structure's rotation, so a rotated test resolves to other blocks in
     * the game.
     */
    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    /**
     * Like absolutePos, only shifts by the origin and ignores the test's rotation, which the
     * game's helper applies.
     */
    public Vec3 absoluteVec(Vec3 relative) {
        return relative.add(origin.getX(), origin.getY(), origin.getZ());
    }

    // ---- blocks ----

    public void setBlock(BlockPos relative, Block block) {
        setBlock(relative, block.defaultBlockState());
    }

    public void setBlock(BlockPos relative, BlockState state) {
        level.setBlock(absolutePos(relative), state, Block.UPDATE_ALL);
    }

    public BlockState getBlockState(BlockPos relative) {
        return level.getBlockState(absolutePos(relative));
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos relative) {
        BlockEntity be = level.getBlockEntity(absolutePos(relative));
        if (be == null) throw new GameTestAssertException("Missing block entity at " + relative);
        return (T) be;
    }

    /**
     * A right click on the block's centre with the main hand: the held item on the block, then
     * the empty-hand use, then the item's own useOn.
     */
    public void useBlock(BlockPos relative, Player player) {
        BlockPos pos = absolutePos(relative);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, true);
        BlockState state = level.getBlockState(pos);
        InteractionHand hand = InteractionHand.MAIN_HAND;
        ItemStack stack = player.getItemInHand(hand);
        ItemInteractionResult result = state.useItemOn(stack, level, player, hand, hit);
        if (result.consumesAction()) return;
        if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                && state.useWithoutItem(level, player, hit).consumesAction()) {
            return;
        }
        stack.useOn(new UseOnContext(player, hand, hit));
    }

    // ---- entities and players ----

    public <E extends Entity> E spawn(EntityType<E> type, BlockPos relative) {
        return spawn(type, Vec3.atBottomCenterOf(relative));
    }

    public <E extends Entity> E spawn(EntityType<E> type, Vec3 relative) {
        E entity = type.create(level);
        if (entity == null) throw new GameTestAssertException("Could not create " + type);
        Vec3 at = absoluteVec(relative);
        // The game's spawn also marks a Mob as persistence-required before adding it, and this
        // stub does not, so spawned mobs here may despawn as normal mobs would.
        entity.moveTo(at.x, at.y, at.z, entity.getYRot(), entity.getXRot());
        level.addFreshEntity(entity);
        return entity;
    }

    public <E extends Mob> E spawnWithNoFreeWill(EntityType<E> type, Vec3 relative) {
        E mob = spawn(type, relative);
        mob.setNoAi(true);
        return mob;
    }

    /** A plain player (not a server player, not in the level) with the abilities of the game mode. */
    public Player makeMockPlayer(GameType gameType) {
        Player player = new Player(level, origin, 0.0F, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override
            public boolean isSpectator() {
                return gameType == GameType.SPECTATOR;
            }
        };
        gameType.updatePlayerAbilities(player.getAbilities());
        return player;
    }

    /** A survival server player at the origin, joined to the server's player list. */
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(level.getServer(), level,
                new GameProfile(UUID.randomUUID(), "test-mock-player"));
        Vec3 at = Vec3.atBottomCenterOf(origin);
        player.moveTo(at.x, at.y, at.z, 0.0F, 0.0F);
        level.getServer().getPlayerList().placeNewPlayer(player);
        player.setGameMode(GameType.SURVIVAL);
        return player;
    }

    // ---- assertions ----

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertFalse(boolean condition, String message) {
        if (condition) throw new GameTestAssertException(message);
    }

    public void assertBlockPresent(Block block, BlockPos relative) {
        BlockState state = getBlockState(relative);
        if (!state.is(block)) throw new GameTestAssertException("Expected " + block + " at " + relative + ", got " + state);
    }

    public <T extends Comparable<T>> void assertBlockProperty(BlockPos relative, Property<T> property, T value) {
        BlockState state = getBlockState(relative);
        if (!state.hasProperty(property)) {
            throw new GameTestAssertException("No " + property.getName() + " on " + state + " at " + relative);
        }
        T actual = state.getValue(property);
        if (!actual.equals(value)) {
            throw new GameTestAssertException("Expected " + property.getName() + "=" + value + " at " + relative
                    + ", got " + actual);
        }
    }

    // ---- time ----

    /** Runs the task once {@code delay} more ticks have passed. */
    public void runAfterDelay(long delay, Runnable task) {
        scheduled.add(new Scheduled(level.getGameTime() + delay, task));
    }

    /** Runs the scheduled tasks that are due; the runner calls this after each server tick. */
    public void tick() {
        long now = level.getGameTime();
        for (Scheduled s : new ArrayList<>(scheduled)) {
            if (s.at() <= now) {
                scheduled.remove(s);
                s.task().run();
            }
        }
    }

    public void succeed() {
        succeeded = true;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }
}
