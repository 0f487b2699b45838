/*
 * Defines a client config spec with one boolean, true by default, that switches IC/OOC marker
 * display; SPEC is built last so it contains every value defined above it.
 */
package com.norbetor.stayincharacter;

import net.neoforged.neoforge.common.ModConfigSpec;

final class ClientConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    static final ModConfigSpec.BooleanValue SHOW_STATUSES = BUILDER
        .comment("Whether IC/OOC markers are visible on nameplates, in chat, and in the tab list.")
        .define("showStatuses", true);
    static final ModConfigSpec SPEC = BUILDER.build();

    private ClientConfig() {
    }
}
