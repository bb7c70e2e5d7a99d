/*
 * Defines the mod's config spec with a single boolean, enabled-live-edits, which defaults to false
 * and is read through enabled().
 */
package com.chad.tensuraquests.server;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class QuestConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLED_LIVE_EDITS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        ENABLED_LIVE_EDITS = builder.comment("Allow live chapter/quest/reward edits only for creative-mode server operators.")
                .define("enabled-live-edits", false);
        SPEC = builder.build();
    }

    private QuestConfig() {}

    public static boolean enabled() { return ENABLED_LIVE_EDITS.get(); }
}
