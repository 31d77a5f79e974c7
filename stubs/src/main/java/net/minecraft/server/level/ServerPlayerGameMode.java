// Stand-in for the host (Minecraft 1.21.4): a server player's game mode, block breaking and item use.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private BlockPos destroyPos;
    private int destroyStartTick;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        mode.updatePlayerAbilities(player.getAbilities());
        player.onUpdateAbilities();
        if (player.connection != null) player.connection.receiveGameMode(mode);
        return true;
    }

    /** The client started digging; a block that breaks in one tick goes at once. */
    public void startDestroyBlock(BlockPos pos) {
        destroyPos = pos;
        destroyStartTick = player.server.getTickCount();
        BlockState state = player.level().getBlockState(pos);
        if (gameModeForPlayer.isCreative() || player.getDestroyProgress(state, pos) >= 1.0F) {
            destroyBlock(pos);
            destroyPos = null;
        }
    }

    /** The client says it finished digging; the server checks the time it really took. */
    public void stopDestroyBlock(BlockPos pos) {
        if (!pos.equals(destroyPos)) return;
        int ticks = player.server.getTickCount() - destroyStartTick + 1;
        BlockState state = player.level().getBlockState(pos);
        if (player.getDestroyProgress(state, pos) * ticks >= 0.7F) destroyBlock(pos);
        destroyPos = null;
    }

    /**
     * Only the BreakEvent and the removal run here; unlike the real method, no items drop and no
     * tool takes damage.
     */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        if (state.isAir()) return false;
        BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, state, player));
        if (event.isCanceled()) return false;
        return player.level().removeBlock(pos, false);
    }

    public InteractionResult useItemOn(ServerPlayer sp, ServerLevel level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(sp, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return InteractionResult.FAIL;
        if (stack.getItem() instanceof BlockItem bi && gameModeForPlayer != GameType.SPECTATOR) {
            BlockPos target = hit.getBlockPos().offset(hit.getDirection().getStepX(), hit.getDirection().getStepY(), hit.getDirection().getStepZ());
            if (level.getBlockState(target).canBeReplaced() && level.setBlockAndUpdate(target, bi.getBlock().defaultBlockState())) {
                if (!sp.getAbilities().instabuild) stack.shrink(1);
                return InteractionResult.SUCCESS;
            }
        }
        return useItem(sp, level, stack, hand);
    }

    /**
     * Only RightClickItem is posted and the item's own use never runs, so an uncanceled use always
     * gives PASS.
     */
    public InteractionResult useItem(ServerPlayer sp, ServerLevel level, ItemStack stack, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(sp, hand));
        return event.isCanceled() ? InteractionResult.FAIL : InteractionResult.PASS;
    }
}
