// Stand-in for NeoForge's ModConfigSpec: boolean values kept as key=value lines in one file.
package net.neoforged.neoforge.common;

import java.io.*;
import java.nio.file.*;
import java.util.*;

public class ModConfigSpec {
    private final Properties values = new Properties();
    private Path file;

    public void load(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) {
                values.load(new StringReader(Files.readString(file)));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        save();
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, values.entrySet().stream().map(String::valueOf).toList());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static class Builder {
        private final ModConfigSpec spec = new ModConfigSpec();

        /**
         * The comment is dropped here; NeoForge writes comments into the file.
         */
        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            spec.values.setProperty(path, String.valueOf(defaultValue));
            return new BooleanValue(spec.values, path);
        }

        public ModConfigSpec build() {
            return spec;
        }
    }

    public record BooleanValue(Properties values, String path) {
        public boolean get() {
            // Any text other than true reads as false here; NeoForge resets invalid values to the
            // default.
            return Boolean.parseBoolean(values.getProperty(path));
        }

        public void set(boolean value) {
            values.setProperty(path, String.valueOf(value));
        }
    }
}
