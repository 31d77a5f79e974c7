// Stand-in for the host (Minecraft 1.21.4): a dedicated multiplayer server.
package net.minecraft.server.dedicated;

import net.minecraft.server.MinecraftServer;

public class DedicatedServer extends MinecraftServer {
    @Override
    public boolean isDedicatedServer() {
        return true;
    }
}
