/*
 * Client-side setup: it registers a factory that opens NoClipNeoConfigScreen with the given parent
 * screen. It also subscribes NoClipNeoKeyMappings.register to the mod event bus, so the key
 * mappings are registered when that event fires.
 */
package com.ralremex.noclipneo.client;

import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client-only bootstrap. 
 */
public final class NoClipNeoClientInit {

	private NoClipNeoClientInit () {
	}

	public static void init (ModContainer container, IEventBus modBus) {
		Supplier<IConfigScreenFactory> sup = () -> new IConfigScreenFactory() {
			@Override
			public Screen createScreen (ModContainer c,
			                            Screen parent) {
				return new NoClipNeoConfigScreen(parent, c);
			}
		};

		container.registerExtensionPoint(IConfigScreenFactory.class, sup);
		modBus.addListener(NoClipNeoKeyMappings::register);
	}
}
