// Stand-in for Minecraft's Block: state definition, default state, placement and drop hooks,
// plus NeoForge's block extension methods the mod overrides.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/**
 * Imitates Minecraft's Block with NeoForge's block hooks; most members act as the real ones do,
 * but drops, item spawning and the bed hooks are simpler here.
 */
public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    /** A codec that makes the block anew from default properties (blocks are never decoded here). */
    protected static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    /** A shape from pixel coordinates (0..16). */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    public float getFriction() {
        return friction;
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        return getExplosionResistance();
    }

    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getLightEmission();
    }

    /**
     * Always false here; NeoForge's default is true whenever the block is a BedBlock.
     */
    public boolean isBed(BlockState state, BlockGetter level, BlockPos pos, LivingEntity sleeper) {
        return false;
    }

    /**
     * Does nothing here, whereas NeoForge's default sets the bed's OCCUPIED property in the level.
     */
    public void setBedOccupied(BlockState state, Level level, BlockPos pos, LivingEntity sleeper, boolean occupied) {
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    public String getDescriptionId() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this).unwrapKey()
                .map(k -> "block." + k.location().getNamespace() + "." + k.location().getPath())
                .orElse("block.unregistered");
    }

    /**
     * What the block drops: nothing for a block without a loot table, else its loot table file
     * rolled, or (when the mod ships none) its own item carrying the block entity's components.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        return getDrops(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    /**
     * The breaker and tool go unused here, whereas vanilla passes them to the loot roll, so tool
     * enchantments change nothing.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
            Entity breaker, ItemStack tool) {
        if (state.getBlock().noLootTable) return new ArrayList<>();
        var table = LootTable.forBlock(state.getBlock());
        if (table.isPresent()) return table.get().getRandomItems(state, blockEntity, level.random);
        // Unlike vanilla, where a block with no loot table file drops nothing, this fallback drops
        // the block's own item.
        List<ItemStack> out = new ArrayList<>();
        Item item = state.getBlock().asItem();
        if (item == Items.AIR) return out;
        ItemStack stack = new ItemStack(item);
        if (blockEntity != null) {
            DataComponentMap components = blockEntity.collectComponents();
            for (DataComponentType<?> type : components.keySet()) copy(stack, components, type);
        }
        out.add(stack);
        return out;
    }

    private static <T> void copy(ItemStack stack, DataComponentMap from, DataComponentType<T> type) {
        stack.set(type, from.get(type));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity,
            Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            // As NeoForge does: the drops become item entities that BlockDropsEvent may edit or cancel.
            List<ItemEntity> drops = new ArrayList<>();
            for (ItemStack stack : getDrops(state, server, pos, blockEntity, breaker, tool)) {
                if (!stack.isEmpty()) drops.add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
            }
            if (NeoForge.EVENT_BUS.post(new BlockDropsEvent(server, pos, state, blockEntity, drops, breaker, tool)).isCanceled()) return;
            for (ItemEntity item : drops) {
                item.setDefaultPickUpDelay();
                level.addFreshEntity(item);
            }
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // There is no doTileDrops game rule check here, unlike vanilla, and the item spawns at the
        // exact block centre instead of at a random offset.
        if (level.isClientSide || stack.isEmpty()) return;
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.wrapAsHolder(this).unwrapKey().map(k -> k.location().toString())
                .orElse(getClass().getSimpleName()) + "}";
    }
}
