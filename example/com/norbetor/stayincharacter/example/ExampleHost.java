/*
 * Plays the host's part: starts the mod as NeoForge would, applies its client mixins as the mixin
 * loader would, then runs players, the console and Steve's client from lines of input.
 */
package com.norbetor.stayincharacter.example;

import com.google.gson.*;
import com.mojang.authlib.*;
import com.mojang.brigadier.*;
import com.mojang.brigadier.exceptions.*;
import com.norbetor.stayincharacter.*;

import java.lang.invoke.*;
import java.lang.reflect.*;
import java.util.*;
import java.util.function.*;

import net.minecraft.client.*;
import net.minecraft.client.gui.components.*;
import net.minecraft.client.multiplayer.*;
import net.minecraft.commands.*;
import net.minecraft.network.chat.*;
import net.minecraft.server.level.*;
import net.neoforged.bus.api.*;
import net.neoforged.fml.*;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.common.*;
import net.neoforged.neoforge.event.*;
import net.neoforged.neoforge.event.entity.player.*;
import net.neoforged.neoforge.network.*;
import net.neoforged.neoforge.network.event.*;
import org.lwjgl.glfw.*;
import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;
import org.spongepowered.asm.mixin.injection.*;
import org.spongepowered.asm.mixin.injection.callback.*;

/**
 * Each host keeps its own dispatchers and tab handlers, but the players, the client's player and
 * the event bus it drives are static, so a second host in one JVM shares the first one's players.
 */
public final class ExampleHost {
    /**
     * Receives every line the host prints, each starting with a bracketed tag such as "[chat] " or
     * "[error] ".
     */
    private final Consumer<String> out;
    /**
     * Filled by RegisterCommandsEvent; runs console lines and every player command that the client
     * does not take.
     */
    private final CommandDispatcher<CommandSourceStack> server = new CommandDispatcher<>();
    /**
     * Filled by RegisterClientCommandsEvent and tried first, but only for Steve's commands.
     */
    private final CommandDispatcher<CommandSourceStack> client = new CommandDispatcher<>();
    /**
     * Maps each handler injected at the RETURN of getNameForDisplay to the instance it runs on;
     * insertion order fixes the order they run in on every "tab" line.
     */
    private final Map<Method, Object> tabNameHandlers = new LinkedHashMap<>();
    private final PlayerTabOverlay tabOverlay = new PlayerTabOverlay();

    public ExampleHost(Consumer<String> out) throws Exception {
        this.out = out;
        var modBus = BusBuilder.builder().build();
        new StayInCharacter(modBus);
        new StayInCharacterClient(modBus, new ModContainer(StayInCharacter.MOD_ID));
        // Posted only after both constructors, so any handlers they added can receive these
        // registration events.
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server));
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(client));
        for (ClassNode mixin : clientMixins()) {
            // A concrete copy of the abstract mixin class carries its handlers, as if merged.
            Class<?> original = Class.forName(mixin.name.replace('/', '.'));
            // The copy needs a new name because Class.forName above already loaded the original
            // under the old one in the same loader, and defining that name again would fail.
            mixin.name += "$Applied";
            // Clearing ACC_ABSTRACT lets newInstance below create the copy; for an abstract class
            // it would throw InstantiationException.
            mixin.access &= ~Opcodes.ACC_ABSTRACT;
            // Flags 0 compute no frames or stack sizes, so the ones read from the original class
            // are written back unchanged.
            ClassWriter copy = new ClassWriter(0);
            mixin.accept(copy);
            // A private lookup in the original defines the copy in the same loader and package, so
            // it keeps the original's package access.
            Class<?> applied = MethodHandles.privateLookupIn(original, MethodHandles.lookup()).defineClass(copy.toByteArray());
            // getConstructor finds only a public constructor with no arguments; without one,
            // building the host fails.
            Object instance = applied.getConstructor().newInstance();
            for (Method handler : applied.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                // A handler is kept only if its @Inject targets include getNameForDisplay and its
                // first @At is RETURN; every other method is skipped.
                if (inject != null && List.of(inject.method()).contains("getNameForDisplay") && inject.at()[0].value().equals("RETURN")) {
                    // Handlers may be private, and handle invokes them by reflection.
                    handler.setAccessible(true);
                    tabNameHandlers.put(handler, instance);
                }
            }
        }
        // Steve joins before any input, so the client's player is set and his login event has run
        // before the first line arrives.
        join("Steve");
    }

    public static void main(String[] args) throws Exception {
        // Set before the host is built, because Log4j picks its context factory when it is first
        // used.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        ExampleHost host = new ExampleHost(System.out::println);
        Scanner input = new Scanner(System.in);
        while (input.hasNextLine()) {
            // Trimming stops surrounding spaces from breaking the prefix checks in handle.
            host.handle(input.nextLine().trim());
        }
    }

    public static UUID uuid(String name) {
        // nameUUIDFromBytes makes a version 3 UUID from the name's bytes in the default charset,
        // so the same name always gives the same id; the tests use this to look players up.
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    public static byte[] resource(String path) throws Exception {
        // A path that is not on the classpath gives a null stream, so this throws
        // NullPointerException.
        return ExampleHost.class.getResourceAsStream(path).readAllBytes();
    }

    // The client mixins that stayincharacter.mixins.json lists, read from their bytecode.
    public static List<ClassNode> clientMixins() throws Exception {
        JsonObject config = new JsonParser().parse(new String(resource("/stayincharacter.mixins.json"))).getAsJsonObject();
        List<ClassNode> mixins = new ArrayList<>();
        for (JsonElement name : config.getAsJsonArray("client")) {
            ClassNode mixin = new ClassNode();
            // Joins the package and the entry into a class name: "a.b" and "C" give "a.b.C", which
            // is read from "/a/b/C.class".
            String path = config.get("package").getAsString() + "." + name.getAsString();
            new ClassReader(resource("/" + path.replace('.', '/') + ".class")).accept(mixin, 0);
            mixins.add(mixin);
        }
        // The list follows the order of the "client" array, and the test relies on that when it
        // takes the first entry.
        return mixins;
    }

    /**
     * The checks must run in this order because the prefixes overlap: "console: /" must come
     * before ": /", or the console would join as a player, and ": /" must come before ": ", which
     * every command line also contains.
     */
    public void handle(String line) {
        try {
            if (line.equals("key")) {
                // Pressing R adds a click to each mapping bound to R, and the tick that follows
                // lets tick handlers consume it.
                KeyMapping.click(GLFW.GLFW_KEY_R);
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            } else if (line.equals("tab")) {
                for (ServerPlayer player : PacketDistributor.PLAYERS.values()) {
                    PlayerInfo info = new PlayerInfo(player.getGameProfile());
                    // The callback is cancellable and starts with the plain name; a handler that
                    // sets a return value replaces it, and the next handler sees the new value.
                    var name = new CallbackInfoReturnable<>("getNameForDisplay", true, tabOverlay.getNameForDisplay(info));
                    for (Map.Entry<Method, Object> handler : tabNameHandlers.entrySet()) {
                        handler.getKey().invoke(handler.getValue(), info, name);
                    }
                    show("[tab] ", name.getReturnValue());
                }
            } else if (line.startsWith("leave ")) {
                leave(line.substring(6));
            } else if (line.startsWith("console: /")) {
                // Skips the ten characters of "console: /"; the source has no player, so commands
                // that need one fail, and replies print as "[console] ".
                server.execute(line.substring(10), new CommandSourceStack(null, message -> show("[console] ", message)));
            } else if (line.contains(": /")) {
                // The name before ": /" joins if it is not online, and the command starts three
                // characters later: "Ann: /ic" runs "ic" as Ann.
                runCommand(join(line.substring(0, line.indexOf(": /"))), line.substring(line.indexOf(": /") + 3));
            } else if (line.contains(": ")) {
                ServerPlayer player = join(line.substring(0, line.indexOf(": ")));
                // Only the first ": " becomes "> ", so "Eve: hi" shows as "<Eve> hi", and any
                // later ": " stays.
                var chat = new ClientChatReceivedEvent.Player(Component.literal("<" + line.replaceFirst(": ", "> ")), player.getUUID());
                // Prints the message as the handlers left it, including any they replaced through
                // setMessage.
                show("[chat] ", NeoForge.EVENT_BUS.post(chat).getMessage());
            } else if (!line.isEmpty()) {
                out.accept("[error] Unknown action: " + line);
            }
        } catch (Exception exception) {
            // For a command that does not match, this prints the dispatcher's "Unknown or
            // incomplete command: " text.
            out.accept("[error] " + exception.getMessage());
        }
    }

    // Steve's client runs its own commands and sends the rest to the server, as the game does.
    private void runCommand(ServerPlayer player, String command) throws CommandSyntaxException {
        CommandSourceStack source = player.createCommandSourceStack();
        // Client commands are tried only for the client's own player, compared by identity; every
        // other player goes straight to the server.
        if (player == Minecraft.getInstance().player) {
            try {
                // A CommandSyntaxException from matching or from the command body sends the line
                // on to the server.
                client.execute(command, source);
                return;
            } catch (CommandSyntaxException notClientCommand) {
                // Goes on to the server.
            }
        }
        server.execute(command, source);
    }

    private ServerPlayer join(String name) {
        // A name that is already online returns the existing player, so repeated lines from one
        // name act as one player.
        ServerPlayer player = PacketDistributor.PLAYERS.get(name);
        if (player == null) {
            player = new ServerPlayer(new GameProfile(uuid(name), name)) {
                @Override
                public void sendSystemMessage(Component message) {
                    show("[to " + name + "] ", message);
                }
            };
            // The player is added before the login event, so anything sent to all players during
            // that event also reaches the newcomer.
            PacketDistributor.PLAYERS.put(name, player);
            if (name.equals("Steve")) {
                // Steve becomes the client's player before his login event, so packets sent to him
                // during it reach the client.
                Minecraft.getInstance().player = player;
            }
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        }
        return player;
    }

    private void leave(String name) {
        // The player is removed first, so sends to all players during the logout event no longer
        // reach the leaver.
        ServerPlayer player = PacketDistributor.PLAYERS.remove(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online.");
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        // When Steve leaves, the client logs out too and is left with no player, so sendToServer
        // has no sender until he rejoins.
        if (player == Minecraft.getInstance().player) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            Minecraft.getInstance().player = null;
        }
    }

    private void show(String prefix, Component message) {
        out.accept(prefix + render((MutableComponent) message));
    }

    private static String render(MutableComponent component) {
        StringBuilder text = new StringBuilder(component.text);
        component.siblings.forEach(sibling -> text.append(render((MutableComponent) sibling)));
        // The color wraps the text together with its siblings: color 0x55FF55 with text "[IC]"
        // gives "{#55FF55 [IC]}".
        return component.color == null ? text.toString() : String.format("{#%06X %s}", component.color, text);
    }
}
