// Stand-in for the host (Minecraft 1.21.4): the client's own player, moved from keyboard input.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LocalPlayer extends Player {
    public ClientInput input;
    private final Minecraft minecraft;
    public final ClientPacketListener connection;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, String name) {
        super(level, name);
        this.minecraft = minecraft;
        this.connection = connection;
        this.input = new KeyboardInput(minecraft.options);
    }

    @Override
    public void tick() {
        super.tick();
        connection.sendPosition(this);
    }

    @Override
    public void aiStep() {
        this.input.tick();
        // Sprint starts from the key alone while moving forward; the real client also checks food
        // level, blindness, item use and more.
        if (this.input.keyPresses.sprint() && this.input.forwardImpulse > 0.0F) {
            this.setSprinting(true);
        } else if (this.input.forwardImpulse <= 0.0F) {
            this.setSprinting(false);
        }
        if (this.getAbilities().flying) {
            int verticalInput = 0;
            if (this.input.keyPresses.shift()) verticalInput--;
            if (this.input.keyPresses.jump()) verticalInput++;
            if (verticalInput != 0) {
                this.setDeltaMovement(this.getDeltaMovement().add(0.0, (float) verticalInput * this.getAbilities().getFlyingSpeed() * 3.0F, 0.0));
            }
        }
        this.xxa = this.input.leftImpulse;
        this.zza = this.input.forwardImpulse;
        this.jumping = this.input.keyPresses.jump();
        super.aiStep();
    }

    private GameType mode() {
        return minecraft.gameMode == null ? GameType.SURVIVAL : minecraft.gameMode.getPlayerMode();
    }

    @Override
    public boolean isSpectator() {
        return mode() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return mode() == GameType.CREATIVE;
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.chat.add(message);
    }

    @Override
    public void onUpdateAbilities() {
        connection.sendFlying(getAbilities().flying);
    }

    /** Flight and sprint widen the view, then mods may change the modifier. */
    public float getFieldOfViewModifier() {
        float modifier = 1.0F;
        if (getAbilities().flying) modifier *= 1.1F;
        // Fixed factor for sprinting; the real client derives the factor from the movement speed
        // attribute, so speed effects also change the view.
        if (isSprinting()) modifier *= 1.15F;
        return NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(this, modifier)).getNewFovModifier();
    }
}
