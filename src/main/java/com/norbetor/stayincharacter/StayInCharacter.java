/*
 * Tracks each player's roleplay status (IC, OOC or none) on the server and mirrors it to clients
 * through two custom payloads. The /ic, /ooc and /rpstatus commands and the client's set-status
 * payload all go through setStatus, which updates the server map and broadcasts a sync payload to
 * every player. A player who logs in receives one sync for each stored entry, and a player who
 * logs out has their entry removed and broadcast as NONE. Clients keep what they receive in a
 * separate map, read through getClientStatus. In both maps NONE is never stored: a missing key
 * means NONE.
 */
package com.norbetor.stayincharacter;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod(StayInCharacter.MOD_ID)
public final class StayInCharacter {
    public static final String MOD_ID = "stayincharacter";

    /**
     * Server-side statuses keyed by player UUID; NONE is never put here, because setStatus removes
     * the key instead.
     */
    private static final Map<UUID, Status> SERVER_STATUSES = new ConcurrentHashMap<>();
    /**
     * Client-side copy, filled only by handleStatusSync and emptied by clearClientStatuses on
     * logout.
     */
    private static final Map<UUID, Status> CLIENT_STATUSES = new ConcurrentHashMap<>();

    /**
     * Payload registration goes on the mod bus, while commands and login/logout listeners go on
     * the game event bus.
     */
    public StayInCharacter(IEventBus modEventBus) {
        modEventBus.addListener(this::registerPayloads);
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        NeoForge.EVENT_BUS.addListener(this::sendStatusesOnLogin);
        NeoForge.EVENT_BUS.addListener(this::clearStatusOnLogout);
    }

    /**
     * Unknown players read as NONE, so callers never see null.
     */
    public static Status getClientStatus(UUID playerId) {
        return CLIENT_STATUSES.getOrDefault(playerId, Status.NONE);
    }

    public static Status getServerStatus(UUID playerId) {
        return SERVER_STATUSES.getOrDefault(playerId, Status.NONE);
    }

    public static void clearClientStatuses() {
        CLIENT_STATUSES.clear();
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both payloads are registered under network version "1"; the two sides must register
        // matching versions to exchange them.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(StatusSyncPayload.TYPE, StatusSyncPayload.CODEC, this::handleStatusSync);
        registrar.playToServer(SetStatusPayload.TYPE, SetStatusPayload.CODEC, this::handleSetStatus);
    }

    private void handleStatusSync(StatusSyncPayload payload, IPayloadContext context) {
        // NONE is applied by removing the key, which keeps the map in line with the server map's
        // no-NONE rule.
        if (payload.status() == Status.NONE) {
            CLIENT_STATUSES.remove(payload.playerId());
        } else {
            CLIENT_STATUSES.put(payload.playerId(), payload.status());
        }
    }

    private void handleSetStatus(SetStatusPayload payload, IPayloadContext context) {
        // A NONE request is dropped here, so clearing a status is only possible through /rpstatus;
        // any other request reuses the command path with the sender's own command source.
        if (context.player() instanceof ServerPlayer player && payload.status() != Status.NONE) {
            setStatus(player.createCommandSourceStack(), payload.status());
        }
    }

    private void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.literal("ic").executes(context -> setStatus(context.getSource(), Status.IC)));
        dispatcher.register(Commands.literal("ooc").executes(context -> setStatus(context.getSource(), Status.OOC)));
        // "off" and "clear" are synonyms; both set NONE.
        dispatcher.register(Commands.literal("rpstatus")
            .then(Commands.literal("off").executes(context -> setStatus(context.getSource(), Status.NONE)))
            .then(Commands.literal("clear").executes(context -> setStatus(context.getSource(), Status.NONE))));
    }

    /**
     * Replays every stored status to the joining player only; other clients already hold these
     * values from earlier broadcasts.
     */
    private void sendStatusesOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        for (Map.Entry<UUID, Status> entry : SERVER_STATUSES.entrySet()) {
            PacketDistributor.sendToPlayer(player, new StatusSyncPayload(entry.getKey(), entry.getValue()));
        }
    }

    private void clearStatusOnLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Broadcasts only when an entry existed, so players who never set a status cause no
        // packets on logout.
        if (SERVER_STATUSES.remove(player.getUUID()) != null) {
            PacketDistributor.sendToAllPlayers(new StatusSyncPayload(player.getUUID(), Status.NONE));
        }
    }

    /**
     * Returns 1 on success and 0 when the source is not a player, which Brigadier treats as the
     * command's result count.
     */
    private int setStatus(CommandSourceStack source, Status status) {
        ServerPlayer player;
        try {
            // Throws for non-player sources such as the console, which sends the failure message
            // below.
            player = source.getPlayerOrException();
        } catch (Exception exception) {
            source.sendFailure(Component.literal("Only players can use RP status commands."));
            return 0;
        }
        if (status == Status.NONE) {
            SERVER_STATUSES.remove(player.getUUID());
        } else {
            SERVER_STATUSES.put(player.getUUID(), status);
        }
        // Sent to everyone, including the sender, even for NONE when nothing was stored; the
        // sender's client learns its new status only from this echo.
        PacketDistributor.sendToAllPlayers(new StatusSyncPayload(player.getUUID(), status));
        Component confirmation = status == Status.NONE
            ? Component.literal("RP status cleared.")
            : Component.literal("RP status set to " + status.label() + ".");
        // false keeps the confirmation from being relayed to operators.
        source.sendSuccess(() -> confirmation, false);
        return 1;
    }

    /**
     * id is the one-byte value written to the network, label is the prefix shown in chat, and
     * color is the prefix's RGB text color.
     */
    public enum Status {
        NONE(0, "", 0xFFFFFF),
        IC(1, "[IC]", 0x55FF55),
        OOC(2, "[OOC]", 0xFF5555);

        private final byte id;
        private final String label;
        private final int color;

        Status(int id, String label, int color) {
            this.id = (byte) id;
            this.label = label;
            this.color = color;
        }

        public String label() {
            return this.label;
        }

        public int color() {
            return this.color;
        }

        /**
         * Anything but IC becomes IC, so NONE -> IC, IC -> OOC, OOC -> IC; the toggle key never
         * reaches NONE.
         */
        public Status toggled() {
            return this == IC ? OOC : IC;
        }

        /**
         * Unrecognized bytes decode to NONE instead of failing; for example, id 5 gives NONE,
         * which handleSetStatus then ignores.
         */
        private static Status byId(byte id) {
            for (Status status : values()) {
                if (status.id == id) {
                    return status;
                }
            }
            return NONE;
        }
    }

    /**
     * Server-to-client message: the UUID as 16 bytes and then the status id as 1 byte, 17 bytes in
     * all.
     */
    public record StatusSyncPayload(UUID playerId, Status status) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<StatusSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MOD_ID, "status_sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, StatusSyncPayload> CODEC =
            StreamCodec.of(StatusSyncPayload::write, StatusSyncPayload::new);

        private StatusSyncPayload(RegistryFriendlyByteBuf buffer) {
            // Reads in the same order write() writes; changing one order without the other
            // corrupts the payload.
            this(buffer.readUUID(), Status.byId(buffer.readByte()));
        }

        private static void write(RegistryFriendlyByteBuf buffer, StatusSyncPayload payload) {
            buffer.writeUUID(payload.playerId());
            buffer.writeByte(payload.status().id);
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Client-to-server request holding only the wanted status; the target player comes from the
     * connection context and is never sent.
     */
    public record SetStatusPayload(Status status) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SetStatusPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(MOD_ID, "set_status"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetStatusPayload> CODEC =
            StreamCodec.of(SetStatusPayload::write, SetStatusPayload::new);

        private SetStatusPayload(RegistryFriendlyByteBuf buffer) {
            this(Status.byId(buffer.readByte()));
        }

        private static void write(RegistryFriendlyByteBuf buffer, SetStatusPayload payload) {
            buffer.writeByte(payload.status().id);
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
