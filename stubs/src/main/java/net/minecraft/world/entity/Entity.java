// Stand-in for the host (Minecraft 1.21.4): an entity with position, motion, box collisions and data attachments.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean noPhysics;
    private boolean removed;
    private boolean sprinting;
    protected float width = 0.6F;
    protected float height = 1.8F;
    public int tickCount;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    public Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Component getName() {
        return Component.literal("entity" + id);
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    /**
     * Eye height is 0.9 of the height for every entity; the real default is 0.85, with a standing
     * player's eye at 1.62.
     */
    public double getEyeY() {
        return y + height * 0.9;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public AABB getBoundingBox() {
        double hw = width / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + height, z + hw);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 v) {
        this.deltaMovement = v;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float v) { yRot = v; }
    /**
     * Clamps to ±90, which the real setter leaves to its callers.
     */
    public void setXRot(float v) { xRot = Math.max(-90.0F, Math.min(90.0F, v)); }

    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        removed = true;
    }

    public double distanceToSqr(Entity o) {
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Applies gravity and drag and moves on every tick; the real Entity.tick runs only the base
     * tick and leaves motion to subclasses.
     */
    public void tick() {
        tickCount++;
        if (!noPhysics) setDeltaMovement(deltaMovement.x * 0.98, (deltaMovement.y - 0.04) * 0.98, deltaMovement.z * 0.98);
        move(deltaMovement);
    }

    /** Moves by the offset; unless noPhysics, solid blocks stop the box axis by axis (Y, X, then Z). */
    public void move(Vec3 delta) {
        if (noPhysics) {
            setPos(x + delta.x, y + delta.y, z + delta.z);
            horizontalCollision = verticalCollision = false;
            return;
        }
        // There is no step-up, and X is always clipped before Z; the real Entity.move steps up and
        // orders the horizontal axes by size.
        AABB box = getBoundingBox();
        double dy = level.clipMovement(box, delta.y, 1);
        box = box.move(0, dy, 0);
        double dx = level.clipMovement(box, delta.x, 0);
        box = box.move(dx, 0, 0);
        double dz = level.clipMovement(box, delta.z, 2);
        verticalCollision = dy != delta.y;
        horizontalCollision = dx != delta.x || dz != delta.z;
        onGround = verticalCollision && delta.y < 0;
        setPos(x + dx, y + dy, z + dz);
        if (verticalCollision) setDeltaMovement(deltaMovement.x, 0.0, deltaMovement.z);
        if (dx != delta.x) setDeltaMovement(0.0, deltaMovement.y, deltaMovement.z);
        if (dz != delta.z) setDeltaMovement(deltaMovement.x, deltaMovement.y, 0.0);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.createDefault());
    }

    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T value) {
        return (T) attachments.put(type, value);
    }

    public <T> T setData(Supplier<AttachmentType<T>> type, T value) {
        return setData(type.get(), value);
    }
}
