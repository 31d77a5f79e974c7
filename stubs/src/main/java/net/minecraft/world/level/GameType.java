// Stand-in for the host (Minecraft 1.21.4): the game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL(0), CREATIVE(1), ADVENTURE(2), SPECTATOR(3);

    private final int id;

    GameType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isCreative() {
        return this == CREATIVE;
    }

    /** Flight abilities that go with the mode, as the host sets them on a mode change. */
    public void updatePlayerAbilities(net.minecraft.world.entity.player.Abilities a) {
        // Leaves mayBuild alone; the real method clears it for adventure and spectator.
        a.mayfly = this == CREATIVE || this == SPECTATOR;
        a.instabuild = this == CREATIVE;
        a.invulnerable = this == CREATIVE || this == SPECTATOR;
        if (this == SPECTATOR) a.flying = true;
        else if (this != CREATIVE) a.flying = false;
    }
}
