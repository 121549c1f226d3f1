// Stand-in for Minecraft's DefaultAttributes: the attribute supplier of each living entity type; the host adds the mod's from EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    /** The type's supplier; a type nobody gave one gets the plain living defaults. */
    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = SUPPLIERS.get(type);
        if (s != null) return s;
        if (type == EntityType.PLAYER) return Player.createAttributes().build();
        if (type == EntityType.CAT) return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3).build();
        if (type == EntityType.RABBIT) return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3).build();
        // Minecraft's villager also sets follow range to 48; here it keeps the mob default of 16.
        if (type == EntityType.VILLAGER || type == EntityType.WANDERING_TRADER) {
            return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5).build();
        }
        return Mob.createMobAttributes().build();
    }

    /** Host side: what EntityAttributeCreationEvent.put records. */
    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }
}
