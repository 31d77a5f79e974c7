/*
 * Controls a Minecraft world's clock with four features: pausing, speed scaling, eased transitions
 * to preset times of day, and an automatic night skip. Speed scaling includes a real-time setting.
 * On the server, applyManagedTimes is reached through serverTick (overworld only) or
 * tickIntegrated. Each call picks one branch in priority order (pause, then preset transition,
 * then speed), with the night-skip check able to start a preset first. Before a branch overrides a
 * game rule, it snapshots that rule per dimension so the rule can be restored later. On the
 * client, clientFrameTick reads the same static flags each frame to predict smoothed day and game
 * times between server syncs, then writes them into the client level and renderer. Setters raise
 * clientModeDirty so the next frame re-bases its prediction on freshly synced values.
 */
package com.ralremex.noclipneo;

import com.ralremex.noclipneo.mixin.LevelRendererAccessor;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;

public final class TimeControlState {
    private TimeControlState() {}

    /**
     * Times of day in ticks within the 24000-tick day. NONE, with -1 and an empty name, means no
     * preset. targetTick is only a fallback used when the config value cannot be read.
     */
    public enum TargetTime {
        NONE("", -1L),
        DAWN("Dawn", 1000L),
        NOON("Noon", 6000L),
        DUSK("Dusk", 12000L),
        NIGHT("Night", 18000L);

        public final String displayName;
        public final long targetTick;

        TargetTime(String displayName, long targetTick) {
            this.displayName = displayName;
            this.targetTick = targetTick;
        }
    }

    // Managed state lives on the server/integrated server.
    private static volatile boolean speedActive = false;
    /**
     * A value of 0.0 selects real-time mode (see isRealTimeSelected); any other stored value is at
     * least 0.1 after normalizeTimeSpeed. At exactly 1.0 the server speed branch is skipped and
     * vanilla time runs.
     */
    private static volatile double speedMultiplier = 1.0;
    private static volatile boolean speedHoldMode = true;
    private static volatile boolean nightDayEnabled = false;
    /**
     * Kept within 0.1 to 30 seconds by its setter; it is the duration of automatic night-skip
     * transitions.
     */
    private static volatile double nightDaySkipSeconds = 4.0;
    /**
     * Kept within 0.1 to 10 seconds; used when the config duration cannot be read.
     */
    private static volatile double presetTransitionSeconds = 1.5;
    private static volatile boolean timePaused = false;
    private static volatile boolean presetTransitionActive = false;
    /**
     * When set, the transition target is the configured night-skip end rather than presetTarget's
     * tick, and the client uses nightDaySkipSeconds as the duration.
     */
    private static volatile boolean autoNightSkipTransition = false;
    private static volatile TargetTime presetTarget = TargetTime.NONE;

    /**
     * Day-tick budget of the running preset. presetRemainingAdvance at 0 tells the next server
     * tick to compute the forward distance from the current time. The two tick counts count the
     * server ticks the transition is spread over.
     */
    private static volatile long presetTotalAdvance = 0L;
    private static volatile long presetAdvancedSoFar = 0L;
    private static volatile long presetRemainingAdvance = 0L;
    private static volatile int presetTotalTicks = 0;
    private static volatile int presetRemainingTicks = 0;

    // Server-side managed time carry
    private static double speedExtraCarry = 0.0;

    /**
     * 24000 day ticks over 86400 real seconds is 20/72, about 0.278 per second. Divided by 20
     * server ticks per second this gives about 0.0139 per server tick, so one day tick every 72
     * server ticks.
     */
    private static final double REAL_TIME_DAY_TICKS_PER_SECOND = 20.0 / 72.0; // 1 in-game day per real day
    private static final double REAL_TIME_TOTAL_ADVANCE_PER_SERVER_TICK = REAL_TIME_DAY_TICKS_PER_SECOND / 20.0;

    /**
     * Snapshots are taken with putIfAbsent before a rule is first overridden, so repeated ticks
     * keep the true original. They are removed when restored, so the next override takes a fresh
     * snapshot.
     */
    private static final Map<ResourceKey<Level>, Boolean> originalDoDaylightCycle = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Boolean> originalDoWeatherCycle = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Integer> originalRandomTickSpeed = new ConcurrentHashMap<>();
    /**
     * Captured when a pause begins and re-applied every paused tick. Their presence is what
     * restoreFromPauseIfNeeded uses to tell that a dimension was paused.
     */
    private static final Map<ResourceKey<Level>, Long> frozenGameTime = new ConcurrentHashMap<>();
    private static final Map<ResourceKey<Level>, Long> frozenDayTime = new ConcurrentHashMap<>();
    /**
     * Time of day at the end of the previous applyManagedTimes call for each dimension. It is
     * compared with the current time to detect crossing the night-skip start.
     */
    private static final Map<ResourceKey<Level>, Long> lastAutoSkipTod = new ConcurrentHashMap<>();

    // Client-side toast only.
    private static volatile String clientToastText = "";
    /**
     * Counts down once per clientFrameTick call; pushClientTimeToast sets it to 80, and reaching 0
     * clears the text.
     */
    private static volatile int clientToastTicks = 0;

    // Client smoothing / interpolation.
    private static boolean clientVisualInit = false;
    /**
     * Zero means no previous frame has been seen, so the first frame after a reset uses a dt of 0.
     */
    private static long clientLastFrameNanos = 0L;
    /**
     * Kept as doubles so sub-tick progress accumulates across frames; values are rounded only when
     * written to the level.
     */
    private static double clientSmoothedDayTime = 0.0;
    private static double clientSmoothedGameTime = 0.0;
    /**
     * Mirrors the server's branch priority: paused first, then preset, then speed.
     */
    private enum ClientMode { NONE, PAUSED, SPEED, PRESET }
    private static ClientMode clientMode = ClientMode.NONE;
    /**
     * When set, the next frame re-bases the smoothed values (and, in PRESET, the transition start)
     * on the currently synced server times.
     */
    private static boolean clientModeDirty = true;
    /**
     * Captured on the first PRESET frame; the client replays the ease from this start
     * independently of server ticks.
     */
    private static double clientPresetStartDayTime = 0.0;
    private static double clientPresetStartGameTime = 0.0;
    private static long clientPresetAdvance = 0L;
    private static double clientPresetDurationSeconds = 1.5;
    private static double clientPresetElapsedSeconds = 0.0;

    /** Tick local HUD toast countdown and smooth/interpolate synced time between server updates. */
    public static void clientFrameTick() {
        // The toast counts down before the level check, so it still expires while no level is
        // loaded.
        if (clientToastTicks > 0) {
            clientToastTicks--;
            if (clientToastTicks == 0) clientToastText = "";
        }

        Minecraft mc = Minecraft.getInstance();
        // With no level, all client prediction state is reset so the next level starts from its
        // synced values with dt 0.
        if (mc == null || mc.level == null) {
            clientVisualInit = false;
            clientLastFrameNanos = 0L;
            clientMode = ClientMode.NONE;
            clientModeDirty = true;
            return;
        }

        ClientLevel level = mc.level;
        long now = System.nanoTime();
        double dt = 0.0;
        // dt is clamped to 0..0.1 s, so after a 2-second hitch at 1x the prediction moves only 20
        // × 0.1 = 2 ticks instead of 40.
        if (clientLastFrameNanos != 0L) {
            dt = (now - clientLastFrameNanos) / 1_000_000_000D;
            if (dt < 0.0) dt = 0.0;
            if (dt > 0.1) dt = 0.1;
        }
        clientLastFrameNanos = now;

        long serverDayTime = level.getDayTime();
        long serverGameTime = level.getGameTime();

        // The first frame after a reset adopts the server values as they are, with no prediction.
        if (!clientVisualInit) {
            clientVisualInit = true;
            clientSmoothedDayTime = serverDayTime;
            clientSmoothedGameTime = serverGameTime;
            clientMode = ClientMode.NONE;
            clientModeDirty = true;
            syncClientTimesAndRenderer(mc, level, serverDayTime, serverGameTime);
            return;
        }

        ClientMode desiredMode = timePaused
                ? ClientMode.PAUSED
                : (presetTransitionActive ? ClientMode.PRESET : (speedActive ? ClientMode.SPEED : ClientMode.NONE));
        if (desiredMode != clientMode) {
            clientMode = desiredMode;
            clientModeDirty = true;
        }

        switch (clientMode) {
            // With nothing managed, the client follows the synced times exactly every frame.
            case NONE -> {
                clientSmoothedDayTime = serverDayTime;
                clientSmoothedGameTime = serverGameTime;
                syncClientTimesAndRenderer(mc, level, serverDayTime, serverGameTime);
            }
            // Paused holds the values captured when the mode was entered and writes them every
            // frame, overwriting any later sync until unpaused.
            case PAUSED -> {
                if (clientModeDirty) {
                    clientSmoothedDayTime = serverDayTime;
                    clientSmoothedGameTime = serverGameTime;
                    clientModeDirty = false;
                }
                syncClientTimesAndRenderer(mc, level, Math.round(clientSmoothedDayTime), Math.round(clientSmoothedGameTime));
            }
            case SPEED -> {
                if (clientModeDirty) {
                    clientSmoothedDayTime = serverDayTime;
                    clientSmoothedGameTime = serverGameTime;
                    clientModeDirty = false;
                }
                // Real-time advances only day time, at about 0.278 ticks per second, and takes
                // game time from the server. Otherwise both advance at 20 × multiplier per second;
                // at 2.0 a 16 ms frame adds 0.64 ticks.
                if (isRealTimeSelected()) {
                    clientSmoothedDayTime += REAL_TIME_DAY_TICKS_PER_SECOND * dt;
                    clientSmoothedGameTime = serverGameTime;
                } else {
                    double scale = Math.max(0.1D, speedMultiplier);
                    double ticksPerSecond = 20.0D * scale;
                    clientSmoothedDayTime += ticksPerSecond * dt;
                    clientSmoothedGameTime += ticksPerSecond * dt;
                }
                syncClientTimesAndRenderer(mc, level, Math.round(clientSmoothedDayTime), Math.round(clientSmoothedGameTime));
            }
            case PRESET -> {
                if (clientModeDirty) {
                    clientPresetStartDayTime = serverDayTime;
                    clientPresetStartGameTime = serverGameTime;
                    clientSmoothedDayTime = serverDayTime;
                    clientSmoothedGameTime = serverGameTime;
                    // The advance is the forward distance to the target, modulo the day. Example:
                    // start time of day 13000 and target 1000 give floorMod(-12000, 24000) =
                    // 12000.
                    long startTod = floorMod(Math.round(clientPresetStartDayTime), 24000L);
                    clientPresetAdvance = floorMod(getEffectivePresetTargetTick() - startTod, 24000L);
                    clientPresetDurationSeconds = Math.max(0.1D, currentPresetSeconds());
                    clientPresetElapsedSeconds = 0.0;
                    clientModeDirty = false;
                }
                clientPresetElapsedSeconds += dt;
                // Once elapsed reaches the duration, t stays at 1 and the full advance is held
                // until the server finishes the preset. Game time gets the same offset because the
                // server moves both clocks together.
                double t = clamp01(clientPresetElapsedSeconds / clientPresetDurationSeconds);
                double eased = easeOutCubic(t);
                double advance = clientPresetAdvance * eased;
                clientSmoothedDayTime = clientPresetStartDayTime + advance;
                clientSmoothedGameTime = clientPresetStartGameTime + advance;
                syncClientTimesAndRenderer(mc, level, Math.round(clientSmoothedDayTime), Math.round(clientSmoothedGameTime));
            }
        }
    }

    public static String getClientTimeToastText() {
        return clientToastText;
    }

    public static int getClientTimeToastTicks() {
        return clientToastTicks;
    }

    public static void pushClientTimeToast(String text) {
        // Null or empty text is ignored, leaving any current toast in place.
        if (text == null || text.isEmpty()) return;
        clientToastText = text;
        clientToastTicks = 80;
    }

    /**
     * Always 0.
     */
    public static int consumeClientExtraRenderTicks() {
        // Server advances time directly, use actual render ticks only.
        return 0;
    }

    public static boolean isClientFreezeVisuals() {
        return timePaused;
    }

    public static void setSpeedMultiplier(double mult) {
        // Non-finite input falls back to 1.0. Normalising then maps values of 1e-6 or less to 0.0
        // (real time) and raises values below 0.1 to 0.1; for example, 0.05 becomes 0.1.
        if (Double.isNaN(mult) || Double.isInfinite(mult)) mult = 1.0;
        speedMultiplier = normalizeTimeSpeed(mult);
    }
    public static double getSpeedMultiplier() { return speedMultiplier; }

    public static void setSpeedHoldMode(boolean holdMode) { speedHoldMode = holdMode; }
    public static boolean isSpeedHoldMode() { return speedHoldMode; }

    public static void setNightDayEnabled(boolean enabled) { nightDayEnabled = enabled; }
    public static boolean isNightDayEnabled() { return nightDayEnabled; }

    public static void setNightDaySkipSeconds(double seconds) {
        if (Double.isNaN(seconds) || Double.isInfinite(seconds)) seconds = 4.0;
        // Example: 45 becomes 30, and 0 becomes 0.1.
        nightDaySkipSeconds = Math.max(0.1D, Math.min(30.0D, seconds));
    }
    public static double getNightDaySkipSeconds() { return nightDaySkipSeconds; }

    public static void setPresetTransitionSeconds(double seconds) {
        if (Double.isNaN(seconds) || Double.isInfinite(seconds)) seconds = 1.5;
        presetTransitionSeconds = Math.max(0.1D, Math.min(10.0D, seconds));
    }
    public static double getPresetTransitionSeconds() { return presetTransitionSeconds; }

    public static void setSpeedActive(boolean active) {
        speedActive = active;
        // Marks the client dirty so it re-bases. Turning speed off discards leftover fractions so
        // a later activation does not apply a stale partial tick.
        clientModeDirty = true;
        if (!active) speedExtraCarry = 0.0;
    }
    public static boolean isSpeedActive() { return speedActive; }

    public static void setPaused(boolean paused) { setTimePaused(paused); }
    public static boolean isPaused() { return isTimePaused(); }

    public static void setTimePaused(boolean paused) {
        // The client is marked dirty on every call, but the toast appears only when the state
        // actually changes. The paused toast shows the time of day the player currently sees.
        boolean changed = timePaused != paused;
        timePaused = paused;
        clientModeDirty = true;
        if (changed) {
            if (paused) {
                pushClientTimeToast("Paused (" + getClientDisplayedTimeOfDay() + ")");
            } else {
                pushClientTimeToast("Unpaused");
            }
        }
    }
    public static boolean isTimePaused() { return timePaused; }

    /**
     * Prefers the smoothed value, since it is what is on screen, then falls back to the level's
     * day time. Any failure yields 0.
     */
    private static long getClientDisplayedTimeOfDay() {
        try {
            if (clientVisualInit) {
                return floorMod(Math.round(clientSmoothedDayTime), 24000L);
            }
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.level == null) return 0L;
            return floorMod(mc.level.getDayTime(), 24000L);
        } catch (Throwable ignored) {
        }
        return 0L;
    }

    public static void requestPreset(TargetTime target, double seconds) {
        requestPreset(target, seconds, false);
    }

    /**
     * Zeroing presetRemainingAdvance makes the next server tick measure the distance from the
     * current time. Duration converts to server ticks: 1.5 s gives 30 ticks, and the 0.1 s floor
     * gives 2. NONE cancels any running transition.
     */
    private static void requestPreset(TargetTime target, double seconds, boolean fromAutoNightSkip) {
        if (target == null) target = TargetTime.NONE;
        presetTarget = target;
        autoNightSkipTransition = fromAutoNightSkip && target != TargetTime.NONE;
        presetTransitionActive = target != TargetTime.NONE;
        presetTotalTicks = Math.max(1, (int)Math.round(Math.max(0.1D, seconds) * 20.0D));
        presetRemainingTicks = presetTotalTicks;
        presetTotalAdvance = 0L;
        presetAdvancedSoFar = 0L;
        presetRemainingAdvance = 0L;
        clientPresetDurationSeconds = Math.max(0.1D, seconds);
        clientPresetElapsedSeconds = 0.0;
        clientModeDirty = true;
    }

    public static void setTimeNow(MinecraftServer server, TargetTime target) {
        if (target == null || target == TargetTime.NONE) return;
        long configuredTarget = getConfiguredTargetTick(target);
        pushClientTimeToast(target.displayName + " (" + configuredTarget + ")");

        // Instant mode keeps each level's day count and replaces only the time of day. Example:
        // dayTime 37000 (time of day 13000) with target 6000 becomes 24000 + 6000 = 30000.
        if (isPresetInstantEnabled()) {
            // Instant preset: cancel any in-progress transition and snap the server day time now.
            presetTransitionActive = false;
            autoNightSkipTransition = false;
            presetTarget = TargetTime.NONE;
            presetTotalAdvance = 0L;
            presetAdvancedSoFar = 0L;
            presetRemainingAdvance = 0L;
            presetTotalTicks = 0;
            presetRemainingTicks = 0;
            clientPresetElapsedSeconds = 0.0;
            clientModeDirty = true;
            // Clearing clientVisualInit makes the next client frame take the server values
            // directly rather than smoothing toward the jump.
            clientVisualInit = false;

            if (server != null) {
                for (ServerLevel level : server.getAllLevels()) {
                    if (level == null) continue;
                    long dayTime = level.getDayTime();
                    long base = dayTime - floorMod(dayTime, 24000L);
                    level.setDayTime(base + configuredTarget);
                }
            }
            return;
        }

        // Normal preset transition. Keep transition duration from config when available.
        double seconds = presetTransitionSeconds;
        // The config duration is preferred; presetTransitionSeconds is the fallback when the
        // config cannot be read.
        try {
            seconds = NoClipNeoConfig.CLIENT.timePresetTransitionSeconds.get();
        } catch (Throwable ignored) {
        }
        requestPreset(target, seconds, false);
    }

    public static void tickIntegrated(ServerLevel level) {
        if (level == null) return;
        applyManagedTimes(level);
    }

    public static void serverTick(MinecraftServer server) {
        if (server == null) return;
        for (ServerLevel level : server.getAllLevels()) {
            // Only the overworld drives day time, so the shared budgets are spent once per tick.
            if (level == null || !level.dimension().equals(Level.OVERWORLD)) continue;
            applyManagedTimes(level);
        }
    }

    /**
     * Each path stores the final time of day in lastAutoSkipTod before returning, so crossing
     * detection always compares consecutive calls.
     */
    public static void applyManagedTimes(ServerLevel level) {
        if (level == null) return;

        ResourceKey<Level> dim = level.dimension();
        long currentTodAtStart = floorMod(level.getDayTime(), 24000L);
        // On the first call for a dimension the previous value defaults to the current one, so no
        // crossing is reported.
        long previousTod = lastAutoSkipTod.getOrDefault(dim, currentTodAtStart);

        // The pause branch snapshots three rules once, then turns off daylight, weather and random
        // ticks. It forces both clocks back to their frozen values every tick so nothing drifts.
        if (timePaused) {
            originalDoDaylightCycle.putIfAbsent(dim, level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));
            originalDoWeatherCycle.putIfAbsent(dim, level.getGameRules().getBoolean(GameRules.RULE_WEATHER_CYCLE));
            originalRandomTickSpeed.putIfAbsent(dim, level.getGameRules().getInt(GameRules.RULE_RANDOMTICKING));
            level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(false, level.getServer());
            level.getGameRules().getRule(GameRules.RULE_WEATHER_CYCLE).set(false, level.getServer());
            level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(0, level.getServer());
            frozenGameTime.putIfAbsent(dim, level.getGameTime());
            frozenDayTime.putIfAbsent(dim, level.getDayTime());
            setServerGameTime(level, frozenGameTime.get(dim));
            level.setDayTime(frozenDayTime.get(dim));
            lastAutoSkipTod.put(dim, floorMod(level.getDayTime(), 24000L));
            return;
        }

        // This runs on the first unpaused tick: it drops the frozen values and restores all three
        // rules.
        restoreFromPauseIfNeeded(level, dim);

        // Night Day Sleep: once the start time is crossed, skip to the next night end (instantly if Preset Instant is enabled).
        if (nightDayEnabled && !presetTransitionActive && !speedActive) {
            originalDoDaylightCycle.putIfAbsent(dim, level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));
            // The daylight rule is forced on so the clock actually reaches the skip start.
            level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(true, level.getServer());

            long startTod = getNightSkipStartTOD();
            // With start 12500, a previous value of 12499 and a current value of 12500 trigger the
            // skip.
            if (crossedTimeOfDay(previousTod, currentTodAtStart, startTod)) {
                if (isPresetInstantEnabled()) {
                    // The skip jumps to the next occurrence of the end time. Example: dayTime
                    // 12500 with end 500 gives 500, which is earlier, so the result is 24500.
                    long base = level.getDayTime() - floorMod(level.getDayTime(), 24000L);
                    long end = base + getNightSkipEndTOD();
                    level.setDayTime(end < level.getDayTime() ? end + 24000L : end);
                    clientModeDirty = true;
                    clientVisualInit = false;
                    lastAutoSkipTod.put(dim, floorMod(level.getDayTime(), 24000L));
                    return;
                }
                // DAWN here only activates the transition; getEffectivePresetTargetTick
                // substitutes the night-skip end, and the preset branch below starts on this same
                // tick.
                requestPreset(TargetTime.DAWN, nightDaySkipSeconds, true);
            }
        }

        if (presetTransitionActive && presetTarget != TargetTime.NONE) {
            originalDoDaylightCycle.putIfAbsent(dim, level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));
            level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(true, level.getServer());

            // A zero remaining advance means a new request. The forward distance to the target
            // becomes the budget; if it is already 0, the preset simply finishes.
            if (presetRemainingAdvance <= 0L) {
                long tod = floorMod(level.getDayTime(), 24000L);
                long diff = floorMod(getEffectivePresetTargetTick() - tod, 24000L);
                if (diff == 0L) {
                    finishPreset(level, dim);
                    lastAutoSkipTod.put(dim, floorMod(level.getDayTime(), 24000L));
                    return;
                }
                presetTotalAdvance = diff;
                presetAdvancedSoFar = 0L;
                presetRemainingAdvance = diff;
                // Guards the divisor used in the easing below.
                presetTotalTicks = Math.max(1, presetTotalTicks);
                presetRemainingTicks = presetTotalTicks;
            }

            if (presetRemainingTicks <= 0) {
                snapToExactPresetTarget(level);
                finishPreset(level, dim);
                lastAutoSkipTod.put(dim, floorMod(level.getDayTime(), 24000L));
                return;
            }

            // Ease-out: front-load movement smoothly across the transition ticks.
            int elapsedTicks = presetTotalTicks - presetRemainingTicks;
            double fromT = clamp01((double)elapsedTicks / presetTotalTicks);
            double toT = clamp01((double)(elapsedTicks + 1) / presetTotalTicks);
            long fromAdvance = Math.round(presetTotalAdvance * easeOutCubic(fromT));
            long toAdvance = Math.round(presetTotalAdvance * easeOutCubic(toT));
            long thisTickTotalAdvance = toAdvance - fromAdvance;

            // At least one tick is moved per server tick so the transition never stalls, and never
            // more than remains, so it never overshoots.
            if (thisTickTotalAdvance < 1L) {
                thisTickTotalAdvance = 1L;
            }
            if (thisTickTotalAdvance > presetRemainingAdvance) {
                thisTickTotalAdvance = presetRemainingAdvance;
            }

            // This server tick already naturally advances by 1 tick during simulation.
            // Apply only the extra portion beyond that single natural tick.
            int extra = (int)Math.max(0L, thisTickTotalAdvance - 1L);
            if (extra > 0) {
                // advanceTime moves game time and day time by the same amount; for example, 1161
                // total gives 1160 extra.
                advanceTime(level, extra);
            }

            presetAdvancedSoFar += thisTickTotalAdvance;
            presetRemainingAdvance -= thisTickTotalAdvance;
            presetRemainingTicks--;

            // The snap corrects any drift from rounding and the natural tick so the transition
            // ends exactly on the target.
            if (presetRemainingAdvance <= 0L || presetRemainingTicks <= 0) {
                snapToExactPresetTarget(level);
                finishPreset(level, dim);
            }
            lastAutoSkipTod.put(dim, floorMod(level.getDayTime(), 24000L));
            return;
        }

        // The branch is skipped at exactly 1x. Real time (0.0) still enters it because it differs
        // from 1.
        if (speedActive && Math.abs(speedMultiplier - 1.0) > 1.0e-6) {
            double totalAdvancePerServerTick = getSpeedModeTotalAdvancePerServerTick();
            boolean realTime = isRealTimeSelected();
            originalDoDaylightCycle.putIfAbsent(dim, level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));

            // Below 1x, and in real time, the daylight rule is turned off so the server adds no
            // tick of its own and this code supplies every step. At 1x or above the natural tick
            // stays on.
            if (realTime || totalAdvancePerServerTick < 1.0) {
                level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(false, level.getServer());
            } else {
                level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(true, level.getServer());
            }

            if (realTime) {
                // Real time changes only day time and leaves game time alone.
                speedExtraCarry += REAL_TIME_TOTAL_ADVANCE_PER_SERVER_TICK;
                int whole = (int)Math.floor(speedExtraCarry);
                if (whole > 0) {
                    speedExtraCarry -= whole;
                    level.setDayTime(level.getDayTime() + whole);
                }
            } else if (totalAdvancePerServerTick >= 1.0) {
                // For faster-than-vanilla speeds, subtract the natural tick already applied.
                double extraPerTick = Math.max(0.0, totalAdvancePerServerTick - 1.0);
                speedExtraCarry += extraPerTick;
                int extra = (int)Math.floor(speedExtraCarry);
                if (extra > 0) {
                    speedExtraCarry -= extra;
                    advanceTime(level, extra);
                }
            } else {
                // For slower-than-vanilla speeds, some server ticks must apply zero extra.
                // Accumulate extra-per-tick and only apply whole steps so server values stay distinct.
                speedExtraCarry += Math.max(0.0, totalAdvancePerServerTick);
                int whole = (int)Math.floor(speedExtraCarry);
                if (whole > 0) {
                    speedExtraCarry -= whole;
                    advanceTime(level, whole);
                }
            }
            lastAutoSkipTod.put(dim, floorMod(level.getDayTime(), 24000L));
            return;
        }

        // Night skip keeps the daylight rule it forced on until it is turned off.
        if (!nightDayEnabled || speedActive) restoreOriginalDaylightCycle(level, dim);
        lastAutoSkipTod.put(dim, floorMod(level.getDayTime(), 24000L));
    }

    private static double getSpeedModeTotalAdvancePerServerTick() {
        // Speed mode defines the *total Minecraft gametime advanced per server tick*.
        // Natural advance is 1 tick/server tick, so apply only the extra amount beyond 1x.
        // Example: 1.5 => extra 0.5/server tick, 2.0 => extra 1.0/server tick, 4.0 => extra 3.0/server tick.
        return Math.max(0.0, speedMultiplier);
    }

    /**
     * Duration for the client's replay: the night-skip duration for automatic transitions,
     * otherwise the value stored by requestPreset, and presetTransitionSeconds if that is not
     * positive.
     */
    private static double currentPresetSeconds() {
        if (autoNightSkipTransition) return nightDaySkipSeconds;
        return clientPresetDurationSeconds > 0.0 ? clientPresetDurationSeconds : presetTransitionSeconds;
    }

    /**
     * Returns the budget to its idle state. Rules are restored only when speed is off, since a
     * running speed mode still owns the daylight rule.
     */
    private static void finishPreset(ServerLevel level, ResourceKey<Level> dim) {
        presetTransitionActive = false;
        autoNightSkipTransition = false;
        presetTarget = TargetTime.NONE;
        presetTotalAdvance = 0L;
        presetAdvancedSoFar = 0L;
        presetRemainingAdvance = 0L;
        presetTotalTicks = 0;
        presetRemainingTicks = 0;
        clientPresetElapsedSeconds = 0.0;
        clientModeDirty = true;
        if (!speedActive && !timePaused) {
            restoreOriginalDaylightCycle(level, dim);
        }
    }

    private static void restoreFromPauseIfNeeded(ServerLevel level, ResourceKey<Level> dim) {
        if (frozenGameTime.containsKey(dim) || frozenDayTime.containsKey(dim)) {
            frozenGameTime.remove(dim);
            frozenDayTime.remove(dim);
            restoreOriginalDaylightCycle(level, dim);
        }
    }

    /**
     * Each rule is restored only if it was snapshotted, and removing the snapshot lets the next
     * override capture a fresh original.
     */
    private static void restoreOriginalDaylightCycle(ServerLevel level, ResourceKey<Level> dim) {
        Boolean original = originalDoDaylightCycle.remove(dim);
        if (original != null) {
            level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(original, level.getServer());
        }
        Boolean originalWeather = originalDoWeatherCycle.remove(dim);
        if (originalWeather != null) {
            level.getGameRules().getRule(GameRules.RULE_WEATHER_CYCLE).set(originalWeather, level.getServer());
        }
        Integer originalRandom = originalRandomTickSpeed.remove(dim);
        if (originalRandom != null) {
            level.getGameRules().getRule(GameRules.RULE_RANDOMTICKING).set(originalRandom, level.getServer());
        }
    }

    /**
     * Moves forward to the next occurrence of the target time of day, shifting game time by the
     * same delta. Example: dayTime 23990 with target 0 gives 0, which is earlier, so the result is
     * 24000 and the delta is 10.
     */
    private static void snapToExactPresetTarget(ServerLevel level) {
        if (level == null) return;
        long targetTod = getEffectivePresetTargetTick();
        long currentDayTime = level.getDayTime();
        long currentTod = floorMod(currentDayTime, 24000L);
        long desiredDayTime = currentDayTime - currentTod + targetTod;
        if (desiredDayTime < currentDayTime) {
            desiredDayTime += 24000L;
        }
        long delta = desiredDayTime - currentDayTime;
        if (delta != 0L) {
            setServerGameTime(level, level.getGameTime() + delta);
            level.setDayTime(desiredDayTime);
        }
    }

    /**
     * Non-positive amounts are ignored; both clocks move by the same amount.
     */
    private static void advanceTime(ServerLevel level, int extraTicks) {
        if (extraTicks <= 0) return;
        setServerGameTime(level, level.getGameTime() + extraTicks);
        level.setDayTime(level.getDayTime() + extraTicks);
    }

    private static void setServerGameTime(ServerLevel level, long time) {
        if (level == null) return;
        // Game time is set through invokeSetGameTime on the level data; a null level or data
        // changes nothing.
        LevelData data = level.getLevelData();
        if (data == null) return;
        invokeSetGameTime(data, time);
    }

    private static void syncClientTimesAndRenderer(Minecraft mc, ClientLevel level, long dayTime, long gameTime) {
        setClientTimes(level, dayTime, gameTime);
        syncRendererTicks(mc, gameTime);
    }

    private static void setClientTimes(ClientLevel level, long dayTime, long gameTime) {
        // While any managed mode runs, false is passed so the client level does not tick day time
        // on its own between the frames written here.
        boolean tickDayTime = !timePaused && !presetTransitionActive && !speedActive;
        level.setTimeFromServer(gameTime, dayTime, tickDayTime);
        ClientLevel.ClientLevelData data = level.getLevelData();
        if (data != null) {
            invokeSetGameTime(data, gameTime);
        }
    }

    private static void syncRendererTicks(Minecraft mc, long gameTime) {
        try {
            if (mc == null || mc.levelRenderer == null) return;
            // Game time above Integer.MAX_VALUE is capped there rather than cast, which would wrap
            // it to a negative value.
            int ticks = gameTime > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)gameTime;
            ((LevelRendererAccessor)mc.levelRenderer).noclipneo$setTicks(ticks);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The first lookup finds public methods, including inherited ones; the second finds any
     * declared on the runtime class. If both fail the call does nothing, and the time stays
     * unchanged.
     */
    private static void invokeSetGameTime(LevelData data, long value) {
        try {
            Method m = data.getClass().getMethod("setGameTime", long.class);
            m.setAccessible(true);
            m.invoke(data, value);
        } catch (Throwable ignored) {
            try {
                Method m = data.getClass().getDeclaredMethod("setGameTime", long.class);
                m.setAccessible(true);
                m.invoke(data, value);
            } catch (Throwable ignored2) {
            }
        }
    }

    private static long getEffectivePresetTargetTick() {
        // Automatic night skips aim at the configured night end rather than a preset.
        if (autoNightSkipTransition) return getNightSkipEndTOD();
        return getConfiguredTargetTick(presetTarget);
    }

    /**
     * Config values are clamped to 0..23999. If the config cannot be read, the enum's built-in
     * tick is used, and NONE yields -1.
     */
    private static long getConfiguredTargetTick(TargetTime target) {
        if (target == null) return 0L;
        try {
            return switch (target) {
                case DAWN -> clampTimeValue(NoClipNeoConfig.CLIENT.presetDawnTime.get());
                case NOON -> clampTimeValue(NoClipNeoConfig.CLIENT.presetNoonTime.get());
                case DUSK -> clampTimeValue(NoClipNeoConfig.CLIENT.presetDuskTime.get());
                case NIGHT -> clampTimeValue(NoClipNeoConfig.CLIENT.presetNightTime.get());
                default -> target.targetTick;
            };
        } catch (Throwable ignored) {
            return target.targetTick;
        }
    }

    /**
     * Returns false when the config cannot be read, so transitions are eased by default.
     */
    private static boolean isPresetInstantEnabled() {
        try {
            return NoClipNeoConfig.CLIENT.timePresetInstant.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 12500 is the fallback start when the config cannot be read.
     */
    private static long getNightSkipStartTOD() {
        try {
            return clampTimeValue(NoClipNeoConfig.CLIENT.nightDayStartTime.get());
        } catch (Throwable ignored) {
            return 12500L;
        }
    }

    /**
     * 500 is the fallback end when the config cannot be read.
     */
    private static long getNightSkipEndTOD() {
        try {
            return clampTimeValue(NoClipNeoConfig.CLIENT.nightDayEndTime.get());
        } catch (Throwable ignored) {
            return 500L;
        }
    }

    private static long clampTimeValue(long value) {
        if (value < 0L) return 0L;
        if (value > 23999L) return 23999L;
        return value;
    }

    public static boolean isRealTimeSelected() { return speedMultiplier <= 1.0e-6; }

    private static double normalizeTimeSpeed(double value) {
        if (value <= 1.0e-6) return 0.0;
        if (value < 0.1) return 0.1;
        return value;
    }

    /**
     * Tests whether target lies in the half-open range (previous, current], wrapping past
     * midnight. Example: previous 23900 and current 100 report 50 as crossed but not 12500. An
     * unchanged time never counts as a crossing.
     */
    private static boolean crossedTimeOfDay(long previousTod, long currentTod, long targetTod) {
        previousTod = floorMod(previousTod, 24000L);
        currentTod = floorMod(currentTod, 24000L);
        targetTod = floorMod(targetTod, 24000L);
        if (previousTod == currentTod) return false;
        if (previousTod < currentTod) {
            return previousTod < targetTod && currentTod >= targetTod;
        }
        return targetTod > previousTod || targetTod <= currentTod;
    }

    /**
     * Returns a result in 0..m-1 for positive m; for example, -1 with 24000 gives 23999.
     */
    private static long floorMod(long x, long m) {
        long r = x % m;
        return r < 0 ? r + m : r;
    }

    private static double clamp01(double v) {
        if (v < 0.0) return 0.0;
        if (v > 1.0) return 1.0;
        return v;
    }

    /**
     * Computes 1 − (1 − v)^3, which is fast at first and slow near the end; for example, 0.5 gives
     * 0.875.
     */
    private static double easeOutCubic(double v) {
        v = clamp01(v);
        double inv = 1.0 - v;
        return 1.0 - inv * inv * inv;
    }
}
