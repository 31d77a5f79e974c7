// Stand-in for the host (Minecraft 1.21.4): the few blocks the stand-in world is built from.
package net.minecraft.world.level.block;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block AIR = new Block("air", 0.0F, false, VoxelShape.EMPTY, false);
    public static final Block STONE = new Block("stone", 1.5F, true, VoxelShape.BLOCK, true);
    public static final Block DIRT = new Block("dirt", 0.5F, false, VoxelShape.BLOCK, true);
    public static final Block GLASS = new Block("glass", 0.3F, false, VoxelShape.BLOCK, true);
    public static final Block BEDROCK = new Block("bedrock", -1.0F, false, VoxelShape.BLOCK, true);
    /**
     * The box spans 7/16 to 9/16 across, while Minecraft's standing torch shape spans 6/16 to
     * 10/16.
     */
    public static final Block TORCH = new Block("torch", 0.0F, false,
            new VoxelShape(new AABB(0.4375, 0.0, 0.4375, 0.5625, 0.625, 0.5625)), false);

    private Blocks() {
    }
}
