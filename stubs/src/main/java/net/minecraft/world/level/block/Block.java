// Stand-in for the host (Minecraft 1.21.4): a block type with its hardness and shapes.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final String name;
    private final float destroyTime;
    private final boolean requiresTool;
    private final VoxelShape shape;
    private final boolean collides;
    private final BlockState defaultState;

    public Block(String name, float destroyTime, boolean requiresTool, VoxelShape shape, boolean collides) {
        this.name = name;
        this.destroyTime = destroyTime;
        this.requiresTool = requiresTool;
        this.shape = shape;
        this.collides = collides;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public float getDestroyTime() {
        return destroyTime;
    }

    public boolean requiresCorrectToolForDrops() {
        return requiresTool;
    }

    public VoxelShape getShape() {
        return shape;
    }

    public VoxelShape getCollisionShape() {
        return collides ? shape : VoxelShape.EMPTY;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Prints the bare name, as in Block{stone}, whereas Minecraft's Block prints its registry
        // id, as in Block{minecraft:stone}.
        return "Block{" + name + "}";
    }
}
