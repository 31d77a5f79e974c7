/*
 * Runs the client side of a NoClip flight mode on the game event bus. A pre-tick handler turns off
 * the local player's physics while NoClip is reported on. The post-tick handler keeps flight, fly
 * speeds, smart culling and the per-mode FOV in line with the client config, then drains every key
 * mapping's queued clicks. Values the server needs go out as request payloads, and the static
 * last-sent fields stop unchanged values from being resent until the player disappears and the
 * fields are cleared. Other handlers draw the NoClip icon and a short HUD message, hide or replace
 * the block outline, block or redirect interactions, raise break speed and neutralize the FOV
 * modifier.
 */
package com.ralremex.noclipneo.client;

import com.ralremex.noclipneo.NoClipNeo;
import com.ralremex.noclipneo.NoClipNeoClientSync;
import com.ralremex.noclipneo.NoClipNeoConfig;
import com.ralremex.noclipneo.TimeControlState;
import com.ralremex.noclipneo.network.PlaceAirBlockRequestPayload;
import com.ralremex.noclipneo.network.SetFlySpeedRequestPayload;
import com.ralremex.noclipneo.network.SetInstantBreakRequestPayload;
import com.ralremex.noclipneo.network.SetNoClipInteractRequestPayload;
import com.ralremex.noclipneo.network.ToggleNoClipRequestPayload;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Subscribed on the game bus for the client distribution only, so none of these handlers are
 * registered on a dedicated server; every member is static and the private constructor prevents
 * instances.
 */
@EventBusSubscriber(modid = NoClipNeo.MODID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class NoClipNeoClientEvents {
    /**
     * Drawn as a 16x16 image in onRenderGui; the texture size passed there is also 16x16, so the
     * whole file is shown unscaled.
     */
    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(NoClipNeo.MODID, "textures/gui/noclip_icon.png");

    /**
     * Wall-clock deadline in milliseconds for the HUD message in speedToastText; the message shows
     * while the current time is below it, and 0 means nothing is pending.
     */
    private static long speedToastUntilMs = 0;
    /**
     * Last fly speed written to the local abilities by applyConfiguredFlySpeedIfNeeded; null
     * forces the next tick to write it again.
     */
    private static Float lastAppliedPlayerFlySpeed = null;
    /**
     * Last NoClip and creative fly speeds sent to the server, kept apart so that moving between
     * the two modes sends each value once rather than on every tick.
     */
    private static Float lastSentNoClipFlySpeed = null;
    private static Float lastSentCreativeFlySpeed = null;
    /**
     * Last instant-break flag sent; null means nothing has been sent for the current world, so the
     * next connected tick sends it.
     */
    private static Boolean lastSentInstantBreak = null;

    private NoClipNeoClientEvents() {}

    /**
     * Runs before the tick, so the player's movement in that tick already has noPhysics set. It is
     * set again on every tick because this handler only ever sets it to true and never clears it;
     * when NoClip is off, the flag is left to the rest of the game.
     */
    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        if (NoClipNeoClientSync.isNoClipEnabled()) {
            mc.player.noPhysics = true;
        }
    }

    /**
     * The order inside is: reset everything when there is no player, bring config-driven state
     * (speeds, instant break, culling, FOV) up to date, drain key clicks, and apply snappy
     * horizontal motion last, so that it uses the inertia settings after any toggle made this
     * tick.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // No player means the main menu or a disconnect. Clearing the caches forces the next world
        // to resend fly speeds and the instant-break flag, the user's smart-cull value is put
        // back, and time speed-up is switched off.
        if (mc.player == null) {
            NoClipNeoClientSync.reset();
            restoreVanillaSmartCull(mc);
            timeSpeedToggleActive = false;
            timeSpeedHoldPrevDown = false;
            TimeControlState.setSpeedActive(false);
            lastAppliedPlayerFlySpeed = null;
            lastSentNoClipFlySpeed = null;
            lastSentCreativeFlySpeed = null;
            lastSentInstantBreak = null;
            return;
        }

        // Read once per tick. A toggle request sent further down does not change it, because the
        // client only asks the server and the reported state is updated elsewhere.
        boolean inNoClip = NoClipNeoClientSync.isNoClipEnabled();

        // In NoClip mode, keep flight allowed and active.
        if (inNoClip && mc.player != null) {
            mc.player.getAbilities().mayfly = true;
            mc.player.getAbilities().flying = true;
        }

        // Creative Flight Detection (Creative mode + flying)
        boolean inCreativeFlight = !inNoClip && mc.player.isCreative() && mc.player.getAbilities().flying;

        // Linked speeds are enforced before fly speeds are applied, so vertical speeds already
        // match the horizontal values read later in the tick.
        enforceLinkedSpeedsIfNeeded();
        applyConfiguredFlySpeedIfNeeded(mc, inNoClip);
        syncInstantBreakIfNeeded(mc);
        syncSmartCull(mc, inNoClip);
        // ensureFovDefaults must run before applyModeFov: while baseGameFov is still -1, a mode
        // without an override would otherwise write -1 into the FOV option.
        ensureFovDefaults(mc);
        applyModeFov(mc, inNoClip, inCreativeFlight);

        // Key handling
        while (NoClipNeoKeyMappings.TOGGLE_NOCLIP.consumeClick()) {
            // Each queued press sends one request, so two presses in one tick send two requests
            // and the server sees the toggle twice.
            PacketDistributor.sendToServer(new ToggleNoClipRequestPayload());
        }

        while (NoClipNeoKeyMappings.TOGGLE_INTERACT.consumeClick()) {
            // The local setting flips and is saved even without a connection; the server is told
            // only when a connection exists.
            boolean next = !NoClipNeoConfig.CLIENT.interactInNoClip.get();
            NoClipNeoConfig.CLIENT.interactInNoClip.set(next);
            NoClipNeoConfig.saveClient();

            // If connected, also sync the setting to the server.
            if (mc.getConnection() != null) {
                PacketDistributor.sendToServer(new SetNoClipInteractRequestPayload(next));
            }

            showActionBarMessage(mc, "Interact in NoClip: " + (next ? "ON" : "OFF"));
        }

        while (NoClipNeoKeyMappings.SPEED_UP.consumeClick()) {
            // Each press moves the active mode's speed by one step; for example, with a step of
            // 0.05 and a current speed of 0.10, one press gives 0.15 and two presses in the same
            // tick give 0.20.
            adjustSpeed(mc, NoClipNeoConfig.CLIENT.speedStep.get());
        }
        while (NoClipNeoKeyMappings.SPEED_DOWN.consumeClick()) {
            adjustSpeed(mc, -NoClipNeoConfig.CLIENT.speedStep.get());
        }

        while (NoClipNeoKeyMappings.OPEN_CONFIG.consumeClick()) {
            // Open config screen (in-game).
            mc.setScreen(new NoClipNeoConfigScreen(mc.screen,
                    ModList.get().getModContainerById(NoClipNeo.MODID).orElseThrow()));
        }

        // Copied on every tick in singleplayer, so config edits reach TimeControlState within one
        // tick; on a remote server these values are not copied.
        if (mc.hasSingleplayerServer()) {
            TimeControlState.setSpeedMultiplier(NoClipNeoConfig.CLIENT.timeSpeedMultiplier.get());
            TimeControlState.setSpeedHoldMode(NoClipNeoConfig.CLIENT.timeSpeedHoldMode.get());
            TimeControlState.setNightDayEnabled(NoClipNeoConfig.CLIENT.nightDayEnabled.get());
            TimeControlState.setNightDaySkipSeconds(NoClipNeoConfig.CLIENT.nightDaySkipSeconds.get());
            TimeControlState.setPresetTransitionSeconds(NoClipNeoConfig.CLIENT.timePresetTransitionSeconds.get());
        }
        // Clicks are always consumed, so presses made on a remote server do not pile up;
        // applySingleplayerTimeSet ignores them when there is no integrated server.
        while (NoClipNeoKeyMappings.TIME_DAWN.consumeClick()) {
            applySingleplayerTimeSet(mc, TimeControlState.TargetTime.DAWN);
        }
        while (NoClipNeoKeyMappings.TIME_NOON.consumeClick()) {
            applySingleplayerTimeSet(mc, TimeControlState.TargetTime.NOON);
        }
        while (NoClipNeoKeyMappings.TIME_DUSK.consumeClick()) {
            applySingleplayerTimeSet(mc, TimeControlState.TargetTime.DUSK);
        }
        while (NoClipNeoKeyMappings.TIME_NIGHT.consumeClick()) {
            applySingleplayerTimeSet(mc, TimeControlState.TargetTime.NIGHT);
        }
        while (NoClipNeoKeyMappings.TIME_PAUSE.consumeClick()) {
            if (mc.hasSingleplayerServer()) {
                // The pause toggle only applies with an integrated server; presses on a remote
                // server are consumed and dropped.
                TimeControlState.setPaused(!TimeControlState.isPaused());
            }
        }
        // Each slot press loads that profile; an empty slot only shows an action-bar notice.
        while (NoClipNeoKeyMappings.PROFILE_1.consumeClick()) {
            applyProfileHotkey(mc, 1);
        }
        while (NoClipNeoKeyMappings.PROFILE_2.consumeClick()) {
            applyProfileHotkey(mc, 2);
        }
        while (NoClipNeoKeyMappings.PROFILE_3.consumeClick()) {
            applyProfileHotkey(mc, 3);
        }
        while (NoClipNeoKeyMappings.PROFILE_4.consumeClick()) {
            applyProfileHotkey(mc, 4);
        }
        if (mc.hasSingleplayerServer()) {
            boolean holdMode = NoClipNeoConfig.CLIENT.timeSpeedHoldMode.get();
            // In hold mode, setSpeedActive is called only on a change of the key state, once on
            // press and once on release, not on every tick. The toggle flag is cleared so that a
            // later switch to toggle mode starts from off.
            if (holdMode) {
                boolean down = NoClipNeoKeyMappings.TIME_SPEED_ACTIVATE.isDown();
                if (down != timeSpeedHoldPrevDown) {
                    timeSpeedHoldPrevDown = down;
                    TimeControlState.setSpeedActive(down);
                }
                timeSpeedToggleActive = false;
            } else {
                while (NoClipNeoKeyMappings.TIME_SPEED_ACTIVATE.consumeClick()) {
                    timeSpeedToggleActive = !timeSpeedToggleActive;
                    TimeControlState.setSpeedActive(timeSpeedToggleActive);
                }
            }
        } else {
            // Without an integrated server, time speed-up is forced off on every tick, whatever
            // keys are pressed.
            timeSpeedToggleActive = false;
            timeSpeedHoldPrevDown = false;
            TimeControlState.setSpeedActive(false);
        }

        // The NoClip setting is chosen first, then the creative one, and every other case falls
        // back to the NoClip setting. The stored flag means "no inertia", so the message shows it
        // inverted: storing true displays "OFF".
        while (NoClipNeoKeyMappings.TOGGLE_INERTIA.consumeClick()) {
            // NoClip mode: toggle the NoClip inertia setting
            if (inNoClip) {
                boolean newNoInertia = !NoClipNeoConfig.CLIENT.noclipNoInertia.getAsBoolean();
                NoClipNeoConfig.CLIENT.noclipNoInertia.set(newNoInertia);
                NoClipNeoConfig.saveClient();
                
                // Show toast with current state
                showToast("NoClip Inertia: " + (newNoInertia ? "OFF" : "ON"));
                continue;
            }
            
            // Creative mode
            if (mc.player.isCreative()) {
                boolean newNoInertia = !NoClipNeoConfig.CLIENT.creativeNoInertia.getAsBoolean();
                NoClipNeoConfig.CLIENT.creativeNoInertia.set(newNoInertia);
                NoClipNeoConfig.saveClient();
                
                // Show toast with current state
                showToast("Creative Inertia: " + (newNoInertia ? "OFF" : "ON"));
                continue;
            }

            // Default fallback to the NoClip setting
            boolean newNoInertia = !NoClipNeoConfig.CLIENT.noclipNoInertia.getAsBoolean();
            NoClipNeoConfig.CLIENT.noclipNoInertia.set(newNoInertia);
            NoClipNeoConfig.saveClient();
            
            // Show toast with current state
            showToast("NoClip Inertia: " + (newNoInertia ? "OFF" : "ON"));
        }

        // Toggle place air block for the current mode
        if (NoClipNeoKeyMappings.TOGGLE_AIR_PLACE != null) {
            while (NoClipNeoKeyMappings.TOGGLE_AIR_PLACE.consumeClick()) {
                if (inNoClip) {
                    boolean next = !NoClipNeoConfig.CLIENT.placeAirBlockNoClip.getAsBoolean();
                    NoClipNeoConfig.CLIENT.placeAirBlockNoClip.set(next);
                    NoClipNeoConfig.saveClient();
                    showToast("Place in Air " + (next ? "ON" : "OFF") + " (NoClip)");
                } else if (mc.player.isCreative()) {
                    boolean next = !NoClipNeoConfig.CLIENT.placeAirBlockCreative.getAsBoolean();
                    NoClipNeoConfig.CLIENT.placeAirBlockCreative.set(next);
                    NoClipNeoConfig.saveClient();
                    showToast("Place in Air " + (next ? "ON" : "OFF") + " (Creative)");
                } else {
                    // Survival: use NoClip setting
                    boolean next = !NoClipNeoConfig.CLIENT.placeAirBlockNoClip.getAsBoolean();
                    NoClipNeoConfig.CLIENT.placeAirBlockNoClip.set(next);
                    NoClipNeoConfig.saveClient();
                    showToast("Place in Air " + (next ? "ON" : "OFF") + " (NoClip)");
                }
            }
        }

        // There are three separate highlight flags, one per mode, picked by the same rule that
        // onRenderBlockHighlight uses to read them.
        if (NoClipNeoKeyMappings.TOGGLE_BLOCK_HIGHLIGHT != null) {
            while (NoClipNeoKeyMappings.TOGGLE_BLOCK_HIGHLIGHT.consumeClick()) {
                if (inNoClip) {
                    boolean next = !NoClipNeoConfig.CLIENT.blockHighlightNoClip.getAsBoolean();
                    NoClipNeoConfig.CLIENT.blockHighlightNoClip.set(next);
                    NoClipNeoConfig.saveClient();
                    showToast("Block Highlight " + (next ? "ON" : "OFF") + " (NoClip)");
                } else if (mc.player.isCreative()) {
                    boolean next = !NoClipNeoConfig.CLIENT.blockHighlightCreative.getAsBoolean();
                    NoClipNeoConfig.CLIENT.blockHighlightCreative.set(next);
                    NoClipNeoConfig.saveClient();
                    showToast("Block Highlight " + (next ? "ON" : "OFF") + " (Creative)");
                } else {
                    boolean next = !NoClipNeoConfig.CLIENT.blockHighlightSurvival.getAsBoolean();
                    NoClipNeoConfig.CLIENT.blockHighlightSurvival.set(next);
                    NoClipNeoConfig.saveClient();
                    showToast("Block Highlight " + (next ? "ON" : "OFF") + " (Survival)");
                }
            }
        }

        if (NoClipNeoKeyMappings.TOGGLE_GLOW_HIGHLIGHT != null) {
            while (NoClipNeoKeyMappings.TOGGLE_GLOW_HIGHLIGHT.consumeClick()) {
                // A session-only flag that is never saved; the glow also needs
                // glowBlockHighlightEnabled in the config, as checked in onRenderBlockHighlight.
                glowBlockHighlightActive = !glowBlockHighlightActive;
                showToast("Glow Block Highlight: " + (glowBlockHighlightActive ? "ON" : "OFF"));
            }
        }

        // Apply Snappy Controls if Inertia/NoInertia option requested to be disabled
        // We apply this for both NoClip and Creative flight if flying is active and inertia is disabled in config
        if ((inNoClip || inCreativeFlight) && mc.player.getAbilities().flying) {
             boolean noInertiaActive = inNoClip 
                 ? NoClipNeoConfig.CLIENT.noclipNoInertia.getAsBoolean()
                 : NoClipNeoConfig.CLIENT.creativeNoInertia.getAsBoolean();

            if (noInertiaActive) {
                applySnappyHorizontalMotion(mc, inNoClip);
            }
        }
    }

    /**
     * Runtime switch for the glowing outline; it starts off every session.
     */
    private static boolean glowBlockHighlightActive = false;
    /**
     * Time speed-up state for toggle mode, and the key state from the previous tick used to detect
     * edges in hold mode.
     */
    private static boolean timeSpeedToggleActive = false;
    private static boolean timeSpeedHoldPrevDown = false;

    // Fly speed is an internal 0..numeric scale; map it to a "direct cursor-like" speed.
    private static double toDirectHorizontalSpeed(Double configuredFlyingSpeed) {
        // Reuse existing config scale, but amplify it.
        double speed = configuredFlyingSpeed == null ? 0.05 : configuredFlyingSpeed;
        // 0.05 default -> ~0.50 movement, 0.2 -> ~2.0 (clamped).
        return clamp(speed * 10.0, 0.01, 80.0);
    }

    /**
     * Replaces horizontal velocity with input-driven velocity, so releasing the keys stops the
     * player at once instead of gliding, while vertical velocity is kept.
     */
    private static void applySnappyHorizontalMotion(Minecraft mc, boolean noclipMode) {
        if (mc.player == null) return;

        // Movement input axes
        float strafe = mc.player.xxa; // left/right
        float forward = mc.player.zza; // forward/back

        // Uses the fly speed of the active mode; the vertical-speed settings are not involved
        // here.
        double speed = toDirectHorizontalSpeed(noclipMode
                ? NoClipNeoConfig.CLIENT.noclipFlySpeed.get()
                : NoClipNeoConfig.CLIENT.creativeFlySpeed.get());

        // Sprint = faster
        if (mc.player.isSprinting()) {
            // Doubling happens after the clamp, so sprinting can reach 160.
            speed *= 2.0;
        }

        // At yaw 0, sin is 0 and cos is 1: forward input 1 moves along +Z and strafe input 1 along
        // +X. At yaw 90, forward maps to -X.
        float yawDeg = mc.player.getYRot();
        double yaw = Math.toRadians(yawDeg);
        double sin = Math.sin(yaw);
        double cos = Math.cos(yaw);

        // Forward direction (Minecraft forward at yaw is (-sin, 0, cos))
        double fx = -sin;
        double fz = cos;

        // Right direction (strafe) is perpendicular: (cos, 0, sin)
        double rx = cos;
        double rz = sin;

        double mx = fx * forward + rx * strafe;
        double mz = fz * forward + rz * strafe;

        // Forward 1 plus strafe 1 gives a length of about 1.414, which is scaled back to 1, so
        // diagonals are no faster. Input shorter than 1 (for example 0.3) is not stretched, so
        // slow input stays slow.
        double len = Math.sqrt(mx * mx + mz * mz);
        // The threshold avoids dividing by a near-zero length and treats tiny input as none, which
        // zeroes horizontal motion.
        if (len > 1.0e-6) {
            // Normalize so diagonal isn't faster
            if (len > 1.0) { mx /= len; mz /= len; }
            mx *= speed;
            mz *= speed;
        } else {
            mx = 0.0;
            mz = 0.0;
        }

        Vec3 dm = mc.player.getDeltaMovement();
        mc.player.setDeltaMovement(mx, dm.y, mz);
    }

    /**
     * Changes only the active mode's speed: NoClip first, then creative. In survival without
     * NoClip the press does nothing. The result is clamped to 0.01..MAX_SPEED, so 0.03 minus a
     * 0.05 step gives 0.01, not a negative speed.
     */
    private static void adjustSpeed(Minecraft mc, double delta) {
        if (mc.player == null) return;

        if (NoClipNeoClientSync.isNoClipEnabled()) {
            double v = clamp(NoClipNeoConfig.CLIENT.noclipFlySpeed.get() + delta, 0.01, NoClipNeoConfig.MAX_SPEED);
            NoClipNeoConfig.CLIENT.noclipFlySpeed.set(v);
            NoClipNeoConfig.saveClient();

            // In linked mode the vertical speed follows at once; enforceLinkedSpeedsIfNeeded would
            // otherwise make the same change on the next tick.
            if (NoClipNeoConfig.CLIENT.linkedSpeedMode.get()) {
                NoClipNeoConfig.CLIENT.noclipVerticalSpeed.set(v);
                NoClipNeoConfig.saveClient();
            }

            // Set locally
            mc.player.getAbilities().setFlyingSpeed((float) v);

            // Keep the server in sync
            PacketDistributor.sendToServer(new SetFlySpeedRequestPayload(true, (float) v));

            showSpeedToast(true, v);
        } else if (mc.player.isCreative()) {
            double v = clamp(NoClipNeoConfig.CLIENT.creativeFlySpeed.get() + delta, 0.01, NoClipNeoConfig.MAX_SPEED);
            NoClipNeoConfig.CLIENT.creativeFlySpeed.set(v);
            NoClipNeoConfig.saveClient();

            if (NoClipNeoConfig.CLIENT.linkedSpeedMode.get()) {
                NoClipNeoConfig.CLIENT.creativeVerticalSpeed.set(v);
                NoClipNeoConfig.saveClient();
            }

            mc.player.getAbilities().setFlyingSpeed((float) v);
            PacketDistributor.sendToServer(new SetFlySpeedRequestPayload(false, (float) v));

            showSpeedToast(false, v);
        }
    }

    /**
     * In linked mode, each vertical speed is overwritten with its horizontal fly speed when they
     * differ by more than 1e-6, and the config is saved only if something changed, so an unchanged
     * tick writes nothing.
     */
    private static void enforceLinkedSpeedsIfNeeded() {
        if (!NoClipNeoConfig.CLIENT.linkedSpeedMode.get()) return;

        boolean changed = false;
        double nFly = NoClipNeoConfig.CLIENT.noclipFlySpeed.get();
        double cFly = NoClipNeoConfig.CLIENT.creativeFlySpeed.get();

        if (Math.abs(NoClipNeoConfig.CLIENT.noclipVerticalSpeed.get() - nFly) > 1.0e-6) {
            NoClipNeoConfig.CLIENT.noclipVerticalSpeed.set(nFly);
            changed = true;
        }
        if (Math.abs(NoClipNeoConfig.CLIENT.creativeVerticalSpeed.get() - cFly) > 1.0e-6) {
            NoClipNeoConfig.CLIENT.creativeVerticalSpeed.set(cFly);
            changed = true;
        }
        if (changed) NoClipNeoConfig.saveClient();
    }

    /**
     * Writes the active mode's configured speed into the local abilities and sends it to the
     * server, each only when it differs from the cached value.
     */
    private static void applyConfiguredFlySpeedIfNeeded(Minecraft mc, boolean inNoClip) {
        if (mc.player == null) return;

        float desired = inNoClip
                ? NoClipNeoConfig.CLIENT.noclipFlySpeed.get().floatValue()
                : NoClipNeoConfig.CLIENT.creativeFlySpeed.get().floatValue();

        // Only adjust if we're actually in a flying mode context (NoClip or Creative).
        if (!inNoClip && !mc.player.isCreative()) return;

        // Compared with a float tolerance because the config holds a double while the abilities
        // hold a float; a difference of 1e-6 or less counts as unchanged.
        if (lastAppliedPlayerFlySpeed == null || Math.abs(lastAppliedPlayerFlySpeed - desired) > 1.0e-6f) {
            mc.player.getAbilities().setFlyingSpeed(desired);
            lastAppliedPlayerFlySpeed = desired;
        }

        // Send client-configured flight speeds to server.
        if (inNoClip) {
            if (lastSentNoClipFlySpeed == null || Math.abs(lastSentNoClipFlySpeed - desired) > 1.0e-6f) {
                PacketDistributor.sendToServer(new SetFlySpeedRequestPayload(true, desired));
                lastSentNoClipFlySpeed = desired;
            }
        } else {
            if (lastSentCreativeFlySpeed == null || Math.abs(lastSentCreativeFlySpeed - desired) > 1.0e-6f) {
                PacketDistributor.sendToServer(new SetFlySpeedRequestPayload(false, desired));
                lastSentCreativeFlySpeed = desired;
            }
        }
    }

    /**
     * Sends the instant-break preference whenever it differs from the last value sent. Because the
     * cache is cleared when the player is gone, each new world gets it once.
     */
    private static void syncInstantBreakIfNeeded(Minecraft mc) {
        // Only when connected (SP counts as connected to local server).
        if (mc.getConnection() == null) return;

        boolean desired = NoClipNeoConfig.CLIENT.instantBreakSurvivalNoClip.get();
        // The null test comes first, so the Boolean is only unboxed once it holds a value.
        if (lastSentInstantBreak == null || lastSentInstantBreak != desired) {
            PacketDistributor.sendToServer(new SetInstantBreakRequestPayload(desired));
            lastSentInstantBreak = desired;
        }
    }

    /**
     * Shares one text slot with showSpeedToast, so the latest message replaces an earlier one and
     * restarts the 2500 ms timer. When HUD text is off, nothing is stored, so the message never
     * appears later.
     */
    private static void showToast(String text) {
        if (!NoClipNeoConfig.CLIENT.showHudText.get()) return;
        speedToastText = text;
        speedToastUntilMs = System.currentTimeMillis() + 2500;
    }

    private static String speedToastText = null;

    /**
     * Shows a message in the action bar (the true flag selects the overlay line instead of chat),
     * separate from the HUD text drawn in onRenderGui.
     */
    private static void showActionBarMessage(Minecraft mc, String text) {
        if (mc == null || mc.player == null) return;
        if (!NoClipNeoConfig.CLIENT.showHudText.get()) return;

        // Use the overlay (action bar) message for toast-like feedback
        mc.player.displayClientMessage(Component.literal(text), true);
    }

    /**
     * For lo <= hi the result lies in lo..hi: clamp(0.2, 0.01, 0.1) returns 0.1 and clamp(-1,
     * 0.01, 0.1) returns 0.01.
     */
    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static void showSpeedToast(boolean noclipMode, double v) {
        if (!NoClipNeoConfig.CLIENT.showHudText.get()) return;
        // The value is shown with two decimals, so a speed of 0.1 reads "NoClip Speed: 0.10".
        speedToastText = String.format(noclipMode ? "NoClip Speed: %.2f" : "Creative Speed: %.2f", v);
        speedToastUntilMs = System.currentTimeMillis() + 2500;
    }

    /**
     * The time-state frame tick runs before the player check, so it also advances in menus; the
     * extra render ticks and all HUD drawing happen only with a player.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Advance client time state, then run any pending extra render ticks.
        TimeControlState.clientFrameTick();

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // The pending count is taken from TimeControlState and replayed as that many extra
        // level-renderer ticks in this frame.
        int extra = TimeControlState.consumeClientExtraRenderTicks();
        if (extra > 0 && mc.levelRenderer != null) {
            for (int i = 0; i < extra; i++) {
                mc.levelRenderer.tick();
            }
        }

        GuiGraphics gg = event.getGuiGraphics();
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();

        if (NoClipNeoConfig.CLIENT.showNoclipIcon.getAsBoolean() && NoClipNeoClientSync.isNoClipEnabled()) {
            int x = 6;
            int y = 6;
            // Corner 1 is top-right, 2 bottom-left, 3 bottom-right, and any other value keeps the
            // top-left default. The offset 22 is the 16-pixel icon plus a 6-pixel margin: at a
            // scaled width of 480, x is 458.
            switch (NoClipNeoConfig.CLIENT.iconCorner.get()) {
                case 1 -> { x = w - 22; y = 6; }
                case 2 -> { x = 6; y = h - 22; }
                case 3 -> { x = w - 22; y = h - 22; }
            }
            gg.blit(RenderType::guiTextured, ICON, x, y, 0f, 0f, 16, 16, 16, 16);
        }

        // The icon is drawn above this return, so turning HUD text off hides only the messages.
        if (!NoClipNeoConfig.CLIENT.showHudText.get()) return;

        String presetToast = TimeControlState.getClientTimeToastText();
        int presetToastTicks = TimeControlState.getClientTimeToastTicks();
        String hudText = null;
        // A time-preset message wins over a speed or toggle message. The chosen text is drawn
        // white with a shadow, 60 scaled pixels above the bottom edge.
        if (presetToast != null && presetToastTicks > 0) {
            hudText = presetToast;
        } else if (speedToastText != null && System.currentTimeMillis() < speedToastUntilMs) {
            hudText = speedToastText;
        }
        if (hudText != null && !hudText.isEmpty()) {
            gg.drawString(mc.font, hudText, 6, h - 60, 0xFFFFFF, true);
        }
    }

    /**
     * Enabling plays a bell at volume 0.85 and pitch 1.6, disabling plays a button click at 0.6
     * and 1.0; both are played only on this client at the player's position, with no distance
     * delay.
     */
    private static void playToggleSound(Minecraft mc, boolean enabled) {
        if (mc.player == null || mc.level == null) return;
        if (!NoClipNeoConfig.CLIENT.enableSounds.getAsBoolean()) return;
        SoundEvent sound = enabled ? SoundEvents.NOTE_BLOCK_BELL.value() : SoundEvents.UI_BUTTON_CLICK.value();
        float volume = enabled ? 0.85f : 0.6f;
        float pitch = enabled ? 1.6f : 1.0f;
        // Play as a local sound at the player's position.
        mc.level.playLocalSound(mc.player.getX(), mc.player.getY(), mc.player.getZ(), sound, SoundSource.PLAYERS, volume, pitch, false);
    }

    /**
     * The user's own smart-cull value, so it can be put back; null until the first tick with a
     * player.
     */
    private static Boolean cachedVanillaSmartCull = null;
    /**
     * True while this class is holding smartCull off, so the restore happens once, when forcing
     * ends.
     */
    private static boolean smartCullForcedOff = false;

    /**
     * Example: the user has smart culling on. Entering NoClip with the smartCulling config off
     * writes false and keeps true in the cache; on the first tick outside NoClip, true is written
     * back, the flag is cleared, and the cache then follows the live option.
     */
    private static void syncSmartCull(Minecraft mc, boolean inNoClip) {
        // Cache vanilla option value once so we can restore it.
        if (cachedVanillaSmartCull == null) {
            cachedVanillaSmartCull = mc.smartCull;
        }

        if (inNoClip && !NoClipNeoConfig.CLIENT.smartCulling.get()) {
            // Disable smart culling while in noclip.
            if (mc.smartCull) {
                cachedVanillaSmartCull = true; // restore later
            }
            mc.smartCull = false;
            smartCullForcedOff = true;
        } else if (cachedVanillaSmartCull != null) {
            // Restore vanilla/user preference once, when forcing off ends.
            if (smartCullForcedOff) mc.smartCull = cachedVanillaSmartCull;
            smartCullForcedOff = false;
            // Keep cache fresh in case user changed option elsewhere.
            cachedVanillaSmartCull = mc.smartCull;
        }
    }

    /**
     * Called when there is no player; it writes the cached value even if culling was never forced
     * off, which keeps the live option unchanged in that case.
     */
    private static void restoreVanillaSmartCull(Minecraft mc) {
        if (cachedVanillaSmartCull != null) {
            mc.smartCull = cachedVanillaSmartCull;
        }
    }

    /**
     * Public entry point for code outside this class; it fetches the client instance and
     * delegates.
     */
    public static void playToggleSound(boolean enabled) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        playToggleSound(mc, enabled);
    }

    /**
     * Sets vertical velocity straight from the jump and sneak keys: with v at 0.1, jump alone
     * gives 0.1, sneak alone gives -0.1, and both give 0. With neither key held, the method
     * returns and keeps the current vertical motion.
     */
    private static void applyVerticalMotion(Minecraft mc) {
        if (mc.player == null) return;

        // Only meaningful while flying (noclip keeps you flying anyway)
        if (!mc.player.getAbilities().flying) return;

        boolean up = mc.options.keyJump.isDown();
        boolean dn = mc.options.keyShift.isDown();
        if (!up && !dn) return;

        boolean noclip = NoClipNeoClientSync.isNoClipEnabled();
        double v = noclip
                ? NoClipNeoConfig.CLIENT.noclipVerticalSpeed.get()
                : NoClipNeoConfig.CLIENT.creativeVerticalSpeed.get();

        Vec3 dm = mc.player.getDeltaMovement();
        double y = 0.0;
        if (up) y += v;
        if (dn) y -= v;

        // Overwrite Y for deterministic up/down
        mc.player.setDeltaMovement(dm.x, y, dm.z);
    }

    @SubscribeEvent
    public static void onInteractionKeyMappingTriggered(
            InputEvent.InteractionKeyMappingTriggered event) {

        // Fires when an attack, use or pick key mapping is triggered, before the normal action
        // runs; cancelling here stops that action.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        boolean inNoClip = NoClipNeoClientSync.isNoClipEnabled();
        boolean inCreativeFlight =
                !inNoClip && mc.player.isCreative() && mc.player.getAbilities().flying;

        // Keep FOV responsive even if config values change outside the settings screen.
        ensureFovDefaults(mc);
        applyModeFov(mc, inNoClip, inCreativeFlight);

        // --- Place air block (NoClip OR Creative Flight)
        if (event.isUseItem() && (inNoClip || inCreativeFlight)) {
            boolean enabled = inNoClip
                    ? NoClipNeoConfig.CLIENT.placeAirBlockNoClip.getAsBoolean()
                    : NoClipNeoConfig.CLIENT.placeAirBlockCreative.getAsBoolean();

            // When interacting in NoClip is disabled, do NOT allow "place in air" to trigger.
            // (Otherwise: place still works while everything else is blocked.)
            if (enabled && (!inNoClip || NoClipNeoConfig.CLIENT.interactInNoClip.getAsBoolean())) {
                if (mc.hitResult != null
                        && mc.hitResult.getType() == HitResult.Type.MISS
                        && mc.player.getXRot() >= 75.0f) {
                    // Standing at y 64.0, the probe 63.999 lies in block 63 and below() gives 62;
                    // standing at y 64.5, it lies in block 64 and gives 63.
                    BlockPos belowFeet = BlockPos.containing(
                            mc.player.getX(),
                            mc.player.getY() - 0.001,
                            mc.player.getZ()
                    ).below();
                    PacketDistributor.sendToServer(new PlaceAirBlockRequestPayload(
                            belowFeet,
                            event.getHand() == InteractionHand.OFF_HAND
                    ));
                    // Cancelling stops the normal use action, and the swing keeps visible feedback
                    // for the placement request.
                    event.setCanceled(true);
                    event.setSwingHand(true);
                    return;
                }
            }
        }

        // --- Block interaction while NoClip is active (except place-in-air)
        if (!inNoClip) return;
        if (NoClipNeoConfig.CLIENT.interactInNoClip.get()) return;
        if (event.isAttack() || event.isUseItem()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /**
     * Applies only to the local player while NoClip is on, the instant-break option is set, and
     * the player is neither creative nor spectator; the very large speed makes a block break on
     * the first hit.
     */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }

        if (event.getEntity() != mc.player) {
            return;
        }

        if (!NoClipNeoClientSync.isNoClipEnabled()) {
            return;
        }

        // User preference
        if (!NoClipNeoConfig.CLIENT.instantBreakSurvivalNoClip.get()) {
            return;
        }

        // Only boost outside Creative and Spectator
        if (mc.player.isCreative() || mc.player.isSpectator()) {
            return;
        }

        event.setNewSpeed(2000.0F);
    }

    /**
     * The per-mode flag decides whether any outline is drawn; cancelling removes the vanilla box.
     * The glow replaces the vanilla box only when both the config option and the session toggle
     * are on.
     */
    @SubscribeEvent
    public static void onRenderBlockHighlight(RenderHighlightEvent.Block event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        boolean inNoClip = NoClipNeoClientSync.isNoClipEnabled();
        boolean creative = mc.player.isCreative();

        boolean enabled;
        if (inNoClip) {
            enabled = NoClipNeoConfig.CLIENT.blockHighlightNoClip.getAsBoolean();
        } else if (creative) {
            enabled = NoClipNeoConfig.CLIENT.blockHighlightCreative.getAsBoolean();
        } else {
            enabled = NoClipNeoConfig.CLIENT.blockHighlightSurvival.getAsBoolean();
        }

        if (!enabled) {
            event.setCanceled(true);
            return;
        }

        if (!NoClipNeoConfig.CLIENT.glowBlockHighlightEnabled.get() || !glowBlockHighlightActive) {
            return;
        }

        BlockPos pos = event.getTarget().getBlockPos();
        BlockState state = mc.level.getBlockState(pos);
        // Uses the bounds of the block's outline shape. A box with zero thickness on any axis
        // falls back to a full unit cube so the glow is still visible.
        AABB box = state.getShape(mc.level, pos).bounds();
        if (box == null || box.minX == box.maxX || box.minY == box.maxY || box.minZ == box.maxZ) {
            box = new AABB(0, 0, 0, 1, 1, 1);
        }
        box = box.move(pos);

        Vec3 cam = event.getCamera().getPosition();
        // Moved to camera-relative coordinates because the pose stack in this event is positioned
        // at the camera.
        AABB renderBox = box.move(-cam.x, -cam.y, -cam.z);

        PoseStack pose = event.getPoseStack();
        VertexConsumer vc = event.getMultiBufferSource().getBuffer(RenderType.lines());

        // Cancel vanilla outline, then draw a subtle pulsating light bloom.
        event.setCanceled(true);

        // pulse runs 0..1 with a period of about 1.8 s (2π / 0.0035 ≈ 1795 ms); the modulo keeps
        // the float argument to sin small.
        float pulse = 0.5f + 0.5f * (float) Math.sin((System.currentTimeMillis() % 120000L) * 0.0035f);
        float brightness = 0.55f + pulse * 0.45f;

        // At full brightness, g and b both reach 1.0 (white); at the lowest brightness of 0.55, g
        // is about 0.98 and b about 0.87, a warm tint.
        float r = 1.0f;
        float g = 0.96f + brightness * 0.04f;
        float b = 0.72f + brightness * 0.28f;

        int layers = 28;
        double maxInflate = 0.065;
        float outerAlpha = 0.16f + pulse * 0.10f;
        float midAlpha = 0.40f + pulse * 0.20f;
        float coreAlpha = 0.86f + pulse * 0.14f;

        RenderSystem.lineWidth(3.0f);

        // Drawn from the outside in: at i = 28, t is 1, so inflate is 0.0665 and alpha is
        // outerAlpha; at i = 1, inflate is about 0.0038 and alpha is close to midAlpha. Together
        // with the core loop and the last box, 40 line boxes are drawn per frame.
        for (int i = layers; i >= 1; i--) {
            float t = i / (float) layers;
            double inflate = 0.0015 + maxInflate * t;
            float alpha = outerAlpha + (midAlpha - outerAlpha) * (1.0f - t);
            ShapeRenderer.renderLineBox(pose, vc, renderBox.inflate(inflate), r, g, b, alpha);
        }

        // Core layers grow more opaque toward the block: i = 10 gives inflate 0.0228 and alpha
        // coreAlpha - 0.18, i = 0 gives 0.0008 and coreAlpha.
        for (int i = 10; i >= 0; i--) {
            double inflate = 0.0008 + i * 0.0022;
            float alpha = coreAlpha - i * 0.018f;
            ShapeRenderer.renderLineBox(pose, vc, renderBox.inflate(inflate), 1.0f, 1.0f, 0.94f, alpha);
        }

        ShapeRenderer.renderLineBox(pose, vc, renderBox.inflate(0.0006), 1.0f, 1.0f, 0.98f, 0.96f);

        // Resets the line width to 1 so later line rendering is not drawn at 3.
        RenderSystem.lineWidth(1.0f);
    }

    /**
     * -1 means not sampled yet, -2 means the FOV option could not be read or written, which turns
     * off every later FOV write.
     */
    private static int baseGameFov = -1; // cached from options (-1 = not sampled yet, -2 = unavailable)
    /**
     * Last FOV written and the mode it was written for (0 survival, 1 NoClip, 2 creative flight);
     * -1 in both forces the next applyModeFov to write.
     */
    private static int lastAppliedFov = -1;
    private static int lastModeId = -1; // 0=survival,1=noclip,2=creative

    /**
     * A value above zero for the current mode counts as an override; zero or below means the
     * user's base FOV is used.
     */
    private static boolean hasActiveFovOverride(boolean inNoClip, boolean inCreativeFlight) {
        if (inNoClip) {
            return NoClipNeoConfig.CLIENT.fovNoClip.get() > 0;
        }
        if (inCreativeFlight) {
            return NoClipNeoConfig.CLIENT.fovCreativeFlight.get() > 0;
        }
        // Survival
        return NoClipNeoConfig.CLIENT.fovSurvival.get() > 0;
    }

    // Neutralize the FOV modifier while a per-mode FOV override is active
    @SubscribeEvent
    public static void onComputeFovModifier(ComputeFovModifierEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return;
        if (event.getPlayer() != mc.player) return;

        boolean inNoClip = NoClipNeoClientSync.isNoClipEnabled();
        boolean inCreativeFlight = !inNoClip && mc.player.isCreative() && mc.player.getAbilities().flying;

        // If any per-mode FOV override is active, force "no effect".
        if (hasActiveFovOverride(inNoClip, inCreativeFlight)) {
            event.setNewFovModifier(1.0f);
        }
    }

    /**
     * Samples the user's FOV once; any exception marks it unavailable (-2). Example with no
     * overrides: 70 is sampled and written, so lastAppliedFov is 70; if the user then moves the
     * slider to 90, it differs from 70, so 90 becomes the base and is written next.
     */
    private static void ensureFovDefaults(Minecraft mc) {
        if (mc.options == null) return;

        if (baseGameFov < 0) {
            try {
                baseGameFov = mc.options.fov().get();
            } catch (Throwable t) {
                baseGameFov = -2;
            }
        }

        // Users may change their global FOV slider after opening the world.
        // As long as no FOV overrides are configured, keep tracking the user's FOV setting, but
        // not an override this class wrote there itself (one just set back to 0).
        if (baseGameFov >= 0
                && mc.options.fov().get() != lastAppliedFov
                && NoClipNeoConfig.CLIENT.fovSurvival.get() == 0
                && NoClipNeoConfig.CLIENT.fovNoClip.get() == 0
                && NoClipNeoConfig.CLIENT.fovCreativeFlight.get() == 0) {
            try {
                baseGameFov = mc.options.fov().get();
            } catch (Throwable ignored) {
                // keep cached value
            }
        }
    }

    /**
     * Example: with a base of 70 and fovNoClip at 100, entering NoClip gives mode 1 and desired
     * 100, which is written. Leaving with fovSurvival at 0 gives mode 0 and desired 70, which is
     * written back.
     */
    private static void applyModeFov(Minecraft mc, boolean inNoClip, boolean inCreativeFlight) {
        if (mc.options == null) return;
        if (baseGameFov == -2) return;

        int modeId = inNoClip ? 1 : (inCreativeFlight ? 2 : 0);

        int desired;
        if (modeId == 1) {
            desired = NoClipNeoConfig.CLIENT.fovNoClip.get();
        } else if (modeId == 2) {
            desired = NoClipNeoConfig.CLIENT.fovCreativeFlight.get();
        } else {
            desired = NoClipNeoConfig.CLIENT.fovSurvival.get();
        }

        if (desired <= 0) {
            desired = baseGameFov;
        }

        // A change of mode alone also forces a write, even when two modes resolve to the same
        // number.
        if (desired != lastAppliedFov || modeId != lastModeId) {
            try {
                mc.options.fov().set(desired);
                lastAppliedFov = desired;
                lastModeId = modeId;
            } catch (Throwable t) {
                // If anything goes wrong, disable future writes.
                baseGameFov = -2;
            }
        }
    }

    /**
     * Loads a saved settings slot through the config screen's loader, saves both client and common
     * configs, then pushes the new values into the live player, the server and the FOV option.
     */
    private static void applyProfileHotkey(Minecraft mc, int slot) {
        boolean loaded = NoClipNeoConfigScreen.loadProfileSlot(slot);
        if (!loaded) {
            if (mc != null && mc.player != null) {
                showActionBarMessage(mc, "Profile " + slot + " is empty.");
            }
            return;
        }

        NoClipNeoConfig.saveClient();
        NoClipNeoConfig.saveCommon();

        if (mc != null && mc.player != null) {
            float noclipSpeed = NoClipNeoConfig.CLIENT.noclipFlySpeed.get().floatValue();
            float creativeSpeed = NoClipNeoConfig.CLIENT.creativeFlySpeed.get().floatValue();

            if (NoClipNeoClientSync.isNoClipEnabled()) {
                // The speed is applied locally only in a flying context: NoClip first, otherwise
                // creative or spectator; survival leaves the abilities alone.
                mc.player.getAbilities().setFlyingSpeed(noclipSpeed);
            } else if (mc.player.isCreative() || mc.player.isSpectator()) {
                mc.player.getAbilities().setFlyingSpeed(creativeSpeed);
            }

            // Both speeds and the interact setting are sent regardless of the current mode so the
            // server matches the loaded profile. The instant-break cache is updated so the tick
            // does not resend the same value.
            PacketDistributor.sendToServer(new SetFlySpeedRequestPayload(true, noclipSpeed));
            PacketDistributor.sendToServer(new SetFlySpeedRequestPayload(false, creativeSpeed));
            PacketDistributor.sendToServer(new SetInstantBreakRequestPayload(NoClipNeoConfig.CLIENT.instantBreakSurvivalNoClip.get()));
            PacketDistributor.sendToServer(new SetNoClipInteractRequestPayload(NoClipNeoConfig.CLIENT.interactInNoClip.get()));
            lastSentInstantBreak = NoClipNeoConfig.CLIENT.instantBreakSurvivalNoClip.get();

            ensureFovDefaults(mc);
            // Clearing both FOV caches forces applyModeFov to write, even if the loaded profile
            // produces the same number as before.
            lastAppliedFov = -1;
            lastModeId = -1;
            applyModeFov(mc, NoClipNeoClientSync.isNoClipEnabled(), !NoClipNeoClientSync.isNoClipEnabled() && mc.player.isCreative() && mc.player.getAbilities().flying);

            showActionBarMessage(mc, "Loaded profile " + slot);
        }
    }

    /**
     * Acts only with an integrated server, passing that server to TimeControlState for the chosen
     * preset; on a remote server the press does nothing.
     */
    private static void applySingleplayerTimeSet(Minecraft mc, TimeControlState.TargetTime target) {
        if (mc == null || target == null) return;
        if (!mc.hasSingleplayerServer()) return;
        MinecraftServer server = mc.getSingleplayerServer();
        if (server == null) return;
        TimeControlState.setTimeNow(server, target);
    }
}
