/*
 * Follows each feature from a key press or click through the payload and the server handler to its
 * result, on singleplayer and on dedicated worlds. All tests share one client and start by joining
 * a fresh world through play, as an operator at permission level 2. Config values changed through
 * set are recorded and put back to their defaults after each test, so a setting never leaks into
 * the next test; a value changed by some other route must be added to that list by hand. Messages
 * are checked through the action bar text the client last showed.
 */
package com.ralremex.noclipneo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralremex.noclipneo.client.NoClipNeoKeyMappings;
import com.ralremex.noclipneo.network.NoClipStateSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 2, 3, 4, 7 (server half), 8 and 9: key or action -> payload -> server handler and events -> result. */
class ServerNoClipTest {
    /**
     * Static: every test in the class drives the same client.
     */
    private static final Minecraft mc = TestGame.client();
    /**
     * The stone floor block under the spawn column at x 0, z 0, which the break and place tests
     * act on.
     */
    private static final BlockPos FLOOR = new BlockPos(0, 63, 0);
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    /**
     * One list per test instance; a value may be recorded twice, and resetting it twice does no
     * harm.
     */
    private final List<ModConfigSpec.ConfigValue<?>> changed = new ArrayList<>();

    @AfterEach
    void resetConfigs() {
        for (ModConfigSpec.ConfigValue<?> v : changed) reset(v);
    }

    /**
     * A generic helper captures the wildcard type, so getDefault's result can be passed back to
     * set.
     */
    private static <T> void reset(ModConfigSpec.ConfigValue<T> v) {
        v.set(v.getDefault());
    }

    /**
     * Recording comes first so the value is reset after the test whatever the caller then does.
     */
    private <T> void set(ModConfigSpec.ConfigValue<T> v, T value) {
        changed.add(v);
        v.set(value);
    }

    /** Leaves any world, spends a menu tick, then joins a singleplayer or a dedicated world (as an operator there). */
    private static ServerPlayer play(boolean dedicated, GameType mode) {
        // A connected client is disconnected first; an idle client just gets the menu tick.
        if (mc.getConnection() != null) mc.disconnect();
        TestGame.ticks(1);
        // The dedicated branch makes a new server each time, so no state carries over between
        // worlds.
        ServerPlayer sp = dedicated ? mc.joinServer(new DedicatedServer(), "Dev") : mc.startSingleplayer("Dev");
        sp.setGameMode(mode);
        // Level 2 is what the dedicated permission gate asks for.
        sp.server.setPermissionLevel(sp, 2);
        // Two ticks let the login and its state sync reach the client.
        TestGame.ticks(2);
        return sp;
    }

    private static void toggle() {
        TestGame.press(NoClipNeoKeyMappings.TOGGLE_NOCLIP);
        // One tick carries the press to the server and its answer back.
        TestGame.ticks(1);
    }

    private static String actionBar() {
        // Null when nothing was shown, so callers can compare with assertEquals.
        return mc.gui.getOverlayMessage() == null ? null : mc.gui.getOverlayMessage().getString();
    }

    /**
     * Button 0 attacks, button 1 uses; all clicks happen before the single tick, so the server
     * handles them together.
     */
    private static void click(int button, int times) {
        for (int i = 0; i < times; i++) {
            mc.mouseHandler.onPress(button, KeyboardHandler.PRESS);
            mc.mouseHandler.onPress(button, KeyboardHandler.RELEASE);
        }
        TestGame.ticks(1);
    }

    private static void lookStraightDownFrom(double y) {
        // The centre of the column above FLOOR, looking straight down at it.
        mc.player.setPos(0.5, y, 0.5);
        mc.player.setXRot(90.0F);
        TestGame.ticks(1);
    }

    @Test
    void toggleKeyTurnsNoClipOnAndOffForCreativeAndGatesSurvival() {
        ServerPlayer sp = play(false, GameType.CREATIVE);
        toggle();
        TestGame.ticks(1);
        assertTrue(NoClipState.isEnabled(sp));
        assertTrue(NoClipNeoClientSync.isNoClipEnabled());
        assertTrue(sp.noPhysics && mc.player.noPhysics);
        assertTrue(sp.getAbilities().flying && mc.player.getAbilities().flying);
        // The default NoClip flying speed from the client config, on both sides.
        assertEquals(0.12f, sp.getAbilities().getFlyingSpeed(), 1e-6);
        assertEquals(0.12f, mc.player.getAbilities().getFlyingSpeed(), 1e-6);
        // The last sound played is the toggle's bell.
        assertEquals(SoundEvents.NOTE_BLOCK_BELL.value(), mc.getSoundManager().played.get(mc.getSoundManager().played.size() - 1).sound());

        // Sink into the stone floor, then toggle off: the server pushes the player out.
        mc.options.keyShift.setDown(true);
        TestGame.ticks(2);
        mc.options.keyShift.setDown(false);
        TestGame.ticks(1);
        // Still inside the stone before the toggle off.
        assertFalse(sp.level().noCollision(sp, sp.getBoundingBox()));
        toggle();
        assertFalse(NoClipState.isEnabled(sp));
        assertFalse(NoClipNeoClientSync.isNoClipEnabled());
        assertFalse(sp.noPhysics);
        // The server moved the player out of the stone, and the client position follows.
        assertTrue(sp.level().noCollision(sp, sp.getBoundingBox()));
        assertTrue(mc.level.noCollision(mc.player, mc.player.getBoundingBox()));
        // Leaving NoClip sets the flying speed back to 0.10.
        assertEquals(0.10f, sp.getAbilities().getFlyingSpeed(), 1e-6);

        sp = play(false, GameType.SURVIVAL);
        toggle();
        assertFalse(NoClipState.isEnabled(sp));
        // Survival is refused by default, with the reason in the action bar.
        assertEquals("NoClip is not allowed in Survival mode.", actionBar());
        set(NoClipNeoConfig.COMMON.allowInSurvival, true);
        toggle();
        assertTrue(NoClipState.isEnabled(sp) && NoClipNeoClientSync.isNoClipEnabled());
    }

    @Test
    void spectatorWithNoClipOffKeepsPassingThroughBlocks() {
        ServerPlayer sp = play(false, GameType.SPECTATOR);
        toggle();
        toggle();
        assertFalse(NoClipState.isEnabled(sp));
        mc.options.keyShift.setDown(true);
        TestGame.ticks(3);
        mc.options.keyShift.setDown(false);
        TestGame.ticks(2);
        assertTrue(sp.noPhysics);
        // The player has sunk into the floor, which only works while passing through blocks.
        assertFalse(sp.level().noCollision(sp, sp.getBoundingBox()));
    }

    @Test
    void dedicatedServerAccessGatesRefuseWithTheirReason() {
        ServerPlayer sp = play(true, GameType.CREATIVE);
        // One level below the required 2.
        sp.server.setPermissionLevel(sp, 1);
        toggle();
        assertEquals("NoClip requires permission level 2.", actionBar());
        sp.server.setPermissionLevel(sp, 2);

        // The blacklist is checked before the whitelist; UUIDs match in any case, names exactly.
        set(NoClipNeoConfig.SERVER.whitelistEnabled, true);
        set(NoClipNeoConfig.SERVER.whitelist, List.of("dev"));
        set(NoClipNeoConfig.SERVER.blacklistEnabled, true);
        set(NoClipNeoConfig.SERVER.blacklist, List.of(sp.getStringUUID().toUpperCase()));
        // The player's name is Dev, so the lower-case whitelist entry does not match, but the
        // upper-case UUID still matches the blacklist.
        toggle();
        assertEquals("You are blacklisted from NoClip.", actionBar());
        set(NoClipNeoConfig.SERVER.blacklistEnabled, false);
        toggle();
        assertEquals("You are not on the NoClip whitelist.", actionBar());
        set(NoClipNeoConfig.SERVER.whitelist, List.of("Dev"));

        // Game modes follow the SERVER file, not the COMMON one.
        sp.setGameMode(GameType.SURVIVAL);
        set(NoClipNeoConfig.COMMON.allowInSurvival, true);
        toggle();
        // The COMMON setting alone is not enough on a dedicated server.
        assertEquals("NoClip is not allowed in Survival mode.", actionBar());
        set(NoClipNeoConfig.SERVER.allowInSurvival, true);
        toggle();
        assertTrue(NoClipState.isEnabled(sp));

        set(NoClipNeoConfig.SERVER.serverEnabled, false);
        // One tick for the server to notice the change and switch NoClip off on both sides.
        TestGame.ticks(1);
        assertFalse(NoClipState.isEnabled(sp) || NoClipNeoClientSync.isNoClipEnabled());
        assertEquals("NoClip disabled by server config.", actionBar());
        toggle();
        // Later toggles are refused with a different message than the forced turn-off.
        assertEquals("NoClip is disabled on this server.", actionBar());
        assertFalse(NoClipState.isEnabled(sp));
    }

    @Test
    void dedicatedServerCooldownNearbyPlayersAndSpeedCaps() {
        set(NoClipNeoConfig.CLIENT.noclipFlySpeed, 6.0);
        set(NoClipNeoConfig.CLIENT.creativeFlySpeed, 6.0);
        set(NoClipNeoConfig.SERVER.enforceSpeedCap, true);
        set(NoClipNeoConfig.SERVER.maxNoClipFlySpeed, 4.0);
        set(NoClipNeoConfig.SERVER.maxCreativeFlySpeed, 3.0);
        set(NoClipNeoConfig.SERVER.toggleCooldownTicks, 5);
        ServerPlayer sp = play(true, GameType.CREATIVE);
        // On join, the requested 6.0 is capped to the Creative maximum of 3.0.
        assertEquals(3.0f, sp.getAbilities().getFlyingSpeed(), 1e-6);
        toggle();
        TestGame.ticks(1);
        // With NoClip on, the 6.0 request is capped to the NoClip maximum of 4.0.
        assertEquals(4.0f, sp.getAbilities().getFlyingSpeed(), 1e-6);
        toggle();
        // Only two ticks since the last toggle, under the five-tick cooldown, so the state stays
        // on.
        assertTrue(actionBar().startsWith("NoClip toggle on cooldown"));
        assertTrue(NoClipState.isEnabled(sp));
        // After five more ticks the cooldown has run out and the toggle goes through.
        TestGame.ticks(5);
        toggle();
        assertFalse(NoClipState.isEnabled(sp));
        TestGame.ticks(5);
        // Five ticks again before turning NoClip back on for the distance check.
        toggle();

        // Another player comes closer than the configured distance.
        set(NoClipNeoConfig.SERVER.disableNoClipNearPlayers, true);
        set(NoClipNeoConfig.SERVER.disableNoClipNearPlayersDistance, 10.0);
        ServerPlayer other = sp.server.getPlayerList().join("Other");
        // Eleven blocks away is beyond the distance of 10, so NoClip stays on.
        other.setPos(sp.getX() + 11, sp.getY(), sp.getZ());
        TestGame.ticks(1);
        assertTrue(NoClipState.isEnabled(sp));
        // Nine blocks is within 10, so the next tick turns NoClip off and says why.
        other.setPos(sp.getX() + 9, sp.getY(), sp.getZ());
        TestGame.ticks(1);
        assertFalse(NoClipState.isEnabled(sp) || NoClipNeoClientSync.isNoClipEnabled());
        assertEquals("NoClip disabled near another player.", actionBar());
    }

    @Test
    void noClipNeverSurvivesLogoutOrLogin() {
        ServerPlayer sp = play(false, GameType.CREATIVE);
        toggle();
        mc.disconnect();
        // The server clears the state and physics flag at logout.
        assertFalse(NoClipState.isEnabled(sp) || sp.noPhysics);
        // No menu tick in between: only the login tells the client it is off.
        assertTrue(NoClipNeoClientSync.isNoClipEnabled());
        // A new dedicated world; the player it returns is a new server player.
        ServerPlayer next = mc.joinServer(new DedicatedServer(), "Dev");
        assertFalse(NoClipNeoClientSync.isNoClipEnabled());
        assertTrue(next.receivedPayloads.contains(new NoClipStateSyncPayload(false)));

        // A player with no client here, logging out in NoClip.
        ServerPlayer other = next.server.getPlayerList().join("Other");
        // Set straight on the server, with no key or payload involved.
        NoClipState.setEnabled(other, true);
        other.noPhysics = true;
        // Removing from the player list runs the logout path for this player too.
        next.server.getPlayerList().remove(other);
        assertFalse(NoClipState.isEnabled(other) || other.noPhysics);
    }

    @Test
    void serverCancelsBreakAndRightClickWhileInteractionIsOff() {
        // The interact key changes this client value directly rather than through set, so it is
        // recorded by hand to be reset.
        changed.add(NoClipNeoConfig.CLIENT.interactInNoClip);
        ServerPlayer sp = play(false, GameType.CREATIVE);
        toggle();
        // Turns interaction off while in NoClip.
        TestGame.press(NoClipNeoKeyMappings.TOGGLE_INTERACT);
        TestGame.ticks(1);
        // The dig and use packets as a client without the mod's client half would send them.
        ItemStack dirt = new ItemStack(Items.DIRT, 3);
        sp.setItemInHand(InteractionHand.MAIN_HAND, dirt);
        sp.gameMode.startDestroyBlock(FLOOR);
        BlockHitResult top = new BlockHitResult(new Vec3(0.5, 64.0, 0.5), Direction.UP, FLOOR, false);
        // Both kinds of use are answered with FAIL while interaction is off.
        assertEquals(InteractionResult.FAIL, sp.gameMode.useItemOn(sp, sp.serverLevel(), dirt, InteractionHand.MAIN_HAND, top));
        assertEquals(InteractionResult.FAIL, sp.gameMode.useItem(sp, sp.serverLevel(), dirt, InteractionHand.MAIN_HAND));
        assertEquals(STONE, sp.level().getBlockState(FLOOR));
        // Neither the break nor the placement changed the world.
        assertTrue(sp.level().isEmptyBlock(FLOOR.above()));
        TestGame.press(NoClipNeoKeyMappings.TOGGLE_INTERACT);
        TestGame.ticks(1);
        sp.gameMode.startDestroyBlock(FLOOR);
        // Interaction back on, so the Creative break removes the floor at once.
        assertTrue(sp.level().isEmptyBlock(FLOOR));

        // Dedicated: the client lets the clicks through, the server rules cancel them.
        sp = play(true, GameType.CREATIVE);
        sp.setItemInHand(InteractionHand.MAIN_HAND, dirt);
        toggle();
        // Two blocks above the top of the floor, inside reach.
        lookStraightDownFrom(66.0);
        set(NoClipNeoConfig.SERVER.allowBlockBreakInNoClip, false);
        click(0, 1);
        assertEquals(STONE, sp.level().getBlockState(FLOOR));
        set(NoClipNeoConfig.SERVER.allowBlockBreakInNoClip, true);
        set(NoClipNeoConfig.SERVER.allowInteractInNoClip, false);
        click(1, 1);
        assertTrue(sp.level().isEmptyBlock(FLOOR.above()));
        // With interaction off on the server, breaking is refused as well, though breaking itself
        // is allowed.
        click(0, 1);
        assertEquals(STONE, sp.level().getBlockState(FLOOR));
        set(NoClipNeoConfig.SERVER.allowInteractInNoClip, true);
        click(0, 1);
        // Both server rules allow it now, so the left click breaks the floor.
        assertTrue(sp.level().isEmptyBlock(FLOOR));
    }

    @Test
    void instantBreakOnlyInSurvivalOrAdventureNoClipWhereTheServerAllows() {
        set(NoClipNeoConfig.COMMON.allowInSurvival, true);
        set(NoClipNeoConfig.CLIENT.instantBreakSurvivalNoClip, true);
        ServerPlayer sp = play(false, GameType.SURVIVAL);
        // Before NoClip the survival dig speed is the normal one.
        assertNotEquals(2000f, sp.getDigSpeed(STONE, FLOOR));
        toggle();
        lookStraightDownFrom(64.0);
        // In Survival NoClip with the client option on, the dig speed becomes 2000.
        assertEquals(2000f, sp.getDigSpeed(STONE, FLOOR));
        click(0, 1);
        // One click and one tick were enough to break the stone.
        assertTrue(sp.level().isEmptyBlock(FLOOR));
        sp.setGameMode(GameType.ADVENTURE);
        assertEquals(2000f, sp.getDigSpeed(STONE, FLOOR));
        sp.setGameMode(GameType.CREATIVE);
        // Creative is left out of the speed change.
        assertNotEquals(2000f, sp.getDigSpeed(STONE, FLOOR));

        set(NoClipNeoConfig.SERVER.allowInSurvival, true);
        set(NoClipNeoConfig.SERVER.allowInstantBreakInNoClip, false);
        // Survival is allowed on the server so the toggle goes through, but instant break is
        // refused.
        sp = play(true, GameType.SURVIVAL);
        toggle();
        assertTrue(NoClipState.isEnabled(sp));
        assertNotEquals(2000f, sp.getDigSpeed(STONE, FLOOR));
    }

    @Test
    void useKeyLookingDownPlacesTheHeldBlockBelowTheFeet() {
        set(NoClipNeoConfig.COMMON.allowInSurvival, true);
        ServerPlayer sp = play(false, GameType.SURVIVAL);
        toggle();
        ItemStack dirt = new ItemStack(Items.DIRT, 5);
        sp.setItemInHand(InteractionHand.MAIN_HAND, dirt);
        lookStraightDownFrom(70.5);
        // Two clicks in one tick send two requests for the same spot; the second finds it taken.
        click(1, 2);
        // With feet at 70.5 the block goes into y 69, right below the block the feet are in.
        assertEquals(Blocks.DIRT.defaultBlockState(), sp.level().getBlockState(new BlockPos(0, 69, 0)));
        // Only one of the two clicks placed a block, so one item was used.
        assertEquals(4, dirt.getCount());

        // Creative flight with NoClip off uses no item.
        set(NoClipNeoConfig.CLIENT.placeAirBlockCreative, true);
        sp.setGameMode(GameType.CREATIVE);
        // NoClip was on, so this toggle turns it off while Creative flight remains.
        toggle();
        lookStraightDownFrom(75.5);
        click(1, 1);
        // Placed below the feet at 75.5, without taking an item from the stack.
        assertEquals(Blocks.DIRT.defaultBlockState(), sp.level().getBlockState(new BlockPos(0, 74, 0)));
        assertEquals(4, dirt.getCount());

        set(NoClipNeoConfig.SERVER.allowPlaceAirInNoClip, false);
        sp = play(true, GameType.CREATIVE);
        sp.setItemInHand(InteractionHand.MAIN_HAND, dirt);
        toggle();
        lookStraightDownFrom(70.5);
        click(1, 1);
        // The dedicated server forbids placing below while in NoClip, so nothing appears.
        assertTrue(sp.level().isEmptyBlock(new BlockPos(0, 69, 0)));
    }
}
