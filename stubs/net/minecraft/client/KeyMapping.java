// Stand-in for Minecraft's KeyMapping.
package net.minecraft.client;

import com.mojang.blaze3d.platform.*;

import java.util.*;

public class KeyMapping {
    public static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private final int keyCode;
    private int clicks;

    /**
     * Name and category are dropped here; Minecraft's KeyMapping keeps them.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    public static void click(int keyCode) {
        REGISTERED.stream().filter(mapping -> mapping.keyCode == keyCode).forEach(mapping -> mapping.clicks++);
    }

    public boolean consumeClick() {
        return clicks > 0 && clicks-- > 0;
    }
}
