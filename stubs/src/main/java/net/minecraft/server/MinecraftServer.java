// Stand-in for the host (Minecraft 1.21.4): the game server, with an overworld (a small stone floor) and a nether.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public abstract class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Map<UUID, Integer> permissionLevels = new HashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private int tickCount;

    protected MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER));
        ServerLevel overworld = overworld();
        for (int x = -8; x < 8; x++) {
            for (int z = -8; z < 8; z++) {
                overworld.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
            }
        }
    }

    public abstract boolean isDedicatedServer();

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void execute(Runnable task) {
        // Always queues the task until the next tickServer; the real server runs the task at once
        // when it is called on the server's own thread.
        tasks.add(task);
    }

    public int getProfilePermissions(ServerPlayer player) {
        return permissionLevels.getOrDefault(player.getUUID(), 0);
    }

    /** Sets a player's operator level (0..4), as the ops list does. */
    public void setPermissionLevel(ServerPlayer player, int level) {
        permissionLevels.put(player.getUUID(), level);
    }

    public void tickServer() {
        tickCount++;
        while (!tasks.isEmpty()) tasks.poll().run();
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(() -> true, level));
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(() -> true, level));
        }
        // The host sends the clocks to clients once a second.
        if (tickCount % 20 == 0) {
            for (ServerPlayer p : playerList.getPlayers()) {
                if (p.connection != null) {
                    ServerLevel l = p.serverLevel();
                    p.connection.receiveTime(l.getGameTime(), l.getDayTime(), l.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT));
                }
            }
        }
    }

    public void stopServer() {
        // Only removes players; the real stop also saves and closes the levels.
        for (ServerPlayer p : new java.util.ArrayList<>(playerList.getPlayers())) playerList.remove(p);
    }
}
