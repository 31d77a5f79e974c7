// Stand-in for the host (Minecraft 1.21.4): the client's connection; vanilla state crosses it as direct updates.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(Minecraft minecraft, MinecraftServer server, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.server = server;
        this.serverPlayer = serverPlayer;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    // Client to server.

    public void sendPosition(LocalPlayer player) {
        // Copies the position straight onto the server player; the real listener sends a move
        // packet, which the server checks (for example, for moving too fast) before applying it.
        serverPlayer.setPos(player.getX(), player.getY(), player.getZ());
        serverPlayer.setYRot(player.getYRot());
        serverPlayer.setXRot(player.getXRot());
        serverPlayer.setOnGround(player.onGround());
        serverPlayer.setSprinting(player.isSprinting());
    }

    public void sendFlying(boolean flying) {
        serverPlayer.getAbilities().flying = flying && serverPlayer.getAbilities().mayfly;
    }

    // Server to client.

    public void receiveMessage(Component message, boolean overlay) {
        if (minecraft.player != null) minecraft.player.displayClientMessage(message, overlay);
    }

    public void receiveAbilities(Abilities abilities) {
        if (minecraft.player != null) minecraft.player.getAbilities().copyFrom(abilities);
    }

    public void receiveTeleport(double x, double y, double z) {
        if (minecraft.player != null) minecraft.player.setPos(x, y, z);
    }

    public void receiveGameMode(GameType mode) {
        if (minecraft.gameMode != null) minecraft.gameMode.setLocalMode(mode);
    }

    public void receiveTime(long gameTime, long dayTime, boolean daylightCycle) {
        if (minecraft.level != null) minecraft.level.setTimeFromServer(gameTime, dayTime, daylightCycle);
    }
}
