/*
 * Forces noPhysics on and clears the on-ground flag for players in noclip, right after Player.tick
 * writes noPhysics. This stops vanilla's own assignment from turning collision back on for the
 * rest of the tick. Server players are checked against NoClipState, and client-side players
 * against the synced client flag.
 */
package com.ralremex.noclipneo.mixin;

import com.ralremex.noclipneo.NoClipNeoClientSync;
import com.ralremex.noclipneo.NoClipState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Player.class)
public abstract class PlayerNoClipMixin {

	@Inject(
			method = "tick",
			at = @At(value = "FIELD", target = "Lnet/minecraft/world/entity/player/Player;noPhysics:Z", opcode = Opcodes.PUTFIELD, shift = At.Shift.AFTER)
	)
	private void noclipneo$reapplyNoPhysicsAfterVanilla (CallbackInfo ci) {
		Player self = (Player) (Object) this;
		// Server players always return here, so the client-side flag never affects them.
		if (self instanceof ServerPlayer sp) {
			if (NoClipState.isEnabled(sp)) {
				self.noPhysics = true;
				self.setOnGround(false);
			}
			return;
		}

		// Client-side prediction: keep noPhysics consistent with the synced noclip state.
		if (self.level().isClientSide && NoClipNeoClientSync.isNoClipEnabled()) {
			self.noPhysics = true;
			self.setOnGround(false);
		}
	}
}
