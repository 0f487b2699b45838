// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import com.mojang.authlib.*;

import net.minecraft.commands.*;
import net.minecraft.world.entity.player.*;

public abstract class ServerPlayer extends Player {
    /**
     * Minecraft's also needs the server, level and client information.
     */
    protected ServerPlayer(GameProfile profile) {
        super(profile);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, this::sendSystemMessage);
    }
}
