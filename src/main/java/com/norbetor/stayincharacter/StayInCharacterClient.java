/*
 * Adds the client-only pieces: the marker-visibility config, a key (R by default) that asks the
 * server to flip the local player's status, a /rpvisibility client command, and a chat hook that
 * puts the sender's colored label before each received player message. The key reads the local
 * status from the client map and sends its toggled value. The client never writes its own entry
 * and waits for the server's broadcast to update it. Logging out empties the client map so
 * statuses from one server don't carry into the next.
 */
package com.norbetor.stayincharacter;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

@Mod(value = StayInCharacter.MOD_ID, dist = Dist.CLIENT)
public final class StayInCharacterClient {
    /**
     * Name and category are translation keys resolved by the controls screen.
     */
    private static final KeyMapping TOGGLE_STATUS = new KeyMapping(
        "key.stayincharacter.toggle",
        InputConstants.Type.KEYSYM,
        GLFW.GLFW_KEY_R,
        "key.categories.stayincharacter"
    );

    public StayInCharacterClient(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        modEventBus.addListener(this::registerKeyMappings);
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
        NeoForge.EVENT_BUS.addListener(this::registerClientCommands);
        NeoForge.EVENT_BUS.addListener(this::onClientChatReceived);
        NeoForge.EVENT_BUS.addListener(this::onClientLogout);
    }

    private void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_STATUS);
    }

    private void onClientTick(ClientTickEvent.Post event) {
        // Each consumeClick call uses up one queued press, so several presses made in one tick are
        // handled over later ticks; the null check skips presses made outside a world.
        if (TOGGLE_STATUS.consumeClick() && Minecraft.getInstance().player != null) {
            Player player = Minecraft.getInstance().player;
            // Toggling from the current client value: with no marker this requests IC, and with
            // OOC it requests IC.
            StayInCharacter.Status next = StayInCharacter.getClientStatus(player.getUUID()).toggled();
            PacketDistributor.sendToServer(new StayInCharacter.SetStatusPayload(next));
        }
    }

    private void registerClientCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // With no argument the command flips the current setting; on and off set it directly.
        dispatcher.register(Commands.literal("rpvisibility")
            .executes(context -> setStatusVisibility(!shouldShowStatuses()))
            .then(Commands.literal("on").executes(context -> setStatusVisibility(true)))
            .then(Commands.literal("off").executes(context -> setStatusVisibility(false))));
    }

    private int setStatusVisibility(boolean visible) {
        ClientConfig.SHOW_STATUSES.set(visible);
        // Saving writes the change to the config file so it persists across restarts.
        ClientConfig.SPEC.save();
        Component confirmation = Component.literal("IC/OOC markers are now " + (visible ? "visible." : "hidden."));
        Minecraft.getInstance().player.sendSystemMessage(confirmation);
        return 1;
    }

    private void onClientChatReceived(ClientChatReceivedEvent.Player event) {
        // Hidden markers leave messages untouched; nothing is stripped, since the prefix is only
        // added here.
        if (!shouldShowStatuses()) {
            return;
        }
        StayInCharacter.Status status = StayInCharacter.getClientStatus(event.getSender());
        // Senders without a status get no prefix, so their messages stay unchanged.
        if (status == StayInCharacter.Status.NONE) {
            return;
        }
        event.setMessage(prefixStatus(status, event.getMessage()));
    }

    public static boolean shouldShowStatuses() {
        return ClientConfig.SHOW_STATUSES.get();
    }

    /**
     * Builds label, a space, then a copy of the message, such as "[IC] hello" with only "[IC]"
     * colored 0x55FF55; copying leaves the passed component unmodified.
     */
    public static Component prefixStatus(StayInCharacter.Status status, Component content) {
        return Component.empty()
            .append(Component.literal(status.label()).withColor(status.color()))
            .append(" ")
            .append(content.copy());
    }

    private void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Runs on every disconnect, so the next server starts from an empty map and fills it from
        // its login sync.
        StayInCharacter.clearClientStatuses();
    }
}
