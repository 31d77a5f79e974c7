/*
 * Checks what loading the mod on a client sets up: config files written with their defaults,
 * nineteen unbound key mappings in the mod's category, six version-2 payloads, a config screen
 * factory, the login and key subscribers, and the LevelRenderer mixin. All checks run in one test
 * against the single client from TestGame, so they see the state right after load, before any
 * other setting is changed.
 */
package com.ralremex.noclipneo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralremex.noclipneo.client.NoClipNeoConfigScreen;
import com.ralremex.noclipneo.client.NoClipNeoKeyMappings;
import com.ralremex.noclipneo.mixin.LevelRendererAccessor;
import com.ralremex.noclipneo.network.NoClipStateSyncPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class ModLoadTest {
    @Test
    void loadingWritesConfigsRegistersKeysPayloadsSubscribersAndMixins() throws Exception {
        Minecraft mc = TestGame.client();

        // TestGame's game directory holds the config folder that loading writes into.
        Path config = TestGame.gameDir.resolve("config");
        assertTrue(Files.readString(config.resolve("noclipneo-client.toml")).contains("noclipFlySpeed = 0.12"));
        assertTrue(Files.readString(config.resolve("noclipneo-common.toml")).contains("allowInSurvival = false"));
        // String values are written quoted in TOML, numbers and booleans bare.
        assertTrue(Files.readString(config.resolve("noclipneo-server.toml")).contains("globalTimeMode = \"VANILLA\""));
        assertEquals(0.12, NoClipNeoConfig.CLIENT.noclipFlySpeed.get());
        assertEquals(5.0, NoClipNeoConfig.SERVER.maxNoClipFlySpeed.get());

        // Nineteen mappings in the mod's own category.
        assertEquals(19, mc.options.keyMappings.stream().filter(k -> k.getCategory().equals("key.categories.noclipneo")).count());
        // None of them has a default key.
        assertTrue(mc.options.keyMappings.stream().filter(k -> k.getCategory().equals("key.categories.noclipneo")).allMatch(k -> k.isUnbound()));

        Collection<NetworkRegistry.Entry> payloads = NetworkRegistry.entries().values();
        // Five client-to-server payloads on version 2 and one in the other direction, six in all.
        assertEquals(5, payloads.stream().filter(e -> e.toServer() && e.version().equals("2")).count());
        assertEquals(1, payloads.stream().filter(e -> !e.toServer() && e.version().equals("2")).count());

        ModContainer container = ModList.get().getModContainerById("noclipneo").orElseThrow();
        // Screen is abstract, so an empty anonymous subclass stands as the Mods list parent.
        Screen parent = new Screen(net.minecraft.network.chat.Component.literal("Mods")) {
        };
        Screen screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, parent);
        assertInstanceOf(NoClipNeoConfigScreen.class, screen);

        // The game-bus subscriber answers the login; the client one opens the screen from its key.
        ServerPlayer sp = TestGame.singleplayer(GameType.CREATIVE);
        assertTrue(sp.receivedPayloads.contains(new NoClipStateSyncPayload(false)));
        TestGame.press(NoClipNeoKeyMappings.OPEN_CONFIG);
        // One client tick for the key handler to open the screen.
        TestGame.ticks(1);
        assertInstanceOf(NoClipNeoConfigScreen.class, mc.screen);

        // The mixin applied, so the renderer implements the accessor interface.
        assertInstanceOf(LevelRendererAccessor.class, mc.levelRenderer);
    }
}
