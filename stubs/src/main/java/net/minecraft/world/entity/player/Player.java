// Stand-in for the host (Minecraft 1.21.4): the player, with abilities, held items, block breaking speed and the tick events.
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private final String playerName;
    public boolean swinging;
    public InteractionHand swingingArm;

    protected Player(Level level, String playerName) {
        super(level);
        this.playerName = playerName;
        this.uuid = java.util.UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        this.noPhysics = this.isSpectator();
        if (this.isSpectator()) {
            this.setOnGround(false);
        }
        super.tick();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
    }

    @Override
    protected boolean isFlying() {
        return abilities.flying;
    }

    @Override
    protected float getFlyingSpeedForTravel() {
        return abilities.getFlyingSpeed();
    }

    @Override
    public Component getName() {
        return Component.literal(playerName);
    }

    public boolean hasPermissions(int level) {
        return false;
    }

    public abstract void displayClientMessage(Component message, boolean overlay);

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingingArm = hand;
    }

    /** Bare-hand digging speed, slowed in the air, then offered to the BreakSpeed event. */
    public float getDigSpeed(BlockState state, BlockPos pos) {
        float speed = 1.0F;
        if (!onGround()) speed /= 5.0F;
        PlayerEvent.BreakSpeed event = NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(this, state, speed, Optional.ofNullable(pos)));
        return event.isCanceled() ? -1.0F : event.getNewSpeed();
    }

    /** Share of the block broken per tick; 1 or more breaks it at once. */
    public float getDestroyProgress(BlockState state, BlockPos pos) {
        float hardness = state.getDestroySpeed(level(), pos);
        if (hardness < 0.0F) return 0.0F;
        if (abilities.instabuild || hardness == 0.0F) return 1.0F;
        float speed = getDigSpeed(state, pos);
        if (speed < 0.0F) return 0.0F;
        // The real progress method sits on the block state and counts the held tool; with bare
        // hands here, a block that needs a tool always takes the /100 path.
        return speed / hardness / (state.getBlock().requiresCorrectToolForDrops() ? 100.0F : 30.0F);
    }
}
