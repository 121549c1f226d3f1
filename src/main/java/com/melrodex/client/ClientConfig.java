/*
 * Defines the client config spec with a single boolean, true by default, that turns the taiko
 * accompaniment on or off.
 */
package com.melrodex.client;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ClientConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue TAIKO_ACCOMPANIMENT = BUILDER
            .comment("Play the taiko accompaniment that follows the mochitsuki tempo.")
            .define("mochitsuki.taikoAccompaniment", true);

    /**
     * Built last so that the value above is already defined when the spec is created.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private ClientConfig() {}
}
