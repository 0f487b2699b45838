/*
 * Runs each job of the mod through the example host as a player would, then the rules the jobs
 * rest on. The host starts once: the event bus and the mod's maps are static.
 */
package com.norbetor.stayincharacter;

import static com.norbetor.stayincharacter.StayInCharacter.Status.*;
import static com.norbetor.stayincharacter.StayInCharacter.*;
import static com.norbetor.stayincharacter.example.ExampleHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.norbetor.stayincharacter.example.*;

import io.netty.buffer.*;

import java.nio.file.*;
import java.util.*;

import net.minecraft.client.gui.components.*;
import net.minecraft.network.*;
import net.neoforged.neoforge.network.*;
import org.junit.jupiter.api.*;
import org.objectweb.asm.*;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.util.Annotations;

/**
 * All tests share one host and the static players, statuses and config file, so state carries over
 * between tests; each test first sets up what it depends on, such as "/rpvisibility on".
 */
class StayInCharacterTest {
    private static final List<String> OUTPUT = new ArrayList<>();
    private static final Path CONFIG = Path.of("config", "stayincharacter-client.toml");
    private static ExampleHost host;

    @BeforeAll
    static void startHost() throws Exception {
        host = new ExampleHost(OUTPUT::add);
    }

    /**
     * Returns an unmodifiable copy that holds only the lines printed for these inputs.
     */
    private static List<String> run(String... lines) {
        OUTPUT.clear();
        List.of(lines).forEach(host::handle);
        return List.copyOf(OUTPUT);
    }

    @Test
    void metadataNamesTheModItsMixinAndKeys() throws Exception {
        String metadata = new String(ExampleHost.resource("/META-INF/neoforge.mods.toml"));
        assertTrue(metadata.contains("modId = \"" + StayInCharacter.MOD_ID + "\"") && metadata.contains("config = \"stayincharacter.mixins.json\""));
        var mixins = ExampleHost.clientMixins();
        // @Mixin has class retention, so it is read from the first client mixin's invisible
        // annotations; its value is the list of target types.
        assertEquals(List.of(Type.getType(PlayerTabOverlay.class)), Annotations.getValue(Annotations.getInvisible(mixins.get(0), Mixin.class)));
        String lang = new String(ExampleHost.resource("/assets/stayincharacter/lang/en_us.json"));
        assertTrue(lang.contains("\"key.stayincharacter.toggle\"") && lang.contains("\"key.categories.stayincharacter\""));
    }

    @Test
    void icAndOocSetTheStatus() {
        // Ann is not online yet, and her first command line makes her join.
        assertEquals(List.of("[to Ann] RP status set to [IC]."), run("Ann: /ic"));
        assertEquals(IC, getServerStatus(uuid("Ann")));
        assertEquals(List.of("[to Ann] RP status set to [OOC]."), run("Ann: /ooc"));
        // The client side learns Ann's status as well, although she is not the client's player.
        assertEquals(OOC, getClientStatus(uuid("Ann")));
    }

    @Test
    void rpstatusOffAndClearRemoveTheStatus() {
        for (String word : List.of("off", "clear")) {
            // Bea goes IC first so that each word has a status to clear; get(1) is the reply to
            // the second line.
            assertEquals("[to Bea] RP status cleared.", run("Bea: /ic", "Bea: /rpstatus " + word).get(1));
            assertEquals(NONE, getServerStatus(uuid("Bea")));
            assertEquals(NONE, getClientStatus(uuid("Bea")));
        }
    }

    @Test
    void consoleIsRefused() {
        assertEquals(List.of("[console] Only players can use RP status commands."), run("console: /ooc"));
    }

    @Test
    void keyGoesFromNoneToIcToOocToIc() {
        // Clears any status an earlier test left on Steve, so the first press starts from NONE.
        run("Steve: /rpstatus off");
        List<StayInCharacter.Status> seen = new ArrayList<>();
        for (int press = 0; press < 3; press++) {
            // Each "key" line clicks R once and runs one client tick.
            run("key");
            seen.add(getClientStatus(uuid("Steve")));
        }
        assertEquals(List.of(IC, OOC, IC), seen);
    }

    @Test
    void leaverLosesTheMarkerAndSteveGetsAllAgainOnRejoin() {
        // Dan goes IC and leaves; when he rejoins by chatting, his line carries no marker, so
        // leaving dropped his status.
        run("Steve: /rpvisibility on", "Dan: /ic", "leave Dan");
        assertEquals(List.of("[chat] <Dan> back"), run("Dan: back"));
        // With Steve gone, the client keeps no status for Dan; Steve's next command rejoins him,
        // and Dan's OOC comes back.
        run("Dan: /ooc", "leave Steve");
        assertEquals(NONE, getClientStatus(uuid("Dan")));
        run("Steve: /rpvisibility on");
        assertEquals(OOC, getClientStatus(uuid("Dan")));
    }

    @Test
    void rpvisibilityFlipsOrSetsAndIsSaved() throws Exception {
        // Without an argument the setting flips, here from visible to hidden, and the new value is
        // saved to the config file.
        assertEquals("[to Steve] IC/OOC markers are now hidden.", run("Steve: /rpvisibility on", "Steve: /rpvisibility").get(1));
        assertTrue(Files.readString(CONFIG).contains("showStatuses=false"));
        assertEquals(List.of("[to Steve] IC/OOC markers are now visible."), run("Steve: /rpvisibility on"));
        assertTrue(Files.readString(CONFIG).contains("showStatuses=true"));
        assertEquals(List.of("[to Steve] IC/OOC markers are now hidden."), run("Steve: /rpvisibility off"));
    }

    @Test
    void chatMarkerIsShownHiddenAndAbsentWithoutStatus() {
        run("Steve: /rpvisibility on", "Eve: /ic");
        // Eve's IC marker is put in front of her line in its color; Fay has no status, so her line
        // is unchanged.
        assertEquals(List.of("[chat] {#55FF55 [IC]} <Eve> hi", "[chat] <Fay> hi"), run("Eve: hi", "Fay: hi"));
        assertEquals("[chat] <Eve> hi", run("Steve: /rpvisibility off", "Eve: hi").get(1));
    }

    @Test
    void tabListMarker() {
        run("Steve: /rpvisibility on", "Steve: /ic", "Gus: /ooc", "Hal: /rpstatus off");
        // Uses containsAll because players from earlier tests are listed too.
        assertTrue(run("tab").containsAll(List.of("[tab] {#55FF55 [IC]} Steve", "[tab] {#FF5555 [OOC]} Gus", "[tab] Hal")));
        assertTrue(run("Steve: /rpvisibility off", "tab").contains("[tab] Steve"));
    }

    @Test
    void statusSyncIs17BytesAndUnknownIdsReadAsNone() {
        var bytes = new RegistryFriendlyByteBuf(Unpooled.buffer());
        var payload = new StayInCharacter.StatusSyncPayload(UUID.randomUUID(), OOC);
        StayInCharacter.StatusSyncPayload.CODEC.encode(bytes, payload);
        // The 17 bytes are the UUID's two longs (16 bytes) plus one status byte.
        assertEquals(17, bytes.source().readableBytes());
        assertEquals(payload, StayInCharacter.StatusSyncPayload.CODEC.decode(bytes));
        // After the decode, only this byte is left, so SetStatusPayload reads 5, an id with no
        // status, and gets NONE.
        bytes.source().writeByte(5);
        assertEquals(NONE, StayInCharacter.SetStatusPayload.CODEC.decode(bytes).status());
    }

    @Test
    void setStatusRequestForNoneChangesNothing() {
        run("Steve: /ic");
        // sendToServer hands the payload to its handler with Steve as the sender; a NONE request
        // must leave his IC status in place.
        PacketDistributor.sendToServer(new StayInCharacter.SetStatusPayload(NONE));
        assertEquals(IC, getServerStatus(uuid("Steve")));
    }
}
