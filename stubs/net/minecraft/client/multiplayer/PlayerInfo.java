// Stand-in for Minecraft's PlayerInfo.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.*;

public record PlayerInfo(GameProfile getProfile) {
}
