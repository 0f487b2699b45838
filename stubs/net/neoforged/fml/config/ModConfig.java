// Stand-in for NeoForge's ModConfig and its types.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        CLIENT
    }
}
