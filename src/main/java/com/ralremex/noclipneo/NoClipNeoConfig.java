/*
 * Declares every setting of the mod as three independent ModConfigSpec trees, built once in a
 * static initializer: per-player client preferences, common rules and dedicated-server rules. Each
 * inner holder class receives its own builder and defines its values through it. That builder is
 * then built into the matching spec, so a holder's values belong to exactly that spec. Push and
 * pop calls inside the constructors set the section path of each key in the written TOML file. The
 * spec fields are what gets registered with the mod container; the holder fields are what callers
 * read and set, and the save helpers write changes back.
 */
package com.ralremex.noclipneo;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Static-only container: the nested Client, Common and Server classes carry the value handles,
 * while this class owns the spec each set was built into.
 */
public final class NoClipNeoConfig {

    /** Upper bound for the fly speed settings. */
    public static final double MAX_SPEED = 8.0;

    /**
     * Spec for the client file; CLIENT holds the value handles that were defined while this spec
     * was being built.
     */
    public static final ModConfigSpec CLIENT_SPEC;
    public static final Client CLIENT;

    /**
     * Spec and handles for the common file, built from a builder of its own so its keys never mix
     * with client or server keys.
     */
    public static final ModConfigSpec COMMON_SPEC;
    public static final Common COMMON;

    /**
     * Dedicated-server authoritative settings, registered as a {@code SERVER} config.
     */
    public static final ModConfigSpec SERVER_SPEC;
    /**
     * Handles for the server file; several key names repeat those in Common, but they live in a
     * separate spec and section, so the two sets stay independent here.
     */
    public static final Server SERVER;

    static {
        // Each spec gets a fresh builder, and the holder constructor must run before build(),
        // because build() only captures the values defined on the builder so far; building first
        // would give a spec with no keys.
        ModConfigSpec.Builder cb = new ModConfigSpec.Builder();
        CLIENT = new Client(cb);
        CLIENT_SPEC = cb.build();

        // Same construct-then-build order for the common spec, then again for the server spec, so
        // all six final fields are assigned when class initialization ends.
        ModConfigSpec.Builder gb = new ModConfigSpec.Builder();
        COMMON = new Common(gb);
        COMMON_SPEC = gb.build();

        ModConfigSpec.Builder sb = new ModConfigSpec.Builder();
        SERVER = new Server(sb);
        SERVER_SPEC = sb.build();
    }

    /**
     * Private constructor: only static members are used, so no instance is ever created.
     */
    private NoClipNeoConfig() {
    }

    /**
     * Calls save() on the client spec so values changed through set() on the CLIENT handles are
     * written to its config file; the common and server helpers below do the same for their own
     * specs.
     */
    public static void saveClient() {
        CLIENT_SPEC.save();
    }

    public static void saveCommon() {
        COMMON_SPEC.save();
    }

    public static void saveServer() {
        SERVER_SPEC.save();
    }

    /**
     * Per-player client preferences; every key is defined inside the client section, so each TOML
     * path has the form client.<key>.
     */
    public static final class Client {
        public final ModConfigSpec.DoubleValue noclipFlySpeed;
        public final ModConfigSpec.DoubleValue creativeFlySpeed;
        public final ModConfigSpec.DoubleValue noclipVerticalSpeed;
        public final ModConfigSpec.DoubleValue creativeVerticalSpeed;
        public final ModConfigSpec.DoubleValue speedStep;
        public final ModConfigSpec.DoubleValue timeSpeedMultiplier;
        public final ModConfigSpec.BooleanValue timeSpeedHoldMode;
        public final ModConfigSpec.BooleanValue nightDayEnabled;
        public final ModConfigSpec.DoubleValue nightDaySkipSeconds;
        public final ModConfigSpec.DoubleValue timePresetTransitionSeconds;
        public final ModConfigSpec.IntValue presetDawnTime;
        public final ModConfigSpec.IntValue presetNoonTime;
        public final ModConfigSpec.IntValue presetDuskTime;
        public final ModConfigSpec.IntValue presetNightTime;
        public final ModConfigSpec.BooleanValue timePresetInstant;
        public final ModConfigSpec.IntValue nightDayStartTime;
        public final ModConfigSpec.IntValue nightDayEndTime;
        public final ModConfigSpec.BooleanValue noclipNoInertia;
        public final ModConfigSpec.BooleanValue creativeNoInertia;
        public final ModConfigSpec.BooleanValue linkedSpeedMode;
        public final ModConfigSpec.BooleanValue showNoclipIcon;
        public final ModConfigSpec.BooleanValue showHudText;
        public final ModConfigSpec.IntValue iconCorner;
        public final ModConfigSpec.BooleanValue enableSounds;
        public final ModConfigSpec.BooleanValue glowBlockHighlightEnabled;
        public final ModConfigSpec.BooleanValue interactInNoClip;
        public final ModConfigSpec.BooleanValue placeAirBlockNoClip;
        public final ModConfigSpec.BooleanValue placeAirBlockCreative;
        public final ModConfigSpec.BooleanValue smartCulling;
        /**
         * Client-side preference; the server spec has its own allowInstantBreakInNoClip key, whose
         * comment says a false value forces instant-break off regardless of this flag.
         */
        public final ModConfigSpec.BooleanValue instantBreakSurvivalNoClip;
        /** Show the selection outline (block highlight) in Creative mode (NoClip OFF). */
        public final ModConfigSpec.BooleanValue blockHighlightCreative;
        /** Show the selection outline (block highlight) while NoClip is active. */
        public final ModConfigSpec.BooleanValue blockHighlightNoClip;
        /** Show the selection outline (block highlight) in Survival-like modes (NoClip OFF). */
        public final ModConfigSpec.BooleanValue blockHighlightSurvival;
        /** Field-of-view override for Survival/Adventure/Hardcore (NoClip OFF). 0 = follow the game's FOV setting. */
        public final ModConfigSpec.IntValue fovSurvival;
        /** Field-of-view override while NoClip is enabled. 0 = follow the game's FOV setting. */
        public final ModConfigSpec.IntValue fovNoClip;
        /** Field-of-view override for Creative flight when NoClip is OFF. 0 = follow the game's FOV setting. */
        public final ModConfigSpec.IntValue fovCreativeFlight;

        /**
         * Four fixed profile slots, each a separate string key rather than one list, so each slot
         * is read and saved independently.
         */
        public final ModConfigSpec.ConfigValue<String> profile1;
        public final ModConfigSpec.ConfigValue<String> profile2;
        public final ModConfigSpec.ConfigValue<String> profile3;
        public final ModConfigSpec.ConfigValue<String> profile4;

        // Saved custom client UI layout order.
        public final ModConfigSpec.ConfigValue<String> uiOrderFlightBlock;
        public final ModConfigSpec.ConfigValue<String> uiOrderMasterMode;
        public final ModConfigSpec.ConfigValue<String> uiOrderHud;
        public final ModConfigSpec.ConfigValue<String> uiOrderFov;
        public final ModConfigSpec.ConfigValue<String> uiOrderTime;
        public final ModConfigSpec.ConfigValue<String> uiOrderProfiles;
        public final ModConfigSpec.ConfigValue<String> uiSectionOrder;

        /**
         * Package-private so only the static initializer builds it; every define call sits between
         * the push here and the single pop at the end, keeping all keys in the client section.
         */
        Client(ModConfigSpec.Builder b) {
            b.comment("Client-side settings.").push("client");

            // Each fly and vertical speed is bounded to 0.01 through MAX_SPEED (8.0); a loaded
            // value outside that range fails validation and is corrected to the default, which is
            // 0.12 for NoClip and 0.10 for Creative.
            noclipFlySpeed = b.comment("Fly speed while NoClip is enabled.")
                    .defineInRange("noclipFlySpeed", 0.12D, 0.01D, MAX_SPEED);

            creativeFlySpeed = b.comment("Fly speed in Creative when NoClip is OFF.")
                    .defineInRange("creativeFlySpeed", 0.10D, 0.01D, MAX_SPEED);

            noclipVerticalSpeed = b.comment("Vertical speed (up/down) while NoClip is enabled.")
                    .defineInRange("noclipVerticalSpeed", 0.12D, 0.01D, MAX_SPEED);

            creativeVerticalSpeed = b.comment("Vertical speed (up/down) in Creative when NoClip is OFF.")
                    .defineInRange("creativeVerticalSpeed", 0.10D, 0.01D, MAX_SPEED);

            // Step is bounded to 0.005..1.0; with the defaults, one step from the NoClip speed of
            // 0.12 gives 0.17 going up or 0.07 going down.
            speedStep = b.comment("How much speed changes per key press (speed up / down).")
                    .defineInRange("speedStep", 0.05D, 0.005D, 1.0D);

            // Range 0.0 to 2000.0; per the key comment, 0.0 selects real time rather than a
            // stopped clock, so at its lower bound the value acts as a mode switch and not as a
            // plain factor.
            timeSpeedMultiplier = b.comment("Time speed multiplier used by the Time Speed Activate key (singleplayer only). 0.0 = Real Time.")
                    .defineInRange("timeSpeedMultiplier", 1.0D, 0.0D, 2000.0D);

            timeSpeedHoldMode = b.comment("If true, Time Speed Activate is HOLD. If false, it is TOGGLE (singleplayer only).")
                    .define("timeSpeedHoldMode", true);

            nightDayEnabled = b.comment("If true, night automatically fast-forwards to dawn (singleplayer only).")
                    .define("nightDayEnabled", false);

            // Night-skip duration is bounded to 1..30 seconds and the preset transition (next key)
            // to 0.1..30 seconds, so neither duration can be zero.
            nightDaySkipSeconds = b.comment("How many seconds it takes to fast-forward night into dawn (singleplayer only).")
                    .defineInRange("nightDaySkipSeconds", 4.0D, 1.0D, 30.0D);

            timePresetTransitionSeconds = b.comment("How many seconds it takes to transition when selecting Dawn/Noon/Dusk/Night (singleplayer only).")
                    .defineInRange("timePresetTransitionSeconds", 1.5D, 0.1D, 30.0D);

            // Every time-of-day key is limited to 0..23999, the tick positions within one
            // 24000-tick Minecraft day; the default presets put dawn at 1000 and noon, dusk and
            // night 6000 ticks apart.
            presetDawnTime = b.comment("Minecraft time used for the Dawn preset / hotkey.")
                    .defineInRange("presetDawnTime", 1000, 0, 23999);

            presetNoonTime = b.comment("Minecraft time used for the Noon preset / hotkey.")
                    .defineInRange("presetNoonTime", 6000, 0, 23999);

            presetDuskTime = b.comment("Minecraft time used for the Dusk preset / hotkey.")
                    .defineInRange("presetDuskTime", 12000, 0, 23999);

            presetNightTime = b.comment("Minecraft time used for the Night preset / hotkey.")
                    .defineInRange("presetNightTime", 18000, 0, 23999);

            timePresetInstant = b.comment("If true, Dawn/Noon/Dusk/Night presets jump instantly instead of sliding.")
                    .define("timePresetInstant", false);

            // No check relates start to end: the defaults 12500 and 500 describe a window that
            // runs past 23999 and wraps to 0, covering 11500 + 500 = 12000 ticks.
            nightDayStartTime = b.comment("Minecraft time at which the automatic night-to-day transition begins.")
                    .defineInRange("nightDayStartTime", 12500, 0, 23999);

            nightDayEndTime = b.comment("Minecraft time at which the automatic night-to-day transition ends.")
                    .defineInRange("nightDayEndTime", 500, 0, 23999);

            // Inertia is configured separately for NoClip (default on) and Creative flight
            // (default off), so each mode keeps its own setting.
            noclipNoInertia = b.comment("If true, stopping input in NoClip stops instantly (no drifting).")
                    .define("noclipNoInertia", true);

            creativeNoInertia = b.comment("If true, stopping input while flying in Creative stops instantly (no drifting).")
                    .define("creativeNoInertia", false);

            // Defaults to linked; the vertical speed keys are still stored separately in the file
            // whatever this flag holds.
            linkedSpeedMode = b.comment("If true, horizontal and vertical speed sliders are linked (they move together).")
                    .define("linkedSpeedMode", true);

            showNoclipIcon = b.comment("Show a small icon on the HUD while NoClip is enabled.")
                    .define("showNoclipIcon", true);

            showHudText = b.comment("Show temporary HUD text readouts for speed, time controls, and profile notifications.")
                    .define("showHudText", true);

            // Only the corner codes 0 to 3 pass validation; the meaning of each code is given only
            // in the key comment.
            iconCorner = b.comment("HUD icon corner: 0=TopLeft, 1=TopRight, 2=BottomLeft, 3=BottomRight.")
                    .defineInRange("iconCorner", 1, 0, 3);

            enableSounds = b.comment("Play sounds when toggling NoClip.")
                    .define("enableSounds", true);

            glowBlockHighlightEnabled = b.comment("When enabled, block highlights are drawn with a brighter glow-style outline in every mode where block highlighting is ON.")
                    .define("glowBlockHighlightEnabled", false);

            // These interaction and place-below-feet flags are per-player preferences; the server
            // section has its own allow switches for the same actions, and its comments describe
            // them as overriding the client.
            interactInNoClip = b.comment("Allow block interaction (break/place/right-click) while NoClip is enabled.")
                    .define("interactInNoClip", true);
            placeAirBlockNoClip = b.comment("Allow placing a block directly below your feet while in NoClip, when looking down into empty space.")
                    .define("placeAirBlockNoClip", true);
            placeAirBlockCreative = b.comment("Allow placing a block directly below your feet while flying in Creative (with NoClip OFF), when looking down into empty space.")
                    .define("placeAirBlockCreative", false);
            smartCulling = b.comment("Use vanilla smart culling while NoClip is active. Turn OFF for stable underground visibility while phasing through terrain.")
                    .define("smartCulling", false);

            instantBreakSurvivalNoClip = b.comment("If true, blocks break instantly while NoClip is enabled in Survival-like modes.")
                    .define("instantBreakSurvivalNoClip", false);

            // Highlight is split into three flags by mode (Creative, NoClip, Survival-like), all
            // on by default, so one mode can be turned off without affecting the others.
            blockHighlightCreative = b.comment("Render the selection outline (block highlight) while in Creative mode (NoClip OFF).")
                    .define("blockHighlightCreative", true);
            blockHighlightNoClip = b.comment("Render the selection outline (block highlight) while NoClip is enabled.")
                    .define("blockHighlightNoClip", true);
            blockHighlightSurvival = b.comment("Render the selection outline (block highlight) while in Survival/Adventure/Hardcore (NoClip OFF).")
                    .define("blockHighlightSurvival", true);

            // FOV overrides (0 = follow the game's FOV setting).
            fovSurvival = b.comment("FOV override for Survival/Adventure/Hardcore (NoClip OFF). 0 = use game's FOV setting.")
                    .defineInRange("fovSurvival", 0, 0, 110);
            // Each FOV override accepts 0..110, where 0 is the sentinel for following the game's
            // setting, so the smallest explicit override is 1.
            fovNoClip = b.comment("FOV override while NoClip is enabled. 0 = use game's FOV setting.")
                    .defineInRange("fovNoClip", 0, 0, 110);
            fovCreativeFlight = b.comment("FOV override for Creative flight when NoClip is OFF. 0 = use game's FOV setting.")
                    .defineInRange("fovCreativeFlight", 0, 0, 110);

            // Each profile slot is one serialized string with an empty default; its format is not
            // defined in this class, so the spec checks only that the value is a String.
            profile1 = b.comment("Profile slot 1 (serialized).").define("profile1", "");
            profile2 = b.comment("Profile slot 2 (serialized).").define("profile2", "");
            profile3 = b.comment("Profile slot 3 (serialized).").define("profile3", "");
            profile4 = b.comment("Profile slot 4 (serialized).").define("profile4", "");

            uiOrderFlightBlock = b.comment("Saved custom row order for the Flight and Block Controls section.")
                    .define("uiOrderFlightBlock", "");
            // Layout orders are stored as opaque strings next to the other client keys, and
            // validation checks only their type.
            uiOrderMasterMode = b.comment("Saved custom row order for the Noclip Master Mode section.")
                    .define("uiOrderMasterMode", "");
            uiOrderHud = b.comment("Saved custom row order for the HUD Control section.")
                    .define("uiOrderHud", "");
            uiOrderFov = b.comment("Saved custom row order for the Field of View section.")
                    .define("uiOrderFov", "");
            uiOrderTime = b.comment("Saved custom row order for the Extra Time Controls section.")
                    .define("uiOrderTime", "");
            uiOrderProfiles = b.comment("Saved custom row order for the Save Profiles section.")
                    .define("uiOrderProfiles", "");
            // Orders the menu sections themselves, while the other uiOrder keys order the rows
            // within one section.
            uiSectionOrder = b.comment("Saved custom order for the left menu sections.")
                    .define("uiSectionOrder", "");

            // Closes the client section opened at the start of the constructor, balancing its
            // single push before build() runs.
            b.pop();
        }
    }

    /**
     * Common rules under the common section; the same five key names, with the same defaults, are
     * repeated in Server inside the separate server spec.
     */
    public static final class Common {
        public final ModConfigSpec.BooleanValue allowInSurvival;
        public final ModConfigSpec.BooleanValue allowInAdventure;
        public final ModConfigSpec.BooleanValue allowInSpectator;

        public final ModConfigSpec.BooleanValue allowOnDedicatedServer;
        /**
         * Permission level is limited to 0..4, the vanilla operator levels; the default 2 is the
         * level the key comment calls OP.
         */
        public final ModConfigSpec.IntValue requirePermissionLevelOnServer;

        /**
         * Package-private; one push and one pop bracket all five definitions, so every key path
         * begins with common.
         */
        Common(ModConfigSpec.Builder b) {
            b.comment("Server/common rules.").push("common");

            allowInSurvival = b.comment("Allow enabling NoClip outside of Creative/Spectator. Default: false.")
                    .define("allowInSurvival", false);

            allowInAdventure = b.comment("Allow enabling NoClip in Adventure mode. Default: false.")
                    .define("allowInAdventure", false);

            allowInSpectator = b.comment("Allow enabling NoClip in Spectator mode. Default: true.")
                    .define("allowInSpectator", true);

            allowOnDedicatedServer = b.comment("If true, allow NoClip to function on dedicated servers (subject to permission).")
                    .define("allowOnDedicatedServer", true);

            requirePermissionLevelOnServer = b.comment("Minimum permission level required to toggle NoClip on a dedicated server. Default: 2 (OP).")
                    .defineInRange("requirePermissionLevelOnServer", 2, 0, 4);

            b.pop();
        }
    }

    /**
     * Dedicated-server rules. Where a setting also exists on the client, the server's value wins.
     */
    public static final class Server {
        // --- Access / master gate ---
        /** Master on/off for NoClip Neo on this server. */
        public final ModConfigSpec.BooleanValue serverEnabled;
        /** Allow NoClip while already in Survival. */
        public final ModConfigSpec.BooleanValue allowInSurvival;
        /** Allow NoClip while in Adventure. */
        public final ModConfigSpec.BooleanValue allowInAdventure;
        /** Allow NoClip while in Spectator. */
        public final ModConfigSpec.BooleanValue allowInSpectator;
        /** Whether NoClip Neo may operate on a dedicated server at all. */
        public final ModConfigSpec.BooleanValue allowOnDedicatedServer;
        /** Minimum permission level required to toggle NoClip (0=all .. 4). */
        public final ModConfigSpec.IntValue requirePermissionLevelOnServer;
        /** Enable a whitelist gate. If true, only listed players may use NoClip. */
        public final ModConfigSpec.BooleanValue whitelistEnabled;
        /** Whitelisted player names or UUID strings. Used only when whitelistEnabled=true. */
        public final ModConfigSpec.ConfigValue<List<? extends String>> whitelist;
        /** Enable a blacklist gate. Listed players may never use NoClip. */
        public final ModConfigSpec.BooleanValue blacklistEnabled;
        /** Blacklisted player names or UUID strings. Used only when blacklistEnabled=true. */
        public final ModConfigSpec.ConfigValue<List<? extends String>> blacklist;

        // --- Movement limits ---
        /** Enforce server-side fly speed clamps. */
        public final ModConfigSpec.BooleanValue enforceSpeedCap;
        /** Max NoClip fly speed the server allows when the cap is enforced. */
        public final ModConfigSpec.DoubleValue maxNoClipFlySpeed;
        /** Max Creative/Spectator fly speed the server allows when the cap is enforced. */
        public final ModConfigSpec.DoubleValue maxCreativeFlySpeed;
        /** Cooldown, in ticks, between NoClip toggles per player. 0 disables the cooldown. */
        public final ModConfigSpec.IntValue toggleCooldownTicks;

        // --- Interaction ---
        /** Allow block interaction (place/interact/use) while NoClipping. */
        public final ModConfigSpec.BooleanValue allowInteractInNoClip;
        /** Allow NoClip Neo's special place-a-block-beneath-your-feet feature. */
        public final ModConfigSpec.BooleanValue allowPlaceAirInNoClip;
        /** Allow block breaking while NoClipping. */
        public final ModConfigSpec.BooleanValue allowBlockBreakInNoClip;
        /** Allow instant-break in Survival/Adventure while NoClipping. */
        public final ModConfigSpec.BooleanValue allowInstantBreakInNoClip;

        // --- Safety / anti-abuse ---
        /** Forcefully disable NoClip if another player comes within the configured distance. */
        public final ModConfigSpec.BooleanValue disableNoClipNearPlayers;
        /** Distance in blocks used by disableNoClipNearPlayers. */
        public final ModConfigSpec.DoubleValue disableNoClipNearPlayersDistance;

        // --- Dedicated-server global time control ---
        /** VANILLA, PAUSED, REAL_TIME or SPEED_MULTIPLIER. */
        public final ModConfigSpec.ConfigValue<String> globalTimeMode;
        /** Global multiplier used when globalTimeMode=SPEED_MULTIPLIER. */
        public final ModConfigSpec.DoubleValue globalTimeSpeedMultiplier;
        /** Enable night fast-forward on the dedicated server. */
        public final ModConfigSpec.BooleanValue globalNightDayEnabled;
        /** Real seconds used to advance night into day when global night-skip is enabled. */
        public final ModConfigSpec.DoubleValue globalNightDaySkipSeconds;
        /** Minecraft time where the night skip begins. */
        public final ModConfigSpec.IntValue globalNightDayStartTime;
        /** Minecraft time where the night skip ends. */
        public final ModConfigSpec.IntValue globalNightDayEndTime;

        /**
         * Builds nested sections: the outer push opens server, and the movement, interaction and
         * time groups each push and pop inside it. This gives key paths such as
         * server.movement.enforceSpeedCap and server.time.globalTimeMode, while the access keys
         * sit directly under server.
         */
        Server(ModConfigSpec.Builder b) {
            b.comment("Dedicated-server rules for NoClip Neo.\n"
                            + "This file is authoritative on a dedicated server. If the same setting also exists on the client, the server wins.\n"
                            + "Leave restrictive features OFF if you want the current singleplayer-style behaviour on a private server.")
                    .push("server");

            serverEnabled = b.comment("Master on/off switch for NoClip Neo on a dedicated server.\n"
                            + "If false, all NoClip requests are denied and active NoClip sessions are forced off.")
                    .define("serverEnabled", true);

            allowInSurvival = b.comment("Allow enabling NoClip while the player is in Survival mode.\n"
                            + "Recommended OFF on public servers.")
                    .define("allowInSurvival", false);

            allowInAdventure = b.comment("Allow enabling NoClip while the player is in Adventure mode.")
                    .define("allowInAdventure", false);

            allowInSpectator = b.comment("Allow enabling NoClip while the player is already in Spectator mode.")
                    .define("allowInSpectator", true);

            allowOnDedicatedServer = b.comment("If true, allow NoClip Neo to operate on dedicated servers, subject to the rules below.")
                    .define("allowOnDedicatedServer", true);

            // Same 0..4 range and default 2 as the common key of the same name, but stored in the
            // server file.
            requirePermissionLevelOnServer = b.comment("Minimum vanilla permission level required to toggle NoClip on a dedicated server.\n"
                            + "0=everyone, 2=OP, 3/4=stricter OP.\n"
                            + "If whitelistEnabled=true, the whitelist is still honoured as an additional gate.")
                    .defineInRange("requirePermissionLevelOnServer", 2, 0, 4);

            whitelistEnabled = b.comment("If true, only players listed in 'whitelist' may use NoClip.\n"
                            + "Entries may be exact player names or UUID strings.")
                    .define("whitelistEnabled", false);

            // defineListAllowEmpty accepts an empty list, which is also the default, and its
            // validator admits an element only if it is a String; names and UUID strings share one
            // list and are not parsed here.
            whitelist = b.comment("Allowed players when whitelistEnabled=true.\n"
                            + "Examples: \"b3c3b4c0-1234-5678-9abc-def012345678\" or \"PlayerName\".")
                    .defineListAllowEmpty("whitelist", List.of(), o -> o instanceof String);

            // The blacklist-before-whitelist order stated in the comment is not enforced by this
            // spec, which only stores the flags and lists.
            blacklistEnabled = b.comment("If true, players listed in 'blacklist' may not use NoClip.\n"
                            + "Blacklist is checked before whitelist.")
                    .define("blacklistEnabled", false);

            blacklist = b.comment("Blocked players when blacklistEnabled=true.\n"
                            + "Entries may be exact player names or UUID strings.")
                    .defineListAllowEmpty("blacklist", List.of(), o -> o instanceof String);

            // Opens server.movement; disableNoClipNearPlayers and its distance are defined before
            // this section's pop, so they are written here despite being grouped separately among
            // the field declarations.
            b.comment("Movement and anti-spam controls.\n"
                            + "These settings only affect dedicated servers.")
                    .push("movement");

            // The speed cap is off by default; both maxima default to 5.0 and share the
            // 0.01..MAX_SPEED range of the client speeds, so even a capped server allows at most
            // 8.0.
            enforceSpeedCap = b.comment("If true, the server clamps requested fly speeds to the maximum values below.\n"
                            + "This affects actual server-authoritative movement, not just the slider display.")
                    .define("enforceSpeedCap", false);

            maxNoClipFlySpeed = b.comment("Maximum allowed NoClip fly speed when enforceSpeedCap=true.")
                    .defineInRange("maxNoClipFlySpeed", 5.0D, 0.01D, MAX_SPEED);

            maxCreativeFlySpeed = b.comment("Maximum allowed Creative/Spectator fly speed when enforceSpeedCap=true.")
                    .defineInRange("maxCreativeFlySpeed", 5.0D, 0.01D, MAX_SPEED);

            // Cooldown is bounded to 0..1200 ticks, up to 60 seconds at 20 ticks per second; for
            // example, 40 would mean 2 seconds between toggles.
            toggleCooldownTicks = b.comment("Cooldown between NoClip toggles per player, in ticks.\n"
                            + "20 ticks = 1 second. 0 disables the cooldown.")
                    .defineInRange("toggleCooldownTicks", 0, 0, 1200);

            disableNoClipNearPlayers = b.comment("If true, NoClip is automatically disabled when another player comes within the configured distance.\n"
                            + "Useful for anti-abuse on multiplayer servers.")
                    .define("disableNoClipNearPlayers", false);

            // Distance is bounded to 1..128 blocks, default 8, and takes effect only together with
            // the flag above.
            disableNoClipNearPlayersDistance = b.comment("Distance in blocks used when disableNoClipNearPlayers=true.")
                    .defineInRange("disableNoClipNearPlayersDistance", 8.0D, 1.0D, 128.0D);

            // Returns to the server section before the interaction group is opened, so interaction
            // is a sibling of movement rather than a child.
            b.pop();

            // Opens server.interaction; all four allow switches default to true, so none of them
            // restricts anything until changed.
            b.comment("Interaction restrictions while NoClip is active.\n"
                            + "These are server-authoritative. When disabled here, the server refuses the action even if a client toggle says otherwise.")
                    .push("interaction");

            allowInteractInNoClip = b.comment("Master switch for normal block interaction while NoClip is active.\n"
                            + "If false, right-click interaction is blocked and the player's local 'Interact in NoClip' preference is ignored.")
                    .define("allowInteractInNoClip", true);

            allowPlaceAirInNoClip = b.comment("Allow the special 'Place block in air below feet' NoClip feature on a dedicated server.")
                    .define("allowPlaceAirInNoClip", true);

            allowBlockBreakInNoClip = b.comment("Allow breaking blocks while NoClip is active.\n"
                            + "If false, block breaking is cancelled server-side.")
                    .define("allowBlockBreakInNoClip", true);

            allowInstantBreakInNoClip = b.comment("Allow instant-break while NoClip is active in Survival/Adventure.\n"
                            + "If false, the client option is ignored and instant-break is forced OFF server-side.")
                    .define("allowInstantBreakInNoClip", true);

            // Back at server level so the time group becomes the third sibling section.
            b.pop();

            b.comment("Dedicated-server global time control.\n"
                            + "These settings affect everyone on the server and are ignored in singleplayer/integrated worlds.")
                    .push("time");

            // Defined with a String default, so validation checks only that the value is a String;
            // the four mode names appear only in the key comment.
            globalTimeMode = b.comment("Global time mode for dedicated servers.\n"
                            + "Valid values: VANILLA, PAUSED, REAL_TIME, SPEED_MULTIPLIER.\n"
                            + "VANILLA = normal Minecraft daylight cycle.\n"
                            + "PAUSED = time stands still.\n"
                            + "REAL_TIME = a full Minecraft day lasts 24 real hours.\n"
                            + "SPEED_MULTIPLIER = server uses globalTimeSpeedMultiplier below.")
                    .define("globalTimeMode", "VANILLA");

            // Range 0.0..64.0, narrower than the client multiplier's 2000.0; per the key comment,
            // 0.5 halves and 2.0 doubles speed relative to vanilla.
            globalTimeSpeedMultiplier = b.comment("Used only when globalTimeMode=SPEED_MULTIPLIER.\n"
                            + "1.0 = vanilla speed, 0.5 = half speed, 2.0 = double speed.")
                    .defineInRange("globalTimeSpeedMultiplier", 1.0D, 0.0D, 64.0D);

            globalNightDayEnabled = b.comment("If true, night automatically fast-forwards into day for everyone on the dedicated server.\n"
                            + "This can be combined with REAL_TIME or SPEED_MULTIPLIER.")
                    .define("globalNightDayEnabled", false);

            // Global skip duration is bounded to 1..60 seconds, twice the client's upper bound of
            // 30.
            globalNightDaySkipSeconds = b.comment("How many real seconds the automatic night skip should take when globalNightDayEnabled=true.")
                    .defineInRange("globalNightDaySkipSeconds", 8.0D, 1.0D, 60.0D);

            // The global defaults of 13000 to 1000 also wrap past 23999, covering 11000 + 1000 =
            // 12000 ticks, but start 500 ticks later than the client default of 12500.
            globalNightDayStartTime = b.comment("Night-skip start time in Minecraft ticks. Default 13000.")
                    .defineInRange("globalNightDayStartTime", 13000, 0, 23999);

            globalNightDayEndTime = b.comment("Night-skip end time in Minecraft ticks. Default 1000.")
                    .defineInRange("globalNightDayEndTime", 1000, 0, 23999);

            // Closes time; the following pop closes the outer server section, leaving the builder
            // at its root before build() is called.
            b.pop();

            b.pop();
        }
    }
}
