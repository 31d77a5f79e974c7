// Stand-in for the host (Minecraft 1.21.4): the server a singleplayer client runs in the same process.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    @Override
    public boolean isDedicatedServer() {
        return false;
    }
}
