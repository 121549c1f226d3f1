// Stand-in for Minecraft's ChunkMap: the players whose view distance reaches a chunk.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** Players within view distance of the chunk ({@code onlyOnEdge}: exactly at its edge). */
    public List<ServerPlayer> getPlayers(ChunkPos chunk, boolean onlyOnEdge) {
        int view = level.getServer().getPlayerList().getViewDistance();
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            ChunkPos at = new ChunkPos(p.blockPosition());
            int d = Math.max(Math.abs(at.x() - chunk.x()), Math.abs(at.z() - chunk.z()));
            if (onlyOnEdge ? d == view : d <= view) out.add(p);
        }
        return out;
    }
}
