// Stand-in for the host (Minecraft 1.21.4): a block's state (blocks here have exactly one).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean is(Block b) {
        return block == b;
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return block.getDestroyTime();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return block.getShape();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape();
    }

    /**
     * Only air is replaceable here; in Minecraft, states such as water, lava and short grass are
     * replaceable too.
     */
    public boolean canBeReplaced() {
        return isAir();
    }

    @Override
    public String toString() {
        return "BlockState{" + block.getName() + "}";
    }
}
