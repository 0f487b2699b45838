// Stand-in for NeoForge's PacketDistributor: the one client here is that of Minecraft's player.
package net.neoforged.neoforge.network;

import java.util.*;

import net.minecraft.client.*;
import net.minecraft.network.protocol.common.custom.*;
import net.minecraft.server.level.*;
import net.neoforged.neoforge.network.registration.*;

public class PacketDistributor {
    // The players online by name, kept by the host.
    public static final Map<String, ServerPlayer> PLAYERS = new LinkedHashMap<>();

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.DELIVERIES.get(payload.type()).accept(payload, player == Minecraft.getInstance().player ? player : null);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        List.copyOf(PLAYERS.values()).forEach(player -> sendToPlayer(player, payload));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PayloadRegistrar.DELIVERIES.get(payload.type()).accept(payload, Minecraft.getInstance().player);
    }
}
