/*
 * Drives a simulated client through key events and ticks to check what the mod's mixins add:
 * noPhysics that survives the vanilla player tick on both sides, a vertical flying impulse that
 * either replaces or follows the vanilla one, and a renderer tick counter kept equal to the synced
 * game time. Each test gets its client and singleplayer world from TestGame, and key state is set
 * with raw keyboard events, so every press must be paired with a release.
 */
package com.ralremex.noclipneo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.ralremex.noclipneo.client.NoClipNeoKeyMappings;
import com.ralremex.noclipneo.mixin.LevelRendererAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.junit.jupiter.api.Test;

class MixinTest {
    /**
     * Sends one raw press or release with scancode 0 and no modifiers; the key stays down until a
     * matching release.
     */
    private static void hold(int key, boolean down) {
        TestGame.mc.keyboardHandler.keyPress(key, 0, down ? KeyboardHandler.PRESS : KeyboardHandler.RELEASE, 0);
    }

    @Test
    void noClipKeepsNoPhysicsAfterTheVanillaTickOnBothSidesAndWalksThroughWalls() {
        Minecraft mc = TestGame.client();
        // Survival is allowed through the COMMON file so the toggle below is not refused.
        NoClipNeoConfig.COMMON.allowInSurvival.set(true);
        ServerPlayer sp = TestGame.singleplayer(GameType.SURVIVAL);
        // Two stacked stone blocks at z = 2 form a wall as tall as the player.
        sp.serverLevel().setBlockAndUpdate(new BlockPos(0, 64, 2), Blocks.STONE.defaultBlockState());
        sp.serverLevel().setBlockAndUpdate(new BlockPos(0, 65, 2), Blocks.STONE.defaultBlockState());
        // Lets the block changes and the login settle before walking.
        TestGame.ticks(5);

        // Without NoClip the wall in front stops the walk.
        hold(InputConstants.KEY_W, true);
        TestGame.ticks(20);
        // The wall face is at z = 2 and the player is 0.3 wide on each side, so a stopped player
        // sits at about 1.7.
        assertTrue(mc.player.getZ() < 1.71, "stopped at the wall: " + mc.player.getZ());
        hold(InputConstants.KEY_W, false);

        // Seen before the mod's own tick handler runs, so only the mixin can have set it.
        List<Boolean> serverNoPhysics = new ArrayList<>();
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerTickEvent.Post.class, e -> {
            // Records only the server player, once per server tick.
            if (e.getEntity() == sp) serverNoPhysics.add(sp.noPhysics);
        });
        TestGame.press(NoClipNeoKeyMappings.TOGGLE_NOCLIP);
        TestGame.ticks(2);
        assertTrue(NoClipState.isEnabled(sp));
        // The last record is from the newest tick, after the toggle took effect.
        assertTrue(serverNoPhysics.get(serverNoPhysics.size() - 1));
        // A direct tick runs the vanilla player tick, which would normally reset noPhysics, and
        // the flag must still be set afterwards.
        mc.player.tick();
        assertTrue(mc.player.noPhysics);

        hold(InputConstants.KEY_W, true);
        TestGame.ticks(20);
        hold(InputConstants.KEY_W, false);
        // Past z = 3, the far side of the wall, so the player went through it.
        assertTrue(mc.player.getZ() > 3.5, "walked through: " + mc.player.getZ());
    }

    @Test
    void unlinkedVerticalSpeedReplacesVanillaImpulseWhileLinkedKeepsIt() {
        Minecraft mc = TestGame.client();
        TestGame.singleplayer(GameType.CREATIVE);
        TestGame.press(NoClipNeoKeyMappings.TOGGLE_NOCLIP);
        TestGame.ticks(10);
        // The toggle in Creative also turns on flying, which the jump impulse below relies on.
        assertTrue(mc.player.getAbilities().flying);

        NoClipNeoConfig.CLIENT.linkedSpeedMode.set(false);
        NoClipNeoConfig.CLIENT.noclipVerticalSpeed.set(0.5);
        // Ten ticks let earlier motion die down, so the measured delta comes from one tick's
        // impulse alone.
        TestGame.ticks(10);
        double y = mc.player.getY();
        hold(InputConstants.KEY_SPACE, true);
        TestGame.ticks(1);
        hold(InputConstants.KEY_SPACE, false);
        // Vanilla flight adds three times the flying speed upward on a jump tick; unlinked, the
        // configured 0.5 takes the place of the flying speed, giving 1.5.
        assertEquals(0.5 * 3.0, mc.player.getY() - y, 1.0E-4);

        NoClipNeoConfig.CLIENT.linkedSpeedMode.set(true);
        TestGame.ticks(40);
        y = mc.player.getY();
        hold(InputConstants.KEY_SPACE, true);
        TestGame.ticks(1);
        hold(InputConstants.KEY_SPACE, false);
        // Linked, the vanilla formula stands, so the delta is three times the current flying
        // speed.
        assertEquals(mc.player.getAbilities().getFlyingSpeed() * 3.0, mc.player.getY() - y, 1.0E-4);
    }

    @Test
    void timePresetSetsTheRenderersTicksToTheSyncedGameTime() {
        Minecraft mc = TestGame.client();
        TestGame.singleplayer(GameType.CREATIVE);
        TestGame.press(NoClipNeoKeyMappings.TIME_DAWN);
        for (int i = 0; i < 60; i++) {
            TestGame.ticks(1);
            // Rendering a frame each tick lets the renderer read the synced game time.
            mc.renderFrame();
        }
        // The accessor, added by a mixin, exposes the renderer's private tick counter.
        int ticks = ((LevelRendererAccessor) mc.levelRenderer).noclipneo$getTicks();
        assertTrue(ticks > 900, "renderer follows the advanced game time: " + ticks);
        assertEquals(mc.level.getGameTime(), ticks);
        // The day time within the day is not below 900 after the preset.
        assertFalse(mc.level.getDayTime() % 24000 < 900);
    }
}
