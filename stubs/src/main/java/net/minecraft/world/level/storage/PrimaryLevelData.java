// Stand-in for the host (Minecraft 1.21.4): the server's saved level data (its clocks).
package net.minecraft.world.level.storage;

public class PrimaryLevelData implements LevelData {
    private long gameTime;
    private long dayTime;

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }
}
