// Stand-in for NeoForge's RegisterClientCommandsEvent.
package net.neoforged.neoforge.client.event;

import com.mojang.brigadier.*;

import net.minecraft.commands.*;
import net.neoforged.bus.api.*;

public class RegisterClientCommandsEvent extends Event {
    private final CommandDispatcher<CommandSourceStack> dispatcher;

    /**
     * Takes no CommandBuildContext, unlike NeoForge's event.
     */
    public RegisterClientCommandsEvent(CommandDispatcher<CommandSourceStack> dispatcher) {
        this.dispatcher = dispatcher;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }
}
