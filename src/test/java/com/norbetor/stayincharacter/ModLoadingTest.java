/*
 * Checks what the loader reads before it constructs the mod: the metadata, the mixin config it
 * names and the key-mapping names.
 */
package com.norbetor.stayincharacter;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.*;

import java.util.*;

import net.minecraft.client.gui.components.*;
import org.junit.jupiter.api.*;
import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.util.Annotations;

class ModLoadingTest {
    private static String read(String resource) throws Exception {
        return new String(ModLoadingTest.class.getResourceAsStream(resource).readAllBytes());
    }

    @Test
    void metadataNamesTheModItsMixinAndKeys() throws Exception {
        String metadata = read("/META-INF/neoforge.mods.toml");
        assertTrue(metadata.contains("modId = \"" + StayInCharacter.MOD_ID + "\"") && metadata.contains("config = \"stayincharacter.mixins.json\""));
        JsonObject config = new JsonParser().parse(read("/stayincharacter.mixins.json")).getAsJsonObject();
        for (JsonElement name : config.getAsJsonArray("client")) {
            ClassNode mixin = new ClassNode();
            String path = config.get("package").getAsString() + "." + name.getAsString();
            new ClassReader(ModLoadingTest.class.getResourceAsStream("/" + path.replace('.', '/') + ".class")).accept(mixin, 0);
            assertEquals(List.of(Type.getType(PlayerTabOverlay.class)), Annotations.getValue(Annotations.getInvisible(mixin, Mixin.class)));
        }
        String lang = read("/assets/stayincharacter/lang/en_us.json");
        assertTrue(lang.contains("\"key.stayincharacter.toggle\"") && lang.contains("\"key.categories.stayincharacter\""));
    }
}
