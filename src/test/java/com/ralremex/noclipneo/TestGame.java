/*
 * Builds one client per JVM in a temporary game directory and loads the mod into it. Tests can
 * then open a singleplayer world, run ticks of both client and server, and press or hold a mod key
 * by binding it to a derived code and sending keyboard events. ticks, press and hold read the
 * static client, so client() or singleplayer() must run first.
 */
package com.ralremex.noclipneo;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * Boots the stand-in host once per test JVM (each test class runs in its own) and loads the mod
 * through its loader, as the game does.
 */
final class TestGame {
    static Path gameDir;
    static Minecraft mc;

    private TestGame() {
    }

    static Minecraft client() {
        if (mc == null) {
            try {
                gameDir = Files.createTempDirectory("noclipneo-test");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            mc = new Minecraft(gameDir);
            ModLoader.load(Dist.CLIENT, gameDir);
        }
        return mc;
    }

    /** A singleplayer world with the local player in the given mode, after the first ticks. */
    static ServerPlayer singleplayer(GameType mode) {
        Minecraft mc = client();
        // Leaving the old world stops its integrated server, so each call starts a fresh one.
        if (mc.getConnection() != null) mc.disconnect();
        ServerPlayer sp = mc.startSingleplayer("Dev");
        sp.setGameMode(mode);
        ticks(2);
        return sp;
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) mc.runTick();
    }

    /** Binds the mod's mapping to a key, as the controls screen would, and taps it. */
    static void press(KeyMapping mapping) {
        // Maps the name into codes 1000..1999: a hash of 12345 or -12345 gives key 1345. Names
        // whose hashes end in the same three digits share a code, and one tap then clicks both.
        int code = 1000 + Math.abs(mapping.getName().hashCode() % 1000);
        mapping.setKey(InputConstants.Type.KEYSYM.getOrCreate(code));
        // With a screen open, both events go to the screen and no mapping is clicked.
        mc.keyboardHandler.tap(code);
    }

    /** Binds the mapping like press() and holds it down or lets it go. */
    static void hold(KeyMapping mapping, boolean down) {
        int code = 1000 + Math.abs(mapping.getName().hashCode() % 1000);
        mapping.setKey(InputConstants.Type.KEYSYM.getOrCreate(code));
        mc.keyboardHandler.keyPress(code, 0, down ? KeyboardHandler.PRESS : KeyboardHandler.RELEASE, 0);
    }

    /** Loads the mod as a dedicated server does (no client) and starts one. */
    static DedicatedServer dedicatedServer() {
        if (gameDir == null) {
            try {
                gameDir = Files.createTempDirectory("noclipneo-server");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ModLoader.load(Dist.DEDICATED_SERVER, gameDir);
        }
        return new DedicatedServer();
    }
}
