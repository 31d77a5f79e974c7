// Stand-in for the host (Minecraft 1.21.4): the server's copy of a player; what it changes is sent to its client.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    /** The client this player is played from, or null for a player with no client in this JVM. */
    public ClientPacketListener connection;
    /** Action-bar and chat messages sent to this player, newest last. */
    public final List<Component> receivedMessages = new ArrayList<>();
    /** Mod payloads sent to this player, as decoded on arrival. */
    public final List<CustomPacketPayload> receivedPayloads = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public boolean isControlledByLocalInstance() {
        return false;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    public boolean setGameMode(GameType mode) {
        return gameMode.changeGameModeForPlayer(mode);
    }

    @Override
    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(this) >= level;
    }

    /**
     * Records the message and calls the in-process client directly, where the real class sends a
     * packet over the player's connection.
     */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        receivedMessages.add(message);
        if (connection != null) connection.receiveMessage(message, overlay);
    }

    @Override
    public void onUpdateAbilities() {
        if (connection != null) connection.receiveAbilities(getAbilities());
    }

    /**
     * The teleport goes straight to the in-process client here, not as a packet.
     */
    @Override
    public void teleportTo(double x, double y, double z) {
        super.teleportTo(x, y, z);
        if (connection != null) connection.receiveTeleport(x, y, z);
    }
}
