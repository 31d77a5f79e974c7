// Stand-in for the host (Minecraft 1.21.4): the players on a server; joining and leaving post the login events.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** A new player at the overworld spawn, not yet placed. */
    public ServerPlayer createPlayer(String name) {
        ServerPlayer p = new ServerPlayer(server, server.overworld(), name);
        // Every new player starts at this fixed spot, where the real game uses saved player data
        // or the world spawn.
        p.setPos(0.5, 64.0, 0.5);
        return p;
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        ((ServerLevel) player.level()).players().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Joins a player that has no client in this process, as a remote one would. */
    public ServerPlayer join(String name) {
        ServerPlayer p = createPlayer(name);
        placeNewPlayer(p);
        return p;
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.serverLevel().players().remove(player);
        player.discard();
    }
}
