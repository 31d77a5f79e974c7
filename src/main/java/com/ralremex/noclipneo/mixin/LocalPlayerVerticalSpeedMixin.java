/*
 * Replaces the player's vertical flying speed on the client, right after the first
 * setDeltaMovement call in aiStep. It acts only while flying with linked speed mode off, in either
 * noclip or creative flight. It also needs exactly one of sneak or jump to be held. It takes away
 * vanilla's ascend or descend impulse and adds one built from the configured noclip or creative
 * vertical speed instead.
 */
package com.ralremex.noclipneo.mixin;

import com.ralremex.noclipneo.NoClipNeoClientSync;
import com.ralremex.noclipneo.NoClipNeoConfig;

import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocalPlayer.class)
public abstract class LocalPlayerVerticalSpeedMixin {

	/**
	 * Shadows the player's input so the held sneak and jump keys can be read.
	 */
	@Shadow
	public ClientInput input;

	@Inject(
			method = "aiStep",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/client/player/LocalPlayer;setDeltaMovement(Lnet/minecraft/world/phys/Vec3;)V",
					shift = At.Shift.AFTER,
					ordinal = 0
			)
	)
	private void noclipneo$applyConfiguredUnlinkedVerticalSpeed (CallbackInfo ci) {
		LocalPlayer self = (LocalPlayer) (Object) this;
		Abilities abilities = self.getAbilities();
		if (!abilities.flying) return;

		if (NoClipNeoConfig.CLIENT.linkedSpeedMode.get()) return;

		// Vanilla still applies the normal flying ascend/descend impulse here. Keep that impulse intact
		// and add only the difference between the configured vertical speed and the normal flying-speed
		// based speed.
		boolean inNoClip = NoClipNeoClientSync.isNoClipEnabled();
		// Noclip takes precedence; flying without noclip outside creative mode is left to vanilla.
		boolean inCreativeFlight = !inNoClip && self.isCreative();
		if (!inNoClip && !inCreativeFlight) {
			return;
		}

		int verticalInput = 0;
		if (input.keyPresses.shift()) verticalInput -= 1;
		if (input.keyPresses.jump()) verticalInput += 1;

		// Holding both keys or neither gives zero, which leaves vanilla's motion untouched.
		if (verticalInput == 0) {
			return;
		}

		// Vanilla adds verticalInput * flyingSpeed * 3 to deltaMovement.y before this injection point.
		double vanillaVerticalDelta = verticalInput * abilities.getFlyingSpeed() * 3.0F;
		double configuredVerticalSpeed = inNoClip
				? NoClipNeoConfig.CLIENT.noclipVerticalSpeed.get()
				: NoClipNeoConfig.CLIENT.creativeVerticalSpeed.get();
		// Example: jumping with flying speed 0.05 and a configured speed of 0.2 gives a vanilla
		// delta of 0.15 and a desired delta of 0.6, so y ends 0.45 higher than vanilla's result.
		double desiredVerticalDelta = verticalInput * configuredVerticalSpeed * 3.0D;
		Vec3 motion = self.getDeltaMovement();
		self.setDeltaMovement(new Vec3(motion.x, motion.y - vanillaVerticalDelta + desiredVerticalDelta, motion.z));
	}
}
