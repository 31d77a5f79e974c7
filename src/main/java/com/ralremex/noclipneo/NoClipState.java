/*
 * Keeps each player's NoClip flags, speeds and last toggle tick on the server player as NeoForge
 * data attachments, all registered through one deferred register. The static getters and setters
 * wrap getData and setData with fixed types. The register must run on the mod bus before any
 * accessor is used, because the suppliers resolve only after registration. A value never set reads
 * as its builder default, so a new player has NoClip off, interaction on, instant break off, a
 * NoClip speed of 0.12 and a creative speed of 0.10.
 */
package com.ralremex.noclipneo;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Per-player NoClip state, kept on the server player as data attachments. Defaults match the
 * client config's defaults, so a player who never sent a value flies as the client expects.
 */
public final class NoClipState {
    /**
     * A single register holds every attachment type under the mod's id, and registerToModBus
     * submits them all at once.
     */
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, NoClipNeo.MODID);

    /**
     * NoClip on or off, read by the toggle handler to pick the new state; it starts as false.
     */
    private static final Supplier<AttachmentType<Boolean>> ENABLED =
            ATTACHMENTS.register("enabled", () -> AttachmentType.builder(() -> false).build());
    private static final Supplier<AttachmentType<Boolean>> SESSION_INIT =
            ATTACHMENTS.register("session_init", () -> AttachmentType.builder(() -> false).build());
    private static final Supplier<AttachmentType<Boolean>> FORCED_SPECTATOR =
            ATTACHMENTS.register("forced_spectator", () -> AttachmentType.builder(() -> false).build());
    /**
     * Holds -1 until a game mode id is stored.
     */
    private static final Supplier<AttachmentType<Integer>> PREV_GAMEMODE_ID =
            ATTACHMENTS.register("prev_gamemode_id", () -> AttachmentType.builder(() -> -1).build());
    /**
     * The NoClip flight speed, starting at 0.12 so it matches the client's default before the
     * client sends any value.
     */
    private static final Supplier<AttachmentType<Float>> NOCLIP_FLY_SPEED =
            ATTACHMENTS.register("noclip_fly_speed", () -> AttachmentType.builder(() -> 0.12f).build());
    /**
     * The creative flight speed, starting at 0.10.
     */
    private static final Supplier<AttachmentType<Float>> CREATIVE_FLY_SPEED =
            ATTACHMENTS.register("creative_fly_speed", () -> AttachmentType.builder(() -> 0.10f).build());
    /**
     * Starts true, so interaction in NoClip is allowed until the client says otherwise.
     */
    private static final Supplier<AttachmentType<Boolean>> INTERACT_IN_NOCLIP =
            ATTACHMENTS.register("interact_in_noclip", () -> AttachmentType.builder(() -> true).build());
    private static final Supplier<AttachmentType<Boolean>> INSTANT_BREAK_IN_NOCLIP =
            ATTACHMENTS.register("instant_break_in_noclip", () -> AttachmentType.builder(() -> false).build());
    // Server tick of the last accepted toggle; -1 means none yet.
    private static final Supplier<AttachmentType<Long>> LAST_TOGGLE_TICK =
            ATTACHMENTS.register("last_toggle_tick", () -> AttachmentType.builder(() -> -1L).build());

    private NoClipState() {
    }

    /**
     * Must be called with the mod event bus during mod construction. Until then the Supplier
     * fields above cannot resolve their types.
     */
    public static void registerToModBus(IEventBus modBus) {
        ATTACHMENTS.register(modBus);
    }

    public static boolean isEnabled(ServerPlayer sp) {
        // getData attaches and returns the builder default when nothing has been set, so unboxing
        // here never sees a missing value.
        return sp.getData(ENABLED);
    }

    public static void setEnabled(ServerPlayer sp, boolean enabled) {
        sp.setData(ENABLED, enabled);
    }

    public static boolean isSessionInit(ServerPlayer sp) {
        return sp.getData(SESSION_INIT);
    }

    public static void setSessionInit(ServerPlayer sp, boolean init) {
        sp.setData(SESSION_INIT, init);
    }

    public static void setForcedSpectator(ServerPlayer sp, boolean forced) {
        sp.setData(FORCED_SPECTATOR, forced);
    }

    public static void setPrevGamemodeId(ServerPlayer sp, int id) {
        sp.setData(PREV_GAMEMODE_ID, id);
    }

    public static float getNoClipFlySpeed(ServerPlayer sp) {
        return sp.getData(NOCLIP_FLY_SPEED);
    }

    public static void setNoClipFlySpeed(ServerPlayer sp, float speed) {
        sp.setData(NOCLIP_FLY_SPEED, speed);
    }

    public static float getCreativeFlySpeed(ServerPlayer sp) {
        return sp.getData(CREATIVE_FLY_SPEED);
    }

    public static void setCreativeFlySpeed(ServerPlayer sp, float speed) {
        sp.setData(CREATIVE_FLY_SPEED, speed);
    }

    public static boolean isInteractInNoClip(ServerPlayer sp) {
        return sp.getData(INTERACT_IN_NOCLIP);
    }

    public static void setInteractInNoClip(ServerPlayer sp, boolean allowed) {
        sp.setData(INTERACT_IN_NOCLIP, allowed);
    }

    public static boolean isInstantBreakInNoClip(ServerPlayer sp) {
        return sp.getData(INSTANT_BREAK_IN_NOCLIP);
    }

    public static void setInstantBreakInNoClip(ServerPlayer sp, boolean enabled) {
        sp.setData(INSTANT_BREAK_IN_NOCLIP, enabled);
    }

    public static long getLastToggleTick(ServerPlayer sp) {
        // Returns -1 until a toggle is accepted; whyOnCooldown reads any negative value as no
        // earlier toggle.
        return sp.getData(LAST_TOGGLE_TICK);
    }

    public static void setLastToggleTick(ServerPlayer sp, long tick) {
        sp.setData(LAST_TOGGLE_TICK, tick);
    }
}
