// Stand-in for the host (Minecraft 1.21.4): a living entity that walks or flies from its movement input.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;

    public LivingEntity(Level level) {
        super(level);
    }

    /** Whether this side simulates the movement; a server player is moved by its client. */
    public boolean isControlledByLocalInstance() {
        return true;
    }

    @Override
    public void tick() {
        tickCount++;
        if (isControlledByLocalInstance()) aiStep();
    }

    public void aiStep() {
        if (jumping && onGround() && !isFlying()) {
            setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
        }
        travel(new Vec3(xxa, yya, zza));
    }

    protected boolean isFlying() {
        return false;
    }

    protected float getFlyingSpeedForTravel() {
        return 0.02F;
    }

    public void travel(Vec3 input) {
        boolean flying = isFlying();
        float speed = flying ? getFlyingSpeedForTravel() : (onGround() ? 0.1F : 0.02F);
        if (isSprinting()) speed *= flying ? 2.0F : 1.3F;
        moveRelative(speed, input);
        double y0 = getDeltaMovement().y;
        move(getDeltaMovement());
        Vec3 dm = getDeltaMovement();
        // Ground friction is fixed at 0.546, where the real travel takes it from the block
        // underfoot (0.6 * 0.91 for most blocks).
        double friction = onGround() && !flying ? 0.546 : 0.91;
        double y = flying ? y0 * 0.6 : (dm.y - 0.08) * 0.98;
        setDeltaMovement(dm.x * friction, y, dm.z * friction);
    }

    public void moveRelative(float speed, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(getYRot()));
        double cos = Math.cos(Math.toRadians(getYRot()));
        setDeltaMovement(getDeltaMovement().add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }
}
