// Stand-in for Minecraft's DamageSources: the vanilla damage types the mod deals, registered
// under their ids, and a source for each.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * Minecraft's DamageSources looks its types up in a RegistryAccess passed to its constructor; this
 * stub registers these six itself when the class loads.
 */
public class DamageSources {
    private static final Holder<DamageType> GENERIC = register("generic", "generic", 0.0F);
    private static final Holder<DamageType> IN_FIRE = register("in_fire", "inFire", 0.1F);
    private static final Holder<DamageType> CAMPFIRE = register("campfire", "inFire", 0.1F);
    private static final Holder<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt", 0.1F);
    private static final Holder<DamageType> FALL = register("fall", "fall", 0.0F);
    private static final Holder<DamageType> PLAYER_ATTACK = register("player_attack", "player", 0.1F);

    private static Holder<DamageType> register(String id, String msgId, float exhaustion) {
        return Registry.registerForHolder(BuiltInRegistries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(id),
                new DamageType(msgId, exhaustion));
    }

    public DamageSource generic() {
        return new DamageSource(GENERIC);
    }

    public DamageSource inFire() {
        return new DamageSource(IN_FIRE);
    }

    public DamageSource campfire() {
        return new DamageSource(CAMPFIRE);
    }

    public DamageSource lightningBolt() {
        return new DamageSource(LIGHTNING_BOLT);
    }

    public DamageSource fall() {
        return new DamageSource(FALL);
    }

    public DamageSource playerAttack(Player attacker) {
        return new DamageSource(PLAYER_ATTACK, attacker);
    }
}
