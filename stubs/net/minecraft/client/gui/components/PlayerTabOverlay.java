// Stand-in for Minecraft's PlayerTabOverlay.
package net.minecraft.client.gui.components;

import net.minecraft.client.multiplayer.*;
import net.minecraft.network.chat.*;

public class PlayerTabOverlay {
    public Component getNameForDisplay(PlayerInfo playerInfo) {
        // Ignores tab display names and teams, unlike Minecraft.
        return Component.literal(playerInfo.getProfile().getName());
    }
}
