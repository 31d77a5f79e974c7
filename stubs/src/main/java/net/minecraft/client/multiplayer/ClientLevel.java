// Stand-in for the host (Minecraft 1.21.4): the client's view of a dimension, with its own clocks synced by the server.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.PrimaryLevelData;

public class ClientLevel extends Level {
    private final ClientLevelData levelData = new ClientLevelData();
    private final List<Player> players = new ArrayList<>();
    private boolean tickDayTime = true;

    public ClientLevel(ResourceKey<Level> dimension, Map<BlockPos, BlockState> blocks) {
        super(dimension, true, blocks);
    }

    @Override
    public ClientLevelData getLevelData() {
        return levelData;
    }

    @Override
    public List<Player> players() {
        return players;
    }

    public void setTimeFromServer(long gameTime, long dayTime, boolean tickDayTime) {
        levelData.setGameTime(gameTime);
        levelData.setDayTime(dayTime);
        this.tickDayTime = tickDayTime;
    }

    public void tickTime() {
        levelData.setGameTime(levelData.getGameTime() + 1L);
        if (tickDayTime) levelData.setDayTime(levelData.getDayTime() + 1L);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        // distanceDelay is ignored; the game delays far sounds according to their distance from
        // the camera.
        Minecraft.getInstance().getSoundManager().play(new net.minecraft.client.sounds.SoundManager.PlayedSound(sound, source, volume, pitch, x, y, z));
    }

    /** The client's copy of the clocks, kept like the server's. */
    public static class ClientLevelData extends PrimaryLevelData {
    }
}
