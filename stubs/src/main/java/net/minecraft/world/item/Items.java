// Stand-in for the host (Minecraft 1.21.4): the few items the stand-in uses.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = new Item("air");
    public static final BlockItem STONE = new BlockItem(Blocks.STONE);
    public static final BlockItem DIRT = new BlockItem(Blocks.DIRT);
    public static final BlockItem GLASS = new BlockItem(Blocks.GLASS);
    public static final Item STICK = new Item("stick");

    private Items() {
    }
}
