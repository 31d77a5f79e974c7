/*
 * Mixin accessor that lets mod code read and overwrite LevelRenderer's private ticks counter.
 */
package com.ralremex.noclipneo.mixin;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LevelRenderer.class)
public interface LevelRendererAccessor {

	@Accessor("ticks")
	int noclipneo$getTicks ();

	@Accessor("ticks")
	void noclipneo$setTicks (int ticks);
}
