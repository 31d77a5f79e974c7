// Stand-in for the host (Minecraft 1.21.4): a server dimension that runs its clocks, players and entities each tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final PrimaryLevelData levelData = new PrimaryLevelData();
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, new HashMap<>());
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public LevelData getLevelData() {
        return levelData;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public void setDayTime(long time) {
        levelData.setDayTime(time);
    }

    /** Game time always moves one tick; day time only while the daylight cycle rule is on. */
    public void tickTime() {
        levelData.setGameTime(levelData.getGameTime() + 1L);
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            levelData.setDayTime(levelData.getDayTime() + 1L);
        }
    }

    /**
     * Only time, players and entities tick here; the real ServerLevel.tick also runs weather,
     * chunk loading and scheduled block ticks.
     */
    public void tick() {
        tickTime();
        for (ServerPlayer p : new ArrayList<>(players)) p.tick();
        for (Entity e : new ArrayList<>(entities)) {
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) continue;
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
    }

    /** The shared block map, which a client level in this JVM mirrors as if its chunks were sent. */
    public java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.state.BlockState> blockMap() {
        return blocks;
    }
}
