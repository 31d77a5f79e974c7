// Stand-in for the host (Minecraft 1.21.4): the client's game mode, digging and item use, sent on to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;
    private GameType localPlayerMode = GameType.SURVIVAL;
    private BlockPos destroyBlockPos;
    private float destroyProgress;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    public GameType getPlayerMode() {
        return localPlayerMode;
    }

    public void setLocalMode(GameType mode) {
        localPlayerMode = mode;
    }

    public boolean isDestroying() {
        return destroyBlockPos != null;
    }

    public void startDestroyBlock(LocalPlayer player, BlockPos pos) {
        ServerPlayer sp = connection.getServerPlayer();
        destroyBlockPos = pos;
        destroyProgress = 0.0F;
        sp.gameMode.startDestroyBlock(pos);
        if (localPlayerMode.isCreative() || player.getDestroyProgress(player.level().getBlockState(pos), pos) >= 1.0F) {
            destroyBlockPos = null;
        }
    }

    /** One more tick of holding attack on the block; at full progress the client tells the server it is done. */
    public void continueDestroyBlock(LocalPlayer player, BlockPos pos) {
        if (!pos.equals(destroyBlockPos)) {
            startDestroyBlock(player, pos);
            return;
        }
        // Progress adds up on every call with no pause between blocks; the real client waits a few
        // ticks after breaking one block before it starts on the next.
        destroyProgress += player.getDestroyProgress(player.level().getBlockState(pos), pos);
        if (destroyProgress >= 1.0F) {
            connection.getServerPlayer().gameMode.stopDestroyBlock(pos);
            destroyBlockPos = null;
        }
    }

    public void stopDestroyBlock() {
        destroyBlockPos = null;
        destroyProgress = 0.0F;
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ServerPlayer sp = connection.getServerPlayer();
        // Returns the server's result directly; the real client acts on its own side first and
        // then sends a packet for the server to repeat the use.
        return sp.gameMode.useItemOn(sp, sp.serverLevel(), sp.getItemInHand(hand), hand, hit);
    }

    public InteractionResult useItem(LocalPlayer player, InteractionHand hand) {
        ServerPlayer sp = connection.getServerPlayer();
        return sp.gameMode.useItem(sp, sp.serverLevel(), sp.getItemInHand(hand), hand);
    }
}
