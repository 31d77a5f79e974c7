/*
 * Drives the mod's singleplayer time controls end to end through key presses, config-screen clicks
 * and ticks. It covers preset times that slide or jump, a pause that freezes time, game rules,
 * entities and the client renderer, a speed key that scales the day rate held or toggled, and a
 * night skip. Each test gets a fresh creative singleplayer world from TestGame, but the client and
 * the mod's client config are shared by the whole JVM, so resetTimeState puts the config, the
 * speed key and the pause back after each test. play() adds a rendered frame to every tick for
 * checks that need the per-frame client work.
 */
package com.ralremex.noclipneo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralremex.noclipneo.client.NoClipNeoConfigScreen;
import com.ralremex.noclipneo.client.NoClipNeoKeyMappings;
import com.ralremex.noclipneo.mixin.LevelRendererAccessor;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Singleplayer time control (jobs 15-18), driven by the keys, the config screen and ticks. */
class TimeControlTest {
    /**
     * Shared by every test in the JVM; only the first TestGame.client() call builds it.
     */
    private final Minecraft mc = TestGame.client();
    private ServerLevel world;

    @BeforeEach
    void startWorld() {
        world = TestGame.singleplayer(GameType.CREATIVE).serverLevel();
    }

    @AfterEach
    void resetTimeState() {
        // The screen is closed first because the keyboard handler sends keys to an open screen, so
        // the release and the pause key below would not reach their mappings.
        mc.setScreen(null);
        NoClipNeoConfig.CLIENT.timePresetInstant.set(false);
        NoClipNeoConfig.CLIENT.nightDayEnabled.set(false);
        NoClipNeoConfig.CLIENT.timeSpeedHoldMode.set(true);
        NoClipNeoConfig.CLIENT.timeSpeedMultiplier.set(1.0);
        TestGame.hold(NoClipNeoKeyMappings.TIME_SPEED_ACTIVATE, false);
        // The pause key toggles, so it is pressed only while still paused; pressing it regardless
        // would start the next test paused.
        if (TimeControlState.isPaused()) TestGame.press(NoClipNeoKeyMappings.TIME_PAUSE);
        TestGame.ticks(2);
    }

    private void click(String label) {
        // Matches the label text exactly and throws if no widget has it. The cursor moves to the
        // centre before the press because the handler clicks at its last position, and with no
        // button held the move sends no drag.
        AbstractWidget b = mc.screen.children().stream().filter(w -> w instanceof AbstractWidget a && a.getMessage().getString().equals(label))
                .map(w -> (AbstractWidget) w).findFirst().orElseThrow();
        mc.mouseHandler.onMove(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0);
        mc.mouseHandler.onPress(0, KeyboardHandler.PRESS);
        mc.mouseHandler.onPress(0, KeyboardHandler.RELEASE);
    }

    /** Ticks with a frame after each, as the game draws (the client time sync runs per frame). */
    private void play(int ticks) {
        for (int i = 0; i < ticks; i++) {
            TestGame.ticks(1);
            mc.renderFrame();
        }
    }

    private void openConfig() {
        // The screen has no parent, and orElseThrow fails the test if the noclipneo mod is not
        // loaded.
        mc.setScreen(new NoClipNeoConfigScreen(null, ModList.get().getModContainerById("noclipneo").orElseThrow()));
    }

    @Test
    void presetKeysAndButtonsSlideOrJumpToTheConfiguredTimeOnlyInSingleplayer() {
        // Day and game time keep a fixed gap; the check after the slide shows that game time moved
        // by the same amount as day time.
        long offset = world.getGameTime() - world.getDayTime();
        TestGame.press(NoClipNeoKeyMappings.TIME_NOON);
        // After one tick the day time must already be well past its start but short of noon at
        // 6000, so the easing takes its large steps first.
        TestGame.ticks(1);
        long first = world.getDayTime();
        assertTrue(first > 100 && first < 6000, "eases toward noon, front-loaded: " + first);
        TestGame.ticks(14);
        assertTrue(world.getDayTime() < 6000, "still sliding half way through 1.5 s");
        // 1 + 14 + 15 = 30 ticks after the press, which is the 1.5 s slide at 20 ticks a second.
        TestGame.ticks(15);
        // Game time moves with day time; the last eased steps may round to nothing.
        assertEquals(6001.0, world.getDayTime(), 1.0);
        assertEquals(offset, world.getGameTime() - world.getDayTime());
        long done = world.getDayTime();
        // Once the slide is over, time runs at one per tick again.
        TestGame.ticks(1);
        assertEquals(done + 1, world.getDayTime());

        // Sliding from past the target goes forward through midnight into the next day.
        TestGame.press(NoClipNeoKeyMappings.TIME_DAWN);
        // Dawn at 1000 is behind the current time of about 6000, so the target is 1000 of the next
        // day, 25000, with the same one-tick margin as the noon check.
        TestGame.ticks(30);
        assertEquals(24000 + 1001.0, world.getDayTime(), 1.0);

        // Instant presets jump every dimension at once, keeping the day count (so Dawn moves back).
        NoClipNeoConfig.CLIENT.timePresetInstant.set(true);
        openConfig();
        click("Dusk");
        // An instant click changes the time with no tick. From 25000 in day 1, Dusk lands on 24000
        // + 12000, and the Nether, still in day 0, lands on 12000.
        assertEquals(24000 + 12000, world.getDayTime());
        assertEquals(12000, mc.getSingleplayerServer().getLevel(Level.NETHER).getDayTime());
        click("Dawn");
        // Dawn stays in day 1, so the time goes back from 36000 to 25000 instead of forward.
        assertEquals(24000 + 1000, world.getDayTime());
        mc.setScreen(null);

        // On a remote server the keys and the screen's buttons leave time alone.
        mc.disconnect();
        // Joined without startSingleplayer, the client has no integrated server, as on a remote
        // server.
        DedicatedServer remote = new DedicatedServer();
        mc.joinServer(remote, "Dev");
        TestGame.press(NoClipNeoKeyMappings.TIME_NIGHT);
        TestGame.press(NoClipNeoKeyMappings.TIME_PAUSE);
        TestGame.ticks(3);
        openConfig();
        click("Noon");
        click("Pause");
        TestGame.ticks(2);
        mc.setScreen(null);
        // 5 is just the 3 + 2 ticks run since joining, so neither the keys nor the buttons moved
        // day time.
        assertEquals(5, remote.overworld().getDayTime());
        assertFalse(TimeControlState.isPaused());
    }

    @Test
    void pauseFreezesTimeRulesAndEntitiesAndUnpauseRestoresTheRules() {
        GameRules rules = world.getGameRules();
        // Rules set to non-default values show that unpausing restores what was set, not the
        // defaults: weather cycle must stay off and random ticking must come back as 7.
        rules.getRule(GameRules.RULE_WEATHER_CYCLE).set(false, world.getServer());
        rules.getRule(GameRules.RULE_RANDOMTICKING).set(7, world.getServer());
        // An entity moving along x shows whether entity ticking stops: its position and velocity
        // are checked during the pause, and it must fall once unpaused.
        Entity pig = new Entity(world);
        pig.setPos(3.5, 70.0, 3.5);
        pig.setDeltaMovement(0.3, 0.0, 0.0);
        world.addFreshEntity(pig);

        TestGame.press(NoClipNeoKeyMappings.TIME_PAUSE);
        play(2);
        // A preset asked for while paused waits for the unpause.
        TestGame.press(NoClipNeoKeyMappings.TIME_NOON);
        play(1);
        long day = world.getDayTime();
        long game = world.getGameTime();
        double y = pig.getY();
        // The world renderer's tick count, read through the mod's accessor, shows whether the
        // client-side renderer also stops.
        int rendererTicks = ((LevelRendererAccessor) mc.levelRenderer).noclipneo$getTicks();
        long clientDay = mc.level.getDayTime();
        // play() renders a frame after each tick, so the per-frame client time sync runs
        // throughout the freeze.
        play(25);

        assertEquals(day, world.getDayTime());
        assertEquals(game, world.getGameTime());
        assertEquals(y, pig.getY());
        assertEquals(0.0, pig.getDeltaMovement().x);
        // While paused, the daylight rule reads false and random ticking reads 0, so the pause
        // overrides both.
        assertFalse(rules.getBoolean(GameRules.RULE_DAYLIGHT));
        assertEquals(0, rules.getInt(GameRules.RULE_RANDOMTICKING));
        assertEquals(clientDay, mc.level.getDayTime());
        assertEquals(rendererTicks, ((LevelRendererAccessor) mc.levelRenderer).noclipneo$getTicks());

        openConfig();
        TestGame.ticks(1);
        click("Unpause");
        mc.setScreen(null);
        TestGame.ticks(1);
        assertTrue(rules.getBoolean(GameRules.RULE_DAYLIGHT));
        assertFalse(rules.getBoolean(GameRules.RULE_WEATHER_CYCLE));
        assertEquals(7, rules.getInt(GameRules.RULE_RANDOMTICKING));
        assertTrue(pig.getY() < y);
        // The noon preset asked for during the pause now slides, and 1 + 29 = 30 ticks after the
        // unpause it has reached noon.
        TestGame.ticks(29);
        assertEquals(6000.0, world.getDayTime(), 1.0);
    }

    @Test
    void speedKeyRunsTimeAtTheMultiplierHeldOrToggled() {
        // At 4x, 10 ticks must add 40 to both day and game time; the one tick after the hold lets
        // the speed take effect before the baseline is read.
        NoClipNeoConfig.CLIENT.timeSpeedMultiplier.set(4.0);
        TestGame.hold(NoClipNeoKeyMappings.TIME_SPEED_ACTIVATE, true);
        TestGame.ticks(1);
        long day = world.getDayTime();
        long game = world.getGameTime();
        TestGame.ticks(10);
        assertEquals(day + 40, world.getDayTime());
        assertEquals(game + 40, world.getGameTime());
        // Releasing the held key goes back to one per tick.
        TestGame.hold(NoClipNeoKeyMappings.TIME_SPEED_ACTIVATE, false);
        TestGame.ticks(1);
        day = world.getDayTime();
        TestGame.ticks(10);
        assertEquals(day + 10, world.getDayTime());

        // Toggle mode: one click on, the next off. Slower than 1 stops the daylight rule.
        openConfig();
        // The Speed Hold button flips timeSpeedHoldMode, which resetTimeState sets back to true,
        // so the next press toggles the speed on.
        click("Speed Hold");
        mc.setScreen(null);
        NoClipNeoConfig.CLIENT.timeSpeedMultiplier.set(0.5);
        TestGame.press(NoClipNeoKeyMappings.TIME_SPEED_ACTIVATE);
        TestGame.ticks(2);
        // At 0.5, 10 ticks add 5 to day time.
        day = world.getDayTime();
        TestGame.ticks(10);
        assertEquals(day + 5, world.getDayTime());
        assertFalse(world.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));

        // 0 is real time: one day per 24 h, a day tick every 72 server ticks; game time as vanilla.
        NoClipNeoConfig.CLIENT.timeSpeedMultiplier.set(0.0);
        TestGame.ticks(1);
        day = world.getDayTime();
        game = world.getGameTime();
        // A 24000-tick day spread over 24 h gives 86400 × 20 / 24000 = 72 server ticks per day
        // tick, and the 80 ticks here must add one.
        TestGame.ticks(80);
        assertEquals(day + 1, world.getDayTime());
        assertEquals(game + 80, world.getGameTime());

        // A second press toggles the speed off: the daylight rule is back on and time runs at one
        // per tick again.
        TestGame.press(NoClipNeoKeyMappings.TIME_SPEED_ACTIVATE);
        TestGame.ticks(1);
        assertTrue(world.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));
        day = world.getDayTime();
        TestGame.ticks(10);
        assertEquals(day + 10, world.getDayTime());
    }

    @Test
    void nightDayRunsTheNightIntoDawnOnceTheStartIsCrossed() {
        NoClipNeoConfig.CLIENT.nightDayEnabled.set(true);
        // 10 ticks short of the night start at 12500; the first 9 ticks are ordinary.
        world.setDayTime(12490);
        TestGame.ticks(9);
        assertEquals(12499, world.getDayTime());
        // The tenth tick reaches 12500 and starts the skip at once.
        TestGame.ticks(1);
        assertTrue(world.getDayTime() > 12600, "night skip started: " + world.getDayTime());
        // 4 s = 80 ticks to the night end (500) of the next day.
        TestGame.ticks(80);
        assertEquals(24000 + 503.0, world.getDayTime(), 3.0);

        // Instant presets: the crossing tick lands on the next day's night end at once.
        NoClipNeoConfig.CLIENT.timePresetInstant.set(true);
        // Five ticks from 24000 + 12495 cross the next night start, and the jump lands on the
        // night end of the following day, 48000 + 500.
        world.setDayTime(24000 + 12495);
        TestGame.ticks(5);
        assertEquals(48000 + 500, world.getDayTime());
    }
}
