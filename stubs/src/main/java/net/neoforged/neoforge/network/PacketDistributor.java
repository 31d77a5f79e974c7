// Stand-in for the host (NeoForge 21.4): sends mod payloads between the client and the server in this process.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener connection = mc == null ? null : mc.getConnection();
        if (connection == null) throw new IllegalStateException("Cannot send serverbound payloads without a connection");
        // Runs the server handler at once in this process, unlike NeoForge, which sends the
        // payload over the connection and handles it later.
        NetworkRegistry.deliver(payload, true, connection.getServerPlayer());
        for (CustomPacketPayload p : payloads) NetworkRegistry.deliver(p, true, connection.getServerPlayer());
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload p : payloads) send(player, p);
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = player.connection == null ? null : Minecraft.getInstance();
        player.receivedPayloads.add(NetworkRegistry.deliver(payload, false, mc == null ? null : mc.player));
    }
}
