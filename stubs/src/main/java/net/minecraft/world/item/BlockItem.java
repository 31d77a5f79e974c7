// Stand-in for the host (Minecraft 1.21.4): an item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        super(block.getName());
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
