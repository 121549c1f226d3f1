// Stand-in for Minecraft's MinecraftServer: an overworld, a player list, commands, recipes and
// advancements; tickServer runs one server tick, posts NeoForge's tick events, updates the client and runs its tick.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class MinecraftServer {
    /** The host's registries are global, so one plain lookup serves every save and load. */
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();

    public MinecraftServer() {
        // Only the overworld exists, so getLevel gives null for the nether and end, which
        // Minecraft loads.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public static HolderLookup.Provider registries() {
        return REGISTRIES;
    }

    public HolderLookup.Provider registryAccess() {
        return registries();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    /** A source at the world origin with full permission, as the server console has. */
    public CommandSourceStack createCommandSourceStack() {
        // Minecraft places the console source at the world spawn, not the origin.
        return new CommandSourceStack(this, overworld(), Vec3.ZERO, 4, null);
    }

    /**
     * One server tick: ServerTickEvent.Pre, every level's tick, the client's updates (changes no
     * client took are dropped), ServerTickEvent.Post; then the client's tick.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        for (ServerLevel level : levels.values()) level.tick(hasTimeLeft);
        PacketDistributor.updateClient();
        for (ServerLevel level : levels.values()) level.takeChangedBlocks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
        PacketDistributor.tickClient();
    }
}
