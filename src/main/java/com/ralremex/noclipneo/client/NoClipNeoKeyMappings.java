/*
 * Declares the mod's key mappings as shared static constants and hands them to the game when the
 * key-mapping registration event fires. Every mapping is a keyboard key under one category and
 * starts unbound, so nothing responds until the player assigns keys in the controls menu. Other
 * client code can poll these constants for presses. A mapping only appears in the controls menu if
 * register lists it, so each new constant needs a matching event.register call.
 */
package com.ralremex.noclipneo.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class NoClipNeoKeyMappings {

	private NoClipNeoKeyMappings () {
	}

	/**
	 * Translation key that groups every mapping under one heading in the controls screen.
	 */
	private static final String CAT = "key.categories.noclipneo";

	/**
	 * Key code of the unknown key, used as the default so no mapping has a key bound out of the
	 * box.
	 */
	private static final int UNBOUND = InputConstants.UNKNOWN.getValue();

	/**
	 * Each name string is the mapping's translation key and also the name its binding is saved
	 * under in the game options, so renaming one drops a player's saved key.
	 */
	public static final KeyMapping OPEN_CONFIG = new KeyMapping("key.noclipneo.open_config", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping TOGGLE_NOCLIP = new KeyMapping("key.noclipneo.toggle", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping SPEED_UP = new KeyMapping("key.noclipneo.speed_up", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping SPEED_DOWN = new KeyMapping("key.noclipneo.speed_down", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping TOGGLE_INERTIA = new KeyMapping("key.noclipneo.toggle_inertia", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping TOGGLE_BLOCK_HIGHLIGHT = new KeyMapping("key.noclipneo.toggle_highlight", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping TOGGLE_AIR_PLACE = new KeyMapping("key.noclipneo.toggle_air_place", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping TOGGLE_INTERACT = new KeyMapping("key.noclipneo.toggle_interact", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping TIME_DAWN = new KeyMapping("key.noclipneo.time_dawn", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping TIME_NOON = new KeyMapping("key.noclipneo.time_noon", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping TIME_DUSK = new KeyMapping("key.noclipneo.time_dusk", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping TIME_NIGHT = new KeyMapping("key.noclipneo.time_night", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping TIME_SPEED_ACTIVATE = new KeyMapping("key.noclipneo.time_speed_activate", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping TIME_PAUSE = new KeyMapping("key.noclipneo.time_pause", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping TOGGLE_GLOW_HIGHLIGHT = new KeyMapping("key.noclipneo.toggle_glow_highlight", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	/**
	 * Four profile slots share the same unbound default; each needs its own name string to be told
	 * apart.
	 */
	public static final KeyMapping PROFILE_1 = new KeyMapping("key.noclipneo.profile_1", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping PROFILE_2 = new KeyMapping("key.noclipneo.profile_2", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping PROFILE_3 = new KeyMapping("key.noclipneo.profile_3", InputConstants.Type.KEYSYM, UNBOUND, CAT);
	public static final KeyMapping PROFILE_4 = new KeyMapping("key.noclipneo.profile_4", InputConstants.Type.KEYSYM, UNBOUND, CAT);

	/**
	 * Runs when the mod bus posts RegisterKeyMappingsEvent, through the listener added in
	 * NoClipNeoClientInit; the order of these calls is the order in which the mappings are
	 * registered.
	 */
	public static void register (RegisterKeyMappingsEvent event) {
		event.register(OPEN_CONFIG);
		event.register(TOGGLE_NOCLIP);
		event.register(SPEED_UP);
		event.register(SPEED_DOWN);
		event.register(TOGGLE_INERTIA);
		event.register(TOGGLE_BLOCK_HIGHLIGHT);
		event.register(TOGGLE_AIR_PLACE);
		event.register(TOGGLE_INTERACT);
		event.register(TIME_DAWN);
		event.register(TIME_NOON);
		event.register(TIME_DUSK);
		event.register(TIME_NIGHT);
		event.register(TIME_SPEED_ACTIVATE);
		event.register(TIME_PAUSE);
		event.register(TOGGLE_GLOW_HIGHLIGHT);
		event.register(PROFILE_1);
		event.register(PROFILE_2);
		event.register(PROFILE_3);
		event.register(PROFILE_4);
	}
}
