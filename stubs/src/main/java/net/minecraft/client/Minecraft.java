// Stand-in for the host (Minecraft 1.21.4): the client. One tick: ClientTickEvent.Pre, screen or key bindings, the local player, ClientTickEvent.Post.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public final Path gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final Window window = new Window(854, 480);
    private final Camera camera = new Camera();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public boolean smartCull = true;
    /** The FOV the last frame was drawn with, after the modifier. */
    public float lastFov;
    /** What the last frame asked the world renderer to draw. */
    public MultiBufferSource.BufferSource lastBuffers = new MultiBufferSource.BufferSource();
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;

    public Minecraft(Path gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer != null;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** Runs the task on the next client tick, as the host's main-thread executor does. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Null always just closes the screen here; the real client opens the title screen instead when
     * no level is loaded.
     */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            KeyMapping.releaseAll();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Starts an integrated server and joins it, as opening a singleplayer world does. */
    public ServerPlayer startSingleplayer(String playerName) {
        singleplayerServer = new IntegratedServer();
        return joinServer(singleplayerServer, playerName);
    }

    /** Joins the server as the local player; the login events run once the connection exists. */
    public ServerPlayer joinServer(MinecraftServer server, String playerName) {
        ServerPlayer sp = server.getPlayerList().createPlayer(playerName);
        connection = new ClientPacketListener(this, server, sp);
        sp.connection = connection;
        gameMode = new MultiPlayerGameMode(connection);
        level = new ClientLevel(sp.level().dimension(), sp.serverLevel().blockMap());
        level.setTimeFromServer(sp.level().getGameTime(), sp.level().getDayTime(), true);
        player = new LocalPlayer(this, level, connection, playerName);
        player.setPos(sp.getX(), sp.getY(), sp.getZ());
        level.players().add(player);
        server.getPlayerList().placeNewPlayer(sp);
        return sp;
    }

    public void disconnect() {
        if (connection != null) {
            ServerPlayer sp = connection.getServerPlayer();
            connection.getServer().getPlayerList().remove(sp);
            sp.connection = null;
        }
        if (singleplayerServer != null) singleplayerServer.stopServer();
        singleplayerServer = null;
        connection = null;
        player = null;
        level = null;
        gameMode = null;
        hitResult = null;
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        while (!tasks.isEmpty()) tasks.poll().run();
        gui.tick();
        pick();
        if (screen != null) {
            screen.tick();
        } else if (player != null) {
            handleKeybinds();
        }
        if (level != null) {
            levelRenderer.tick();
            level.tickTime();
            player.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** One client tick, then one tick of the server this client is connected to. */
    public void runTick() {
        tick();
        // The server ticks on this thread right after the client, so each runTick is one step of
        // both; the real integrated server ticks on its own thread.
        if (connection != null) connection.getServer().tickServer();
    }

    public GuiGraphics renderFrame() {
        GuiGraphics gg = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        lastBuffers = new MultiBufferSource.BufferSource();
        if (level != null && player != null) {
            lastFov = options.fov().get() * player.getFieldOfViewModifier();
            camera.setup(player);
            pick();
            levelRenderer.renderLevel(camera, new PoseStack(), lastBuffers);
            if (!options.hideGui) gui.render(gg);
        }
        if (screen != null) screen.render(gg, (int) mouseHandler.xpos(), (int) mouseHandler.ypos(), 1.0F);
        return gg;
    }

    /** Steps along the view ray up to the block reach; the first non-air block is the hit. */
    private void pick() {
        if (player == null || level == null) {
            hitResult = null;
            return;
        }
        double reach = player.isCreative() ? 5.0 : 4.5;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        BlockPos prev = BlockPos.containing(eye.x, eye.y, eye.z);
        // Only blocks are hit, each as a full cube, and entities never are; the real pick clips
        // the ray against block shapes and also finds entities.
        for (double t = 0.0; t <= reach; t += 0.01) {
            Vec3 p = eye.add(look.x * t, look.y * t, look.z * t);
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            if (!level.getBlockState(pos).isAir()) {
                Direction face = Direction.fromDelta(Integer.signum(prev.getX() - pos.getX()), Integer.signum(prev.getY() - pos.getY()), Integer.signum(prev.getZ() - pos.getZ()));
                hitResult = new BlockHitResult(p, face, pos, false);
                return;
            }
            prev = pos;
        }
        Vec3 end = eye.add(look.x * reach, look.y * reach, look.z * reach);
        hitResult = BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end.x, end.y, end.z));
    }

    /**
     * Only attack, use and pick-block are handled. The real client also runs inventory, drop,
     * hotbar and other bindings here, and repeats use while its key is held.
     */
    private void handleKeybinds() {
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        while (options.keyPickItem.consumeClick()) pickBlock();
        if (options.keyAttack.isDown() && hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            if (gameMode.isDestroying()) gameMode.continueDestroyBlock(player, hit.getBlockPos());
        } else {
            gameMode.stopDestroyBlock();
        }
    }

    private InputEvent.InteractionKeyMappingTriggered clickInput(int button, KeyMapping mapping, InteractionHand hand) {
        return NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, mapping, hand));
    }

    private void startAttack() {
        InputEvent.InteractionKeyMappingTriggered event = clickInput(0, options.keyAttack, InteractionHand.MAIN_HAND);
        if (event.isCanceled()) {
            if (event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
            return;
        }
        // Entities are never attacked here, unlike in the real client.
        if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            gameMode.startDestroyBlock(player, hit.getBlockPos());
        }
        if (event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
    }

    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = clickInput(1, options.keyUse, hand);
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) player.swing(hand);
                return;
            }
            // A block hit tries only useItemOn; the real client falls back to useItem for the same
            // hand when the block use consumes nothing.
            InteractionResult result = hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                    ? gameMode.useItemOn(player, hand, hit)
                    : gameMode.useItem(player, hand);
            if (result.consumesAction()) {
                if (event.shouldSwingHand()) player.swing(hand);
                return;
            }
        }
    }

    private void pickBlock() {
        // Only the input event is posted; the real client also picks the targeted block's item
        // into the hotbar.
        clickInput(2, options.keyPickItem, InteractionHand.MAIN_HAND);
    }
}
