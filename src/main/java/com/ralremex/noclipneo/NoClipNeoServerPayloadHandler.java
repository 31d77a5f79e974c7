/*
 * Handles the client's NoClip requests on the server. Each handler queues its work on the main
 * thread and ignores any sender that is not a server player. It then checks the request against
 * the game mode and, on a dedicated server only, the SERVER config switches, and writes the result
 * into NoClipState. A toggle also passes whyEnableRefused and whyOnCooldown, sets or undoes the
 * player's physics state, records the toggle tick and reports the new state back with a sync
 * payload. On an integrated server the access lists, permission level, cooldown and speed cap are
 * never consulted, and the COMMON switches decide the non-Creative modes.
 */
package com.ralremex.noclipneo;

import com.ralremex.noclipneo.network.NoClipStateSyncPayload;
import com.ralremex.noclipneo.network.PlaceAirBlockRequestPayload;
import com.ralremex.noclipneo.network.SetFlySpeedRequestPayload;
import com.ralremex.noclipneo.network.SetInstantBreakRequestPayload;
import com.ralremex.noclipneo.network.SetNoClipInteractRequestPayload;
import com.ralremex.noclipneo.network.ToggleNoClipRequestPayload;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of the client's requests. The server decides; the client only learns the result
 * through NoClipStateSyncPayload.
 */
public final class NoClipNeoServerPayloadHandler {
    private NoClipNeoServerPayloadHandler() {
    }

    /**
     * The new state is the inverse of the server's own flag, so the payload carries no state to
     * read.
     */
    public static void handleToggleRequest(ToggleNoClipRequestPayload payload, IPayloadContext ctx) {
        // enqueueWork defers the body to the server thread, so the player, level and attachments
        // are only touched there.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            boolean enable = !NoClipState.isEnabled(sp);
            // Turning off only waits for the cooldown; the access and game-mode gates never trap
            // a player in NoClip.
            String refusal = enable ? whyEnableRefused(sp) : null;
            // The cooldown is checked only when no access refusal was found, so the first refusal
            // text is the one shown.
            if (refusal == null) refusal = whyOnCooldown(sp);
            if (refusal != null) {
                // The refusal goes to the action bar and no sync payload is sent, so the client
                // keeps its current state.
                sp.displayClientMessage(Component.literal(refusal), true);
                return;
            }

            if (enable) {
                NoClipState.setEnabled(sp, true);
                sp.noPhysics = true;
            } else {
                // The saved state is restored first, then the current game mode's abilities are
                // applied, and only after that is the player moved out of any blocks they are
                // inside.
                NoClipNeoServerEvents.forceDisableAndRestore(sp);
                NoClipNeoServerEvents.applyModeAbilities(sp, sp.gameMode.getGameModeForPlayer());
                NoClipNeoServerEvents.pushPlayerOutOfBlocks(sp, 4);
            }
            // Both directions stamp the tick, so the cooldown also follows a switch-off. In
            // singleplayer the stamp is written but never read.
            NoClipState.setLastToggleTick(sp, sp.server.getTickCount());
            PacketDistributor.sendToPlayer(sp, new NoClipStateSyncPayload(enable));
        });
    }

    public static void handleSetFlySpeed(SetFlySpeedRequestPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            float speed = payload.speed();
            // NaN and infinite values are dropped without a reply before they reach the clamp.
            if (Float.isNaN(speed) || Float.isInfinite(speed)) return;
            speed = NoClipNeoServerEvents.clampSpeed(speed);

            // The NoClip speed is capped where it is applied, in the player tick.
            if (payload.noclipMode()) {
                // Only stored here; this path never touches the player's abilities.
                NoClipState.setNoClipFlySpeed(sp, speed);
                return;
            }
            // The creative cap applies only on a dedicated server with enforceSpeedCap on. For
            // example, a value the clamp leaves at 3.0 is stored as 2.0 under a cap of 2.0.
            if (isDedicated(sp) && NoClipNeoConfig.SERVER.enforceSpeedCap.get()) {
                speed = Math.min(speed, NoClipNeoConfig.SERVER.maxCreativeFlySpeed.get().floatValue());
            }
            NoClipState.setCreativeFlySpeed(sp, speed);
            GameType gm = sp.gameMode.getGameModeForPlayer();
            // The flying speed is applied at once only in Creative or Spectator with NoClip off.
            // Otherwise the stored value waits, and onUpdateAbilities sends the changed abilities
            // to the client.
            if ((gm == GameType.CREATIVE || gm == GameType.SPECTATOR) && !NoClipState.isEnabled(sp)) {
                sp.getAbilities().setFlyingSpeed(speed);
                sp.onUpdateAbilities();
            }
        });
    }

    public static void handleSetInteractInNoClip(SetNoClipInteractRequestPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Stored as sent; no config switch gates this setting.
            if (ctx.player() instanceof ServerPlayer sp) NoClipState.setInteractInNoClip(sp, payload.enabled());
        });
    }

    public static void handleSetInstantBreak(SetInstantBreakRequestPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // Singleplayer always allows it. A request to turn it off always stores false,
            // whatever the config says.
            boolean allowed = !isDedicated(sp) || NoClipNeoConfig.SERVER.allowInstantBreakInNoClip.get();
            NoClipState.setInstantBreakInNoClip(sp, payload.enabled() && allowed);
        });
    }

    public static void handlePlaceAirBlock(PlaceAirBlockRequestPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            boolean allowed;
            // In NoClip, the interaction gate must pass, plus the dedicated-server switch. Outside
            // NoClip, only a player flying in Creative may place.
            if (NoClipState.isEnabled(sp)) {
                allowed = NoClipNeoServerEvents.isInteractAllowed(sp)
                        && (!isDedicated(sp) || NoClipNeoConfig.SERVER.allowPlaceAirInNoClip.get());
            } else {
                allowed = sp.gameMode.getGameModeForPlayer() == GameType.CREATIVE && sp.getAbilities().flying;
            }
            if (!allowed) return;

            BlockPos pos = payload.pos();
            // An occupied position leaves the world unchanged.
            if (!sp.level().isEmptyBlock(pos)) return;
            // The payload's offhand flag picks which hand's item is placed.
            ItemStack stack = sp.getItemInHand(payload.offhand() ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
            if (!(stack.getItem() instanceof BlockItem blockItem)) return;
            // The block's default state is placed, not a state derived from where or how the
            // player aims.
            sp.level().setBlockAndUpdate(pos, blockItem.getBlock().defaultBlockState());
            // Creative keeps the stack; every other mode uses up one item.
            if (!sp.isCreative()) stack.shrink(1);
        });
    }

    private static boolean isDedicated(ServerPlayer sp) {
        // Returns false when the player has no server reference, which sends every caller down the
        // singleplayer path.
        return sp.server != null && sp.server.isDedicatedServer();
    }

    /**
     * Creative may always turn NoClip on. Other modes follow the COMMON switches in singleplayer
     * and the SERVER ones on a dedicated server, where the access gates come first.
     */
    private static String whyEnableRefused(ServerPlayer sp) {
        // On a dedicated server the checks run in a fixed order: the master switch, then dedicated
        // permission, blacklist, permission level and finally whitelist. A blacklisted operator is
        // therefore refused before the permission check is reached.
        boolean dedicated = isDedicated(sp);
        if (dedicated) {
            NoClipNeoConfig.Server s = NoClipNeoConfig.SERVER;
            if (!s.serverEnabled.get()) return "NoClip is disabled on this server.";
            if (!s.allowOnDedicatedServer.get()) return "NoClip is not allowed on dedicated servers.";
            if (s.blacklistEnabled.get() && isListed(sp, s.blacklist.get())) return "You are blacklisted from NoClip.";
            int level = s.requirePermissionLevelOnServer.get();
            if (!sp.hasPermissions(level)) return "NoClip requires permission level " + level + ".";
            if (s.whitelistEnabled.get() && !isListed(sp, s.whitelist.get())) return "You are not on the NoClip whitelist.";
        }
        GameType gm = sp.gameMode.getGameModeForPlayer();
        // The switch covers all four GameType constants, so it needs no default branch.
        boolean allowed = switch (gm) {
            case CREATIVE -> true;
            case SPECTATOR -> dedicated ? NoClipNeoConfig.SERVER.allowInSpectator.get() : NoClipNeoConfig.COMMON.allowInSpectator.get();
            case ADVENTURE -> dedicated ? NoClipNeoConfig.SERVER.allowInAdventure.get() : NoClipNeoConfig.COMMON.allowInAdventure.get();
            case SURVIVAL -> dedicated ? NoClipNeoConfig.SERVER.allowInSurvival.get() : NoClipNeoConfig.COMMON.allowInSurvival.get();
        };
        // The enum name is shown with only its first letter capitalised, so SURVIVAL becomes
        // "Survival".
        return allowed ? null : "NoClip is not allowed in " + gm.name().charAt(0) + gm.name().substring(1).toLowerCase(Locale.ROOT) + " mode.";
    }

    private static String whyOnCooldown(ServerPlayer sp) {
        // Cooldowns exist only on dedicated servers.
        if (!isDedicated(sp)) return null;
        int cooldown = NoClipNeoConfig.SERVER.toggleCooldownTicks.get();
        long last = NoClipState.getLastToggleTick(sp);
        // A non-positive cooldown, or -1 before the first accepted toggle, means there is no wait.
        if (cooldown <= 0 || last < 0) return null;
        // Example: cooldown 20, last toggle at tick 100, now tick 110 gives 10 left and a refusal;
        // at tick 120 it gives 0 and the toggle is allowed.
        long left = last + cooldown - sp.server.getTickCount();
        return left > 0 ? "NoClip toggle on cooldown (" + left + " ticks)." : null;
    }

    private static boolean isListed(ServerPlayer sp, List<? extends String> entries) {
        String name = sp.getName().getString();
        String uuid = sp.getStringUUID();
        for (String e : entries) {
            // The name must match exactly, including case. The UUID is compared ignoring case
            // against the dashed string form.
            if (e.equals(name) || e.equalsIgnoreCase(uuid)) return true;
        }
        return false;
    }
}
