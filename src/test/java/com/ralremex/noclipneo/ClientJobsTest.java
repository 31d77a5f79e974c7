/*
 * Drives the client with key presses, mouse clicks, ticks and rendered frames in a singleplayer
 * Creative world. Each check compares the client config, the saved client TOML, the client player
 * and the server-side NoClipState. Before each test, freshWorld resets the listed client values to
 * their defaults, clears the action bar, sets the FOV to 70 and aims the camera straight down at
 * FLOOR. The helpers noclip, key and click wrap input, and noclip also asserts the synced state.
 * Several tests follow one setting across the key handler, the config file and the server payload
 * handlers in a single run.
 */
package com.ralremex.noclipneo;

import static com.ralremex.noclipneo.NoClipNeoConfig.CLIENT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.ralremex.noclipneo.client.NoClipNeoKeyMappings;
import com.ralremex.noclipneo.network.NoClipStateSyncPayload;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 5, 7 (client half), 10-14 and the toggle sounds, driven by keys, ticks and frames. */
class ClientJobsTest {
    /**
     * The block the downward view hits; right clicks place onto FLOOR.above().
     */
    private static final BlockPos FLOOR = new BlockPos(0, 63, 0);
    private Minecraft mc;
    private ServerPlayer sp;

    @BeforeEach
    void freshWorld() {
        mc = TestGame.client();
        // Only these values are reset before each test.
        for (ModConfigSpec.ConfigValue<?> v : List.of(CLIENT.noclipFlySpeed, CLIENT.creativeFlySpeed, CLIENT.noclipVerticalSpeed,
                CLIENT.creativeVerticalSpeed, CLIENT.linkedSpeedMode, CLIENT.interactInNoClip, CLIENT.noclipNoInertia,
                CLIENT.creativeNoInertia, CLIENT.blockHighlightNoClip, CLIENT.blockHighlightCreative, CLIENT.glowBlockHighlightEnabled,
                CLIENT.fovNoClip, CLIENT.fovCreativeFlight, CLIENT.fovSurvival, CLIENT.smartCulling, CLIENT.iconCorner,
                CLIENT.showHudText, CLIENT.enableSounds, CLIENT.profile1)) {
            // Resets through the generic helper so that set receives the value's own type.
            reset(v);
        }
        sp = TestGame.singleplayer(GameType.CREATIVE);
        mc.gui.setOverlayMessage(null, false); // no action-bar text left from another test
        mc.options.fov().set(70);
        mc.player.setXRot(90.0F); // looking straight down at the floor block below the feet
        TestGame.ticks(1);
    }

    /**
     * The type parameter captures the value's type; with a wildcard, passing getDefault to set
     * would not compile.
     */
    private static <T> void reset(ModConfigSpec.ConfigValue<T> v) {
        v.set(v.getDefault());
    }

    private void noclip(boolean on) {
        TestGame.press(NoClipNeoKeyMappings.TOGGLE_NOCLIP);
        TestGame.ticks(2); // the mod's tick applies mode settings before it handles keys
        // The synced client flag must match the expected state after the two ticks.
        assertEquals(on, NoClipNeoClientSync.isNoClipEnabled());
    }

    private void key(int code, boolean down) {
        // Sends a single press or release without ticking; a held key acts on the next
        // TestGame.ticks call.
        mc.keyboardHandler.keyPress(code, 0, down ? KeyboardHandler.PRESS : KeyboardHandler.RELEASE, 0);
    }

    private void click(int button) {
        // Press and release are sent back to back, then one tick lets the click be handled.
        mc.mouseHandler.onPress(button, KeyboardHandler.PRESS);
        mc.mouseHandler.onPress(button, KeyboardHandler.RELEASE);
        TestGame.ticks(1);
    }

    private static String clientToml() throws Exception {
        // Reads the saved file from disk, which proves the value was written out and not only held
        // in memory.
        return Files.readString(TestGame.gameDir.resolve("config/noclipneo-client.toml"));
    }

    @Test
    void speedKeysStepTheModeSpeedSaveApplyAndSendIt() throws Exception {
        // The step is 0.05: the NoClip speed of 0.12 becomes 0.17, and the creative speed of 0.10
        // later becomes 0.05.
        noclip(true);
        TestGame.press(NoClipNeoKeyMappings.SPEED_UP);
        TestGame.ticks(1);
        double v = CLIENT.noclipFlySpeed.get();
        assertEquals(0.17, v, 1e-9);
        assertEquals(v, CLIENT.noclipVerticalSpeed.get()); // linked mode
        assertTrue(clientToml().contains("noclipFlySpeed = " + v));
        assertEquals(0.17f, mc.player.getAbilities().getFlyingSpeed(), 1e-6);
        // The server also sets the flying speed to 0.17, so the player tick applied the stored
        // NoClip speed.
        assertEquals(0.17f, NoClipState.getNoClipFlySpeed(sp), 1e-6);
        assertEquals(0.17f, sp.getAbilities().getFlyingSpeed(), 1e-6);

        noclip(false);
        TestGame.press(NoClipNeoKeyMappings.SPEED_DOWN);
        TestGame.ticks(1);
        assertEquals(0.05, CLIENT.creativeFlySpeed.get(), 1e-9);
        assertEquals(0.05f, mc.player.getAbilities().getFlyingSpeed(), 1e-6);
        // Outside NoClip in Creative, handleSetFlySpeed sets the server abilities directly.
        assertEquals(0.05f, NoClipState.getCreativeFlySpeed(sp), 1e-6);
        assertEquals(0.05f, sp.getAbilities().getFlyingSpeed(), 1e-6);
    }

    @Test
    void speedStaysWithinBoundsVerticalOnlyFollowsWhenLinkedAndSurvivalIsLeftAlone() {
        noclip(true);
        CLIENT.noclipFlySpeed.set(7.99);
        TestGame.press(NoClipNeoKeyMappings.SPEED_UP);
        TestGame.ticks(1);
        // Adding 0.05 to 7.99 stops at the upper bound of 8.0.
        assertEquals(8.0, CLIENT.noclipFlySpeed.get());
        CLIENT.linkedSpeedMode.set(false);
        CLIENT.noclipFlySpeed.set(0.03);
        TestGame.press(NoClipNeoKeyMappings.SPEED_DOWN);
        TestGame.ticks(1);
        // Taking 0.05 from 0.03 stops at the lower bound of 0.01. The vertical speed keeps the 8.0
        // it got while linked, because linking is off now.
        assertEquals(0.01, CLIENT.noclipFlySpeed.get());
        assertEquals(8.0, CLIENT.noclipVerticalSpeed.get());

        noclip(false);
        sp.setGameMode(GameType.SURVIVAL);
        TestGame.press(NoClipNeoKeyMappings.SPEED_UP);
        TestGame.ticks(1);
        // In Survival, neither speed key changes either speed.
        assertEquals(0.01, CLIENT.noclipFlySpeed.get());
        assertEquals(0.10, CLIENT.creativeFlySpeed.get());
    }

    @Test
    void interactToggleSavesTellsTheServerAndOffCancelsAttackAndUseWithoutSwingUntilAProfileTurnsItOn() throws Exception {
        noclip(true);
        sp.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE, 64));
        TestGame.press(NoClipNeoKeyMappings.TOGGLE_INTERACT);
        TestGame.ticks(1);
        assertFalse(CLIENT.interactInNoClip.get());
        assertTrue(clientToml().contains("interactInNoClip = false"));
        assertFalse(NoClipState.isInteractInNoClip(sp));
        assertEquals("Interact in NoClip: OFF", mc.gui.getOverlayMessage().getString());

        mc.player.swinging = false;
        // With interaction off, neither click swings, breaks the floor or places stone above it.
        click(InputConstants.MOUSE_BUTTON_LEFT);
        click(InputConstants.MOUSE_BUTTON_RIGHT);
        assertFalse(mc.player.swinging);
        assertTrue(mc.level.getBlockState(FLOOR).is(Blocks.STONE));
        assertTrue(mc.level.getBlockState(FLOOR.above()).isAir());

        // A profile holding the setting on tells the server too.
        CLIENT.profile1.set("interactNoClip=true;");
        // Loading the profile sends its interactNoClip value to the server as well as setting the
        // client config.
        TestGame.press(NoClipNeoKeyMappings.PROFILE_1);
        TestGame.ticks(1);
        assertTrue(NoClipState.isInteractInNoClip(sp));
        click(InputConstants.MOUSE_BUTTON_RIGHT);
        // The right click places stone on top of the floor; the left click then breaks it again.
        assertTrue(mc.player.swinging);
        assertTrue(mc.level.getBlockState(FLOOR.above()).is(Blocks.STONE));
        click(InputConstants.MOUSE_BUTTON_LEFT);
        assertTrue(mc.level.getBlockState(FLOOR.above()).isAir());
    }

    @Test
    void noInertiaFlightStopsAtOnceAndMovesAtTheDerivedSpeed() {
        noclip(true);
        mc.player.setYRot(0.0F);
        key(InputConstants.KEY_W, true);
        TestGame.ticks(1);
        // A velocity of 1.2 blocks per tick is the NoClip speed of 0.12 times 10; sprinting with
        // left control doubles it to 2.4.
        assertEquals(1.2, mc.player.getDeltaMovement().z, 1e-6); // noclipFlySpeed 0.12 * 10
        key(InputConstants.KEY_LCONTROL, true);
        TestGame.ticks(1);
        assertEquals(2.4, mc.player.getDeltaMovement().z, 1e-6);
        key(InputConstants.KEY_W, false);
        key(InputConstants.KEY_LCONTROL, false);
        // One tick after release lets the velocity drop to zero, and the position then stays
        // unchanged for two more ticks.
        TestGame.ticks(1);
        double z = mc.player.getZ();
        TestGame.ticks(2);
        assertEquals(0.0, Math.abs(mc.player.getDeltaMovement().x) + Math.abs(mc.player.getDeltaMovement().z));
        assertEquals(z, mc.player.getZ());

        // The inertia toggle flips only the current mode's setting. In NoClip it turns
        // noclipNoInertia off; back in Creative it turns creativeNoInertia on and leaves the
        // NoClip value alone.
        TestGame.press(NoClipNeoKeyMappings.TOGGLE_INERTIA);
        TestGame.ticks(1);
        assertFalse(CLIENT.noclipNoInertia.get());
        key(InputConstants.KEY_W, true);
        TestGame.ticks(1);
        key(InputConstants.KEY_W, false);
        TestGame.ticks(1);
        assertTrue(mc.player.getDeltaMovement().z > 0.0); // drifts with inertia

        noclip(false);
        TestGame.press(NoClipNeoKeyMappings.TOGGLE_INERTIA);
        TestGame.ticks(1);
        assertTrue(CLIENT.creativeNoInertia.get());
        assertFalse(CLIENT.noclipNoInertia.get());
    }

    @Test
    void highlightHiddenPerModeAndGlowOutlineDrawnWhenBothGlowSwitchesAreOn() {
        // Each edge is two line vertices, so 24 vertices are 12 edges.
        assertEquals(24, outline().size()); // the host's own outline: 12 edges
        TestGame.press(NoClipNeoKeyMappings.TOGGLE_BLOCK_HIGHLIGHT);
        TestGame.ticks(1);
        assertFalse(CLIENT.blockHighlightCreative.get());
        // Hiding the highlight in Creative does not hide it in NoClip, because each mode has its
        // own switch.
        assertEquals(0, outline().size());
        noclip(true);
        assertEquals(24, outline().size());

        CLIENT.glowBlockHighlightEnabled.set(true);
        // The config switch alone does not draw the glow; the glow hotkey must also be on.
        assertEquals(24, outline().size());
        TestGame.press(NoClipNeoKeyMappings.TOGGLE_GLOW_HIGHLIGHT);
        TestGame.ticks(1);
        RenderSystem.LINE_WIDTH_CALLS.clear();
        List<MultiBufferSource.Vertex> glow = outline();
        assertEquals(40 * 24, glow.size()); // 28 bloom shells, 11 core shells and the edge
        // The first line-width call is 3.0 and the second is 1.0.
        assertEquals(List.of(3.0F, 1.0F), RenderSystem.LINE_WIDTH_CALLS);
        // Camera-relative: the block box sits right below the eyes, inflated at most 0.0665.
        double cx = mc.player.getX(), eye = mc.player.getEyeY(), cz = mc.player.getZ();
        float minY = (float) glow.stream().mapToDouble(MultiBufferSource.Vertex::y).min().orElseThrow();
        float maxX = (float) glow.stream().mapToDouble(MultiBufferSource.Vertex::x).max().orElseThrow();
        // The lowest vertex is the block's bottom at y 63 relative to the eye, pushed down by
        // 0.0015 + 0.065 = 0.0665.
        assertEquals(63 - eye - (0.0015 + 0.065), minY, 1e-4);
        assertEquals(1 - cx + 0.0665, maxX, 1e-4);
        // Every glow vertex has a red channel of 1 and stays within 0.57 of the block's centre
        // line in z.
        assertTrue(glow.stream().allMatch(p -> p.r() == 1.0F && Math.abs(p.z() + cz - 0.5) < 0.57));

        TestGame.press(NoClipNeoKeyMappings.TOGGLE_GLOW_HIGHLIGHT);
        TestGame.ticks(1);
        assertEquals(24, outline().size());
    }

    private List<MultiBufferSource.Vertex> outline() {
        mc.renderFrame();
        return mc.lastBuffers.vertices(RenderType.lines());
    }

    @Test
    void fovOverridePerModeIsWrittenNeutralisesTheModifierAndTheGameFovComesBack() {
        assertEquals(70, mc.options.fov().get());
        CLIENT.fovNoClip.set(95);
        noclip(true);
        // The override is written into the game's own FOV option.
        assertEquals(95, mc.options.fov().get());
        mc.renderFrame();
        assertEquals(95.0F, mc.lastFov, 1e-4); // flying would widen it by 1.1

        noclip(false); // still flying in Creative, which has no override
        assertEquals(70, mc.options.fov().get());
        mc.renderFrame();
        // Without an override, flying scales the FOV of 70 by 1.1 to 77; in NoClip the modifier is
        // cancelled, so 95 stays 95.
        assertEquals(77.0F, mc.lastFov, 1e-4);
    }

    @Test
    void fovTracksTheUsersSettingAndItComesBackWhenTheActiveOverrideIsCleared() {
        mc.options.fov().set(80); // the player's own slider, no override configured
        TestGame.ticks(1);
        CLIENT.fovNoClip.set(95);
        noclip(true);
        assertEquals(95, mc.options.fov().get());
        CLIENT.fovNoClip.set(0); // e.g. the config screen's slider, still in NoClip
        TestGame.ticks(1);
        // Setting the active override to 0 brings back the player's own 80, not the 70 from setup.
        assertEquals(80, mc.options.fov().get());
        // The same when a profile hotkey loads no override.
        CLIENT.fovNoClip.set(95);
        TestGame.ticks(1);
        CLIENT.profile1.set("fovNoClip=0;");
        TestGame.press(NoClipNeoKeyMappings.PROFILE_1);
        // Two ticks let the profile load and the FOV update take effect.
        TestGame.ticks(2);
        assertEquals(80, mc.options.fov().get());
    }

    @Test
    void smartCullingGoesOffInNoClipUnlessAllowedAndComesBackAfter() {
        assertTrue(mc.smartCull);
        noclip(true);
        // Smart culling turns off in NoClip unless the smartCulling setting allows it, and the
        // setting is re-read every tick.
        assertFalse(mc.smartCull);
        CLIENT.smartCulling.set(true);
        TestGame.ticks(1);
        assertTrue(mc.smartCull);
        CLIENT.smartCulling.set(false);
        TestGame.ticks(1);
        assertFalse(mc.smartCull);
        noclip(false);
        assertTrue(mc.smartCull);
        noclip(true);
        mc.disconnect(); // leaving the world in NoClip gives the value back too
        TestGame.ticks(1);
        assertTrue(mc.smartCull);
    }

    @Test
    void hudIconInTheConfiguredCornerOnlyInNoClipAndTextsForAWhileUnlessHudTextIsOff() throws Exception {
        assertTrue(icons(mc.renderFrame()).isEmpty());
        noclip(true);
        // With the default corner the 16-pixel icon sits 6 pixels from the top and right edges,
        // spanning x from 832 to 848.
        assertEquals(List.of(new GuiGraphics.Op(GuiGraphics.Kind.BLIT, 832, 6, 848, 22, 0xFFFFFFFF, "gui_textured",
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("noclipneo", "textures/gui/noclip_icon.png"), false)),
                icons(mc.renderFrame()));
        CLIENT.iconCorner.set(2);
        GuiGraphics.Op icon = icons(mc.renderFrame()).get(0);
        assertEquals(6, icon.x1());
        // Corner 2 puts the icon 6 pixels from the left and 22 above the bottom of the
        // 480-pixel-high screen.
        assertEquals(480 - 22, icon.y1());

        TestGame.press(NoClipNeoKeyMappings.SPEED_UP);
        TestGame.ticks(1);
        GuiGraphics.Op text = mc.renderFrame().ops(GuiGraphics.Kind.TEXT).stream()
                .filter(op -> op.text().equals("NoClip Speed: 0.17")).findFirst().orElseThrow();
        assertEquals(6, text.x1());
        // The speed text sits in the same corner at y 480 - 60.
        assertEquals(480 - 60, text.y1());
        // After the pause the speed text is no longer drawn.
        Thread.sleep(2600);
        assertFalse(mc.renderFrame().texts().contains("NoClip Speed: 0.17"));

        CLIENT.showHudText.set(false);
        TestGame.press(NoClipNeoKeyMappings.TOGGLE_INERTIA);
        TestGame.press(NoClipNeoKeyMappings.TOGGLE_INTERACT);
        TestGame.ticks(1);
        // Neither the inertia toast nor the interact action-bar message is shown.
        assertEquals(List.of(), mc.renderFrame().texts());
    }

    private static List<GuiGraphics.Op> icons(GuiGraphics gg) {
        return gg.ops(GuiGraphics.Kind.BLIT);
    }

    @Test
    void bellOnEnableClickOnDisableAndSilenceWhenSoundsAreOffOrTheSyncRepeats() {
        List<SoundManager.PlayedSound> played = mc.getSoundManager().played;
        played.clear();
        noclip(true);
        // A repeated sync with the same state plays no sound, so only the bell and the click are
        // counted.
        PacketDistributor.sendToPlayer(sp, new NoClipStateSyncPayload(true));
        noclip(false);
        assertEquals(2, played.size());
        SoundManager.PlayedSound bell = played.get(0);
        assertEquals(SoundEvents.NOTE_BLOCK_BELL.value(), bell.sound());
        // The bell plays at volume 0.85 and pitch 1.6, placed at the player's x position.
        assertEquals(0.85F, bell.volume());
        assertEquals(1.6F, bell.pitch());
        assertEquals(mc.player.getX(), bell.x());
        assertEquals(SoundEvents.UI_BUTTON_CLICK.value(), played.get(1).sound());

        CLIENT.enableSounds.set(false);
        noclip(true);
        noclip(false);
        // With sounds off, a further on/off pair adds nothing to the two already counted.
        assertEquals(2, played.size());
    }
}
