// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it, with its default skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Starts at the origin; Minecraft uses the level's shared spawn.
        super(level, BlockPos.ZERO, 0.0F, profile);
    }

    /** The default skin, wide or slim arms picked from the UUID (no skins are downloaded). */
    public PlayerSkin getSkin() {
        boolean slim = (getUUID().hashCode() & 1) == 1;
        String path = slim ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png";
        return new PlayerSkin(ResourceLocation.withDefaultNamespace(path),
                slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE);
    }
}
