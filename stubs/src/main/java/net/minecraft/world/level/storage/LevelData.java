// Stand-in for the host (Minecraft 1.21.4): a level's clocks.
package net.minecraft.world.level.storage;

public interface LevelData {
    long getGameTime();

    long getDayTime();
}
