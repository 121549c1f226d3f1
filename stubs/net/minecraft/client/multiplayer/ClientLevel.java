// Stand-in for Minecraft's ClientLevel: the client's copy of a dimension, a Level on the client side.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** Host side: the server's game time and day time, as its time update sets them. */
    public void setTimeFromServer(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    /** The client's share of a tick: its entities tick on the client side, then its block entities. */
    @Override
    public void tickEntities() {
        super.tickEntities();
        tickBlockEntities();
    }
}
