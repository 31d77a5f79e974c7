// Stand-in for the host (Minecraft 1.21.4): the local player's movement input.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;

public class ClientInput {
    public Input keyPresses = Input.EMPTY;
    public float leftImpulse;
    public float forwardImpulse;

    public void tick() {
    }
}
