// Stand-in for NeoForge's ModContainer: loads a mod's config from config/<modid>-<type>.toml.
package net.neoforged.fml;

import java.nio.file.*;

import net.neoforged.fml.config.*;
import net.neoforged.neoforge.common.*;

public record ModContainer(String modId) {
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        spec.load(Path.of("config", modId + "-" + type.name().toLowerCase() + ".toml"));
    }
}
