// Stand-in for NeoForge's ItemAbilities: the built-in item abilities the mod asks about.
package net.neoforged.neoforge.common;

public final class ItemAbilities {
    /** Lighting a fire, as flint and steel does. */
    public static final ItemAbility FIRESTARTER_LIGHT = ItemAbility.get("firestarter_light");

    private ItemAbilities() {
    }
}
