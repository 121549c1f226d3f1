package com.melrodex.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

/**
 * Single home for per-player data, kept under the {@code PlayerPersisted} key of
 * the player's persistent data.
 *
 * <p>Also migrates legacy keys found at the root of the player's persistent data:
 * they are moved into {@code PlayerPersisted} (unless already present there) and
 * deleted from the root.
 */
public final class PlayerData {
    private static final String[] MOVED = {
            // legacy limit flags
            "melrodex_mubyo", "melrodex_hatsuyume", "melrodex_kite_wish_day",
            // legacy omikuji data
            "melrodex:omikuji_day", "melrodex:omikuji_lucky", "melrodex:omikuji_lucky_eaten"
    };

    private PlayerData() {}

    /**
     * Each call runs the migration again; once the legacy keys are removed from the root, later
     * calls find nothing to move.
     */
    public static CompoundTag of(Player player) {
        CompoundTag data = player.getPersistentData();
        // Tag type 10 is a compound, so a PlayerPersisted value of any other type is replaced with
        // an empty compound.
        if (!data.contains("PlayerPersisted", Tag.TAG_COMPOUND)) {
            data.put("PlayerPersisted", new CompoundTag());
        }
        CompoundTag persisted = data.getCompound("PlayerPersisted");
        // Move any legacy keys into the persisted tag and delete the old ones,
        // so the keys are consolidated under PlayerPersisted.
        for (String key : MOVED) {
            if (data.contains(key)) {
                // A value already under PlayerPersisted is newer and wins, and the legacy copy is
                // dropped anyway.
                if (!persisted.contains(key)) persisted.put(key, data.get(key));
                data.remove(key);
            }
        }
        return persisted;
    }
}
