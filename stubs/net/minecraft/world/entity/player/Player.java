// Stand-in for Minecraft's Player; the host says where its messages go.
package net.minecraft.world.entity.player;

import com.mojang.authlib.*;

import java.util.*;

import net.minecraft.network.chat.*;

public abstract class Player {
    private final GameProfile profile;

    protected Player(GameProfile profile) {
        this.profile = profile;
    }

    public abstract void sendSystemMessage(Component message);

    public UUID getUUID() {
        return profile.getId();
    }

    public GameProfile getGameProfile() {
        return profile;
    }
}
