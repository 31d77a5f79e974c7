/*
 * Server-side game-bus handlers that enforce each player's NoClip state and drive world time. The
 * first tick of each session, plus login and logout, force NoClip off and sync false to the
 * client. Every player tick then reapplies pass-through physics and flight from NoClipState. On a
 * dedicated server, NoClip is switched off when config forbids it or another player is close, and
 * players without NoClip are pushed out of blocks. Block break and right-click events are
 * cancelled or sped up from per-player flags and server config. Overworld level ticks either hand
 * off to TimeControlState on an integrated server or, on a dedicated one, advance time through a
 * shared fractional accumulator while holding the daylight rule off.
 */
package com.ralremex.noclipneo;

import com.ralremex.noclipneo.network.NoClipStateSyncPayload;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = NoClipNeo.MODID, bus = EventBusSubscriber.Bus.GAME)
public final class NoClipNeoServerEvents {
    // In REAL_TIME mode one game day (24000 ticks) lasts 24 real hours at 20 TPS.
    private static final double REAL_TIME_TOTAL_ADVANCE_PER_SERVER_TICK = (20.0 / 72.0) / 20.0;

    /**
     * True while dedicated-server time control has taken over the daylight rule. It is set by
     * ensureDedicatedDaylightManaged and cleared by restoreDedicatedDaylightRule, so the rule's
     * prior value is captured only on the first takeover.
     */
    private static boolean dedicatedManagingDaylight = false;
    /**
     * Daylight rule value captured at takeover and written back on restore.
     */
    private static boolean dedicatedPrevDoDaylightCycle = true;
    /**
     * Fractional ticks not yet applied. REAL_TIME adds about 0.0139 per server tick, so a whole
     * tick reaches the world roughly every 72 server ticks.
     */
    private static double dedicatedAccum = 0.0;

    private NoClipNeoServerEvents() {
    }

    /**
     * Every login starts with NoClip off, and the false sync keeps the client's view in step with
     * the server.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            forceDisableAndRestore(sp);
            PacketDistributor.sendToPlayer(sp, new NoClipStateSyncPayload(false));
        }
    }

    /**
     * Clearing session init makes the first player tick after the next login run the init block
     * again.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            forceDisableAndRestore(sp);
            NoClipState.setSessionInit(sp, false);
            NoClipState.setEnabled(sp, false);
            NoClipState.setForcedSpectator(sp, false);
            NoClipState.setPrevGamemodeId(sp, -1);
        }
    }

    /**
     * Only applies when NoClip is on, breaking is allowed, the instant-break flag is set and the
     * player is in survival or adventure mode. The fixed speed of 2000 replaces the computed break
     * speed, and other game modes keep their normal speed.
     */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!NoClipState.isEnabled(sp)) return;
        if (!isBlockBreakAllowed(sp)) return;
        if (!NoClipState.isInstantBreakInNoClip(sp)) return;

        GameType gm = sp.gameMode.getGameModeForPlayer();
        if (gm == GameType.SURVIVAL || gm == GameType.ADVENTURE) {
            event.setNewSpeed(2000f);
        }
    }

    /**
     * Players without NoClip are never affected. NoClip players may break blocks only when
     * isBlockBreakAllowed passes.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp)) return;
        if (!NoClipState.isEnabled(sp)) return;
        if (isBlockBreakAllowed(sp)) return;

        event.setCanceled(true);
    }

    /**
     * Same rule as item use: while NoClip is on, right-clicking a block is cancelled unless
     * isInteractAllowed passes.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!NoClipState.isEnabled(sp)) return;
        if (isInteractAllowed(sp)) return;

        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!NoClipState.isEnabled(sp)) return;
        if (isInteractAllowed(sp)) return;

        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // The first tick of a session forces NoClip off and syncs false, so nothing carries over
        // from an earlier session.
        if (!NoClipState.isSessionInit(sp)) {
            NoClipState.setSessionInit(sp, true);
            forceDisableAndRestore(sp);
            PacketDistributor.sendToPlayer(sp, new NoClipStateSyncPayload(false));
        }

        boolean enabled = NoClipState.isEnabled(sp);
        // Policy checks apply only on a dedicated server and only while NoClip is on. Returning
        // after a disable skips the rest of the tick, because disableByServerPolicy already reset
        // physics and pushed the player out of blocks.
        if (enabled && sp.server != null && sp.server.isDedicatedServer()) {
            if (!NoClipNeoConfig.SERVER.serverEnabled.get() || !NoClipNeoConfig.SERVER.allowOnDedicatedServer.get()) {
                disableByServerPolicy(sp, "NoClip disabled by server config.");
                return;
            }
            if (NoClipNeoConfig.SERVER.disableNoClipNearPlayers.get()
                    && hasNearbyPlayer(sp, NoClipNeoConfig.SERVER.disableNoClipNearPlayersDistance.get())) {
                disableByServerPolicy(sp, "NoClip disabled near another player.");
                return;
            }
        }
        // Set every tick so NoClip state wins over anything else that reset physics. Spectators
        // keep the game's own pass-through.
        sp.noPhysics = enabled || sp.isSpectator();

        // Flight and speed are reasserted every tick. Speed is first clamped to the range 0.01 to
        // 8, then, on a dedicated server with the cap enforced, to the config maximum. For
        // example, a stored 10 becomes 8, and with a cap of 2.0 ends at 2.0.
        if (enabled) {
            sp.getAbilities().mayfly = true;
            sp.getAbilities().flying = true;

            float spd = clampSpeed(NoClipState.getNoClipFlySpeed(sp));
            if (sp.server != null && sp.server.isDedicatedServer()
                    && NoClipNeoConfig.SERVER.enforceSpeedCap.get()) {
                spd = Math.min(spd, NoClipNeoConfig.SERVER.maxNoClipFlySpeed.get().floatValue());
            }
            sp.getAbilities().setFlyingSpeed(spd);
            // Sends the changed abilities to the client so its flight state and speed match.
            sp.onUpdateAbilities();
        } else if (!sp.isSpectator()) {
            // When NoClip is off, a non-spectator is pushed out of any block they overlap, by up
            // to 4 blocks. This returns early when nothing collides.
            pushPlayerOutOfBlocks(sp, 4);
        }
    }

    /**
     * Only on an integrated server, and only while TimeControlState is paused: each non-player
     * entity has its motion zeroed and its tick cancelled, while players keep ticking. A failure
     * while zeroing motion is swallowed, so the cancel still happens.
     */
    @SubscribeEvent
    public static void onEntityTickPre(EntityTickEvent.Pre event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (level.getServer().isDedicatedServer()) return;
        if (event.getEntity() instanceof ServerPlayer) return;

        if (TimeControlState.isPaused()) {
            try {
                event.getEntity().setDeltaMovement(0.0, 0.0, 0.0);
            } catch (Throwable ignored) {
            }
            event.setCanceled(true);
        }
    }

    /**
     * Only the overworld drives time, so other dimensions never advance the accumulator or touch
     * the daylight rule.
     */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(Level.OVERWORLD)) return;

        if (!level.getServer().isDedicatedServer()) {
            TimeControlState.tickIntegrated(level);
            return;
        }

        tickDedicatedServerTime(level);
    }

    /**
     * With both custom time and night skip off, the daylight rule is restored and nothing else
     * happens; otherwise the rule is held off and time is added by hand. During the night window
     * the per-tick increment is chosen to reach nightEnd within the configured seconds. For
     * example, tod 13000, nightEnd 23000 and 10 seconds give 10000 / 200 = 50, clamped to 20.
     */
    private static void tickDedicatedServerTime(ServerLevel level) {
        String mode = normalizeTimeMode(NoClipNeoConfig.SERVER.globalTimeMode.get());
        boolean useCustomTime = !"VANILLA".equals(mode);
        boolean useNightSkip = NoClipNeoConfig.SERVER.globalNightDayEnabled.get();

        if (!useCustomTime && !useNightSkip) {
            restoreDedicatedDaylightRule(level);
            return;
        }

        ensureDedicatedDaylightManaged(level);

        // floorMod keeps the time of day in the range 0 to 23999 even for negative day time.
        long tod = Math.floorMod(level.getDayTime(), 24000L);
        int nightStart = NoClipNeoConfig.SERVER.globalNightDayStartTime.get();
        int nightEnd = NoClipNeoConfig.SERVER.globalNightDayEndTime.get();
        boolean inNight = isWithinNightWindow(tod, nightStart, nightEnd);

        double inc;
        if (useNightSkip && inNight) {
            double seconds = Math.max(1.0, Math.min(60.0, NoClipNeoConfig.SERVER.globalNightDaySkipSeconds.get()));
            long effectiveTarget = nightEnd;
            // Wraps past midnight. For example, tod 20000 and nightEnd 1000 give a target of
            // 25000, which is 5000 ticks away.
            if (effectiveTarget <= tod) effectiveTarget += 24000L;
            double ticksToTarget = effectiveTarget - tod;
            double ticksBudget = seconds * 20.0;
            inc = ticksToTarget / Math.max(1.0, ticksBudget);
            // Bounded to 1 to 20 ticks per server tick, so a skip never stalls and never jumps too
            // far at once.
            inc = Math.max(1.0, Math.min(20.0, inc));
            dedicatedAccum += inc;
            applyAccumulatedTime(level);
            return;
        } else {
            inc = switch (mode) {
                case "PAUSED" -> 0.0;
                case "SPEED_MULTIPLIER" -> Math.max(0.0, NoClipNeoConfig.SERVER.globalTimeSpeedMultiplier.get());
                case "REAL_TIME" -> REAL_TIME_TOTAL_ADVANCE_PER_SERVER_TICK;
                case "VANILLA" -> 1.0;
                default -> 1.0;
            };
        }

        // In VANILLA mode with night skip on, each tick outside the night window hands daylight
        // back to the game. The next night tick takes it over again, with a zeroed accumulator.
        if ("VANILLA".equals(mode)) {
            restoreDedicatedDaylightRule(level);
            return;
        }

        dedicatedAccum += inc;
        applyAccumulatedTime(level);
    }

    /**
     * Moves only the whole part of the accumulator into both day time and game time, and keeps the
     * fraction. For example, 1.7 applies 1 and leaves 0.7, while PAUSED never reaches a whole
     * tick.
     */
    private static void applyAccumulatedTime(ServerLevel level) {
        long whole = (long) Math.floor(dedicatedAccum);
        if (whole <= 0L) return;
        dedicatedAccum -= whole;
        level.setDayTime(level.getDayTime() + whole);
        setGameTime(level, level.getGameTime() + whole);
    }

    /**
     * Case-insensitive match. Null or any unknown value falls back to VANILLA.
     */
    private static String normalizeTimeMode(String raw) {
        if (raw == null) return "VANILLA";
        String v = raw.trim().toUpperCase(Locale.ROOT);
        return switch (v) {
            case "VANILLA", "PAUSED", "REAL_TIME", "SPEED_MULTIPLIER" -> v;
            default -> "VANILLA";
        };
    }

    /**
     * The end of the window is exclusive. When start is greater than end the window wraps
     * midnight: start 13000 and end 1000 count tod 500 as night. Equal bounds mean there is never
     * a night.
     */
    private static boolean isWithinNightWindow(long tod, int start, int end) {
        if (start == end) return false;
        if (start < end) return tod >= start && tod < end;
        return tod >= start || tod < end;
    }

    /**
     * The prior rule value is recorded only on the first takeover. The rule is then switched off
     * on every call where something has turned it back on.
     */
    private static void ensureDedicatedDaylightManaged(ServerLevel level) {
        if (!dedicatedManagingDaylight) {
            dedicatedPrevDoDaylightCycle = level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT);
            dedicatedManagingDaylight = true;
        }
        if (level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(false, level.getServer());
        }
    }

    /**
     * Does nothing unless a takeover happened. Restoring also drops any leftover fractional time.
     */
    private static void restoreDedicatedDaylightRule(ServerLevel level) {
        if (!dedicatedManagingDaylight) return;
        if (level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT) != dedicatedPrevDoDaylightCycle) {
            level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(dedicatedPrevDoDaylightCycle, level.getServer());
        }
        dedicatedManagingDaylight = false;
        dedicatedAccum = 0.0;
    }

    /**
     * Uses reflection in two steps, and both always run. First it invokes the first public
     * setGameTime taking a long or Long on the level data. Then it walks the level's class
     * hierarchy and writes the first long field whose lowercased name contains "gametime". Any
     * failure in either step is silently ignored.
     */
    private static void setGameTime(ServerLevel level, long newGameTime) {
        if (level == null) return;
        try {
            Object data = level.getLevelData();
            if (data != null) {
                for (Method m : data.getClass().getMethods()) {
                    if (!m.getName().equals("setGameTime")) continue;
                    Class<?>[] p = m.getParameterTypes();
                    if (p.length == 1 && (p[0] == long.class || p[0] == Long.class)) {
                        m.invoke(data, newGameTime);
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            for (Class<?> c = level.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() != long.class) continue;
                    String n = f.getName().toLowerCase(Locale.ROOT);
                    if (n.contains("gametime")) {
                        f.setAccessible(true);
                        f.setLong(level, newGameTime);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The player's own interact flag is always required. On an integrated server, or with no
     * server, that flag alone decides; on a dedicated server the config must also allow
     * interaction.
     */
    static boolean isInteractAllowed(ServerPlayer sp) {
        if (!NoClipState.isInteractInNoClip(sp)) return false;
        if (sp.server == null || !sp.server.isDedicatedServer()) return true;
        return NoClipNeoConfig.SERVER.allowInteractInNoClip.get();
    }

    /**
     * Stricter than isInteractAllowed: on a dedicated server both interaction and block breaking
     * must be enabled in config.
     */
    private static boolean isBlockBreakAllowed(ServerPlayer sp) {
        if (!NoClipState.isInteractInNoClip(sp)) return false;
        if (sp.server == null || !sp.server.isDedicatedServer()) return true;
        return NoClipNeoConfig.SERVER.allowInteractInNoClip.get()
                && NoClipNeoConfig.SERVER.allowBlockBreakInNoClip.get();
    }

    /**
     * Compares squared distances, and the bound is inclusive. For example, distance 16 matches any
     * living player within 256 squared blocks.
     */
    private static boolean hasNearbyPlayer(ServerPlayer self, double distance) {
        double maxSq = distance * distance;
        for (ServerPlayer other : self.serverLevel().players()) {
            if (other == self) continue;
            if (!other.isAlive()) continue;
            if (other.level() != self.level()) continue;
            if (self.distanceToSqr(other) <= maxSq) {
                return true;
            }
        }
        return false;
    }

    /**
     * State is cleared before the sync so the client and server agree. The message goes to the
     * action bar, and the push-out then frees a player left inside blocks.
     */
    private static void disableByServerPolicy(ServerPlayer sp, String message) {
        NoClipState.setEnabled(sp, false);
        sp.noPhysics = false;
        forceDisableAndRestore(sp);
        PacketDistributor.sendToPlayer(sp, new NoClipStateSyncPayload(false));
        sp.displayClientMessage(Component.literal(message), true);
        pushPlayerOutOfBlocks(sp, 4);
    }

    /**
     * Resets flight to what the current game mode allows: spectators are kept flying, creative
     * players keep their current flying state, and every other mode loses flight.
     */
    static void forceDisableAndRestore(ServerPlayer sp) {
        NoClipState.setEnabled(sp, false);
        sp.noPhysics = false;

        GameType now = sp.gameMode.getGameModeForPlayer();

        boolean creative = (now == GameType.CREATIVE);
        boolean spectator = (now == GameType.SPECTATOR);

        sp.getAbilities().mayfly = creative || spectator;
        if (spectator) sp.getAbilities().flying = true;
        else if (!creative) sp.getAbilities().flying = false;

        sp.onUpdateAbilities();
    }

    /**
     * Creative takes the stored creative fly speed and spectator takes the NoClip fly speed, both
     * clamped. Survival and adventure only lose invulnerability and instant building. Any other
     * mode is left unchanged.
     */
    static void applyModeAbilities(ServerPlayer sp, GameType mode) {
        if (mode == GameType.CREATIVE) {
            sp.noPhysics = false;
            sp.getAbilities().invulnerable = true;
            sp.getAbilities().instabuild = true;
            sp.getAbilities().mayfly = true;

            sp.getAbilities().setFlyingSpeed(clampSpeed(NoClipState.getCreativeFlySpeed(sp)));

            sp.onUpdateAbilities();
            return;
        }

        if (mode == GameType.SURVIVAL || mode == GameType.ADVENTURE) {
            sp.noPhysics = false;
            sp.getAbilities().invulnerable = false;
            sp.getAbilities().instabuild = false;
            sp.onUpdateAbilities();
            return;
        }

        if (mode == GameType.SPECTATOR) {
            sp.noPhysics = true;
            sp.getAbilities().mayfly = true;
            sp.getAbilities().flying = true;
            sp.getAbilities().setFlyingSpeed(clampSpeed(NoClipState.getNoClipFlySpeed(sp)));
            sp.onUpdateAbilities();
        }
    }

    /**
     * Returns false at once when the player collides with nothing. Otherwise it searches outward
     * from distance 0 to maxDistance and stops at the first free spot; a negative maxDistance
     * checks only distance 0.
     */
    public static boolean pushPlayerOutOfBlocks(ServerPlayer sp, int maxDistance) {
        if (sp == null || sp.level() == null) return false;
        if (sp.level().noCollision(sp, sp.getBoundingBox())) return false;

        double baseX = sp.getX();
        double baseY = sp.getY();
        double baseZ = sp.getZ();
        AABB box = sp.getBoundingBox();

        // At each distance the upward-only pass runs first, so moving up is preferred over moving
        // down by the same amount.
        for (int dist = 0; dist <= Math.max(0, maxDistance); dist++) {
            if (tryPushAtDistance(sp, box, baseX, baseY, baseZ, dist, false)) return true;
            if (tryPushAtDistance(sp, box, baseX, baseY, baseZ, dist, true)) return true;
        }
        return false;
    }

    /**
     * Candidates lie on a shell where vertical plus horizontal offset equals dist. For dist 2 that
     * is dy 0 with ring 2, dy ±1 with ring 1, and dy ±2 with ring 0; the negative dy values are
     * tried only when allowNegativeY is set.
     */
    private static boolean tryPushAtDistance(ServerPlayer sp, AABB box, double baseX, double baseY, double baseZ, int dist, boolean allowNegativeY) {
        if (dist == 0) {
            return tryPushCandidate(sp, box, baseX, baseY, baseZ);
        }

        for (int dy = 0; dy <= dist; dy++) {
            int horizontal = dist - dy;
            if (tryPushHorizontalRing(sp, box, baseX, baseY + dy, baseZ, horizontal)) return true;
            if (allowNegativeY && dy > 0 && tryPushHorizontalRing(sp, box, baseX, baseY - dy, baseZ, horizontal)) return true;
        }
        return false;
    }

    /**
     * Walks a diamond of the given radius in whole blocks. For radius 1 the points are (-1,0),
     * (0,1), (0,-1) and (1,0); the dzAbs check stops a point where dzAbs is 0 from being tried
     * twice.
     */
    private static boolean tryPushHorizontalRing(ServerPlayer sp, AABB box, double baseX, double y, double baseZ, int radius) {
        if (radius == 0) return tryPushCandidate(sp, box, baseX, y, baseZ);

        for (int dx = -radius; dx <= radius; dx++) {
            int dzAbs = radius - Math.abs(dx);
            if (tryPushCandidate(sp, box, baseX + dx, y, baseZ + dzAbs)) return true;
            if (dzAbs != 0 && tryPushCandidate(sp, box, baseX + dx, y, baseZ - dzAbs)) return true;
        }
        return false;
    }

    /**
     * Offsets are relative to the current position, which stays unchanged until a candidate
     * succeeds. The displacement is added to the player's velocity after teleporting.
     */
    private static boolean tryPushCandidate(ServerPlayer sp, AABB box, double x, double y, double z) {
        AABB moved = box.move(x - sp.getX(), y - sp.getY(), z - sp.getZ());
        if (!sp.level().noCollision(sp, moved)) return false;

        double oldX = sp.getX();
        double oldY = sp.getY();
        double oldZ = sp.getZ();
        Vec3 oldMotion = sp.getDeltaMovement();

        double pushX = x - oldX;
        double pushY = y - oldY;
        double pushZ = z - oldZ;

        sp.teleportTo(x, y, z);
        sp.setDeltaMovement(oldMotion.add(pushX, pushY, pushZ));
        return true;
    }

    /**
     * Keeps speeds between 0.01 and 8. For example, 0 becomes 0.01 and 12 becomes 8.
     */
    static float clampSpeed(float v) {
        if (v < 0.01f) return 0.01f;
        return Math.min(v, 8.0f);
    }
}
