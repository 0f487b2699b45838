// Stand-in for NeoForge's ClientChatReceivedEvent.
package net.neoforged.neoforge.client.event;

import java.util.*;

import net.minecraft.network.chat.*;
import net.neoforged.bus.api.*;

/**
 * Cannot be canceled here, unlike NeoForge's event, which implements ICancellableEvent.
 */
public class ClientChatReceivedEvent extends Event {
    private final UUID sender;
    private Component message;

    public ClientChatReceivedEvent(Component message, UUID sender) {
        this.message = message;
        this.sender = sender;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public UUID getSender() {
        return sender;
    }

    public static class Player extends ClientChatReceivedEvent {
        public Player(Component message, UUID sender) {
            super(message, sender);
        }
    }
}
