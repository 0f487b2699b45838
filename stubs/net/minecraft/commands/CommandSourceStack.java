// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.*;

import java.util.function.*;

import net.minecraft.network.chat.*;
import net.minecraft.server.level.*;

public record CommandSourceStack(ServerPlayer player, Consumer<Component> output) {
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /**
     * Ignores allowLogging, which in Minecraft also informs operators and the log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        output.accept(message);
    }
}
