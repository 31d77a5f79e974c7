/*
 * Checks that the dedicated server's overworld clock follows the server config's time mode and
 * night-skip settings, by changing config values, running a known number of server ticks and
 * reading the day time and the daylight game rule. The time test is one long sequence in which
 * each phase starts from the day time the previous phase left, so reordering phases changes every
 * expected number. The first test makes sure that loading on a server leaves out everything that
 * needs a client.
 */
package com.ralremex.noclipneo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

/** Job 19: the dedicated server's global time, driven by the server TOML's time table. */
class DedicatedTimeTest {
    /**
     * Instance fields, so JUnit's default per-method lifecycle calls TestGame.dedicatedServer()
     * again for each test.
     */
    private final DedicatedServer server = TestGame.dedicatedServer();
    private final ServerLevel world = server.overworld();

    /**
     * Runs n full server ticks in a row, and none when n is 0 or negative.
     */
    private void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /**
     * Reads the vanilla daylight-cycle rule: false while a managed mode or the night skip drives
     * the clock, true once vanilla has it back.
     */
    private boolean daylight() {
        return world.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT);
    }

    @Test
    void dedicatedLoadLeavesTheClientPartsOut() {
        // Job 1 on a server: no client subscribers (they would fail without a client), no config
        // screen, but the payloads of both directions.
        assertEquals(null, Minecraft.getInstance());
        // Posting a client tick must not throw; a registered client subscriber would reach for the
        // missing client here.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertTrue(ModList.get().getModContainerById("noclipneo").orElseThrow().getCustomExtension(IConfigScreenFactory.class).isEmpty());
        // Six entries in total, the five client-to-server payloads and the one server-to-client
        // payload that ModLoadTest counts.
        assertEquals(6, NetworkRegistry.entries().size());
    }

    @Test
    void timeModesAndNightSkipDriveTheOverworldClock() {
        // Lower case and a trailing space still select the paused mode, so the mode string is
        // trimmed and matched without regard to case.
        NoClipNeoConfig.SERVER.globalTimeMode.set("paused ");
        // One tick lets the new mode take effect before the reference day time is taken.
        tick(1);
        long day = world.getDayTime();
        tick(20);
        assertEquals(day, world.getDayTime());
        assertFalse(daylight());

        NoClipNeoConfig.SERVER.globalTimeMode.set("SPEED_MULTIPLIER");
        NoClipNeoConfig.SERVER.globalTimeSpeedMultiplier.set(2.5);
        tick(10);
        // Ten ticks at 2.5 day ticks each add 25.
        assertEquals(day + 25, world.getDayTime());

        // REAL_TIME: a day lasts 24 real hours, a day tick every 72 server ticks.
        NoClipNeoConfig.SERVER.globalTimeMode.set("REAL_TIME");
        // A real day is 86400 s × 20 = 1,728,000 server ticks, and 1,728,000 / 24000 gives the 72;
        // 100 ticks hold one whole step, hence +1.
        day = world.getDayTime();
        tick(100);
        assertEquals(day + 1, world.getDayTime());

        // Leaving the managed modes (an unknown one acts as VANILLA) gives the daylight rule back.
        NoClipNeoConfig.SERVER.globalTimeMode.set("WARP");
        // One tick to leave the managed mode and restore the daylight rule.
        tick(1);
        assertTrue(daylight());
        day = world.getDayTime();
        tick(10);
        // Vanilla moves the clock by exactly one per tick.
        assertEquals(day + 10, world.getDayTime());

        // Night skip, even in VANILLA: the rest of the night (13000..1000) is spread over the
        // configured seconds each tick, so it runs fast at first and ends at the night end.
        NoClipNeoConfig.SERVER.globalNightDayEnabled.set(true);
        NoClipNeoConfig.SERVER.globalNightDaySkipSeconds.set(60.0);
        // Day two, ten ticks before the night starts at 13000.
        world.setDayTime(24000 + 12990);
        tick(9);
        // Nine ordinary ticks reach 12999, which is still day, so the skip has not begun.
        assertEquals(24000 + 12999, world.getDayTime());
        assertTrue(daylight());
        tick(1);
        // The rest of the night, about 12000 day ticks, spread over 60 s × 20 = 1200 ticks gives
        // about 10 per tick, so the first skipping tick lands at 13010.
        assertEquals(24000 + 13010, world.getDayTime());
        assertFalse(daylight());
        // Bounded at 6000 ticks so a skip that never arrives fails the assertion below instead of
        // looping forever.
        for (int t = 0; t < 6000 && world.getDayTime() < 48000 + 1000; t++) tick(1);
        // The skip stops exactly at the night end and does not overshoot into the next day.
        assertEquals(48000 + 1000, world.getDayTime());
        tick(2);
        assertTrue(daylight());
        // Two ticks moved the clock by only one, because the tick that hands control back to
        // vanilla does not advance it.
        assertEquals(48000 + 1001, world.getDayTime());

        // Entities are never frozen on a dedicated server, even with the singleplayer pause flag set.
        TimeControlState.setPaused(true);
        Entity pig = new Entity(world);
        pig.setPos(0.5, 80.0, 0.5);
        world.addFreshEntity(pig);
        tick(1);
        // A lower Y after a single tick shows gravity ran, so the entity was not frozen.
        assertTrue(pig.getY() < 80.0);
        TimeControlState.setPaused(false);
    }
}
