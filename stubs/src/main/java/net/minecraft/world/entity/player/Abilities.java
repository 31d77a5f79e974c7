// Stand-in for the host (Minecraft 1.21.4): a player's flight and build abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    /**
     * There is no walking speed, unlike the real class.
     */
    private float flyingSpeed = 0.05F;

    public float getFlyingSpeed() {
        return flyingSpeed;
    }

    public void setFlyingSpeed(float speed) {
        this.flyingSpeed = speed;
    }

    public void copyFrom(Abilities o) {
        invulnerable = o.invulnerable;
        flying = o.flying;
        mayfly = o.mayfly;
        instabuild = o.instabuild;
        mayBuild = o.mayBuild;
        flyingSpeed = o.flyingSpeed;
    }
}
