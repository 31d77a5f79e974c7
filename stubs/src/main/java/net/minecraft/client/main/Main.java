// Stand-in for the host (Minecraft 1.21.4): starts the client with an integrated server, loads the mods, presses the NoClip key and shows what the player sees.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

public final class Main {
    private Main() {
    }

    /**
     * Takes only an optional game directory; the game's main parses launcher options and runs the
     * render loop until quit.
     */
    public static void main(String[] args) {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        Minecraft mc = new Minecraft(gameDir);
        ModLoader.load(Dist.CLIENT, gameDir);
        mc.startSingleplayer("Dev").setGameMode(GameType.CREATIVE);
        tick(mc, 5);

        // The player binds the (unbound) NoClip key in the controls screen, then presses it.
        KeyMapping toggle = KeyMapping.get("key.noclipneo.toggle");
        toggle.setKey(InputConstants.Type.KEYSYM.getOrCreate('N'));
        System.out.println("Creative player in a singleplayer world; '" + toggle.getName() + "' bound to N.");
        report(mc, "start");

        mc.keyboardHandler.tap('N');
        tick(mc, 10);
        report(mc, "after pressing N");

        mc.keyboardHandler.tap('N');
        tick(mc, 10);
        report(mc, "after pressing N again");
        mc.disconnect();
    }

    private static void tick(Minecraft mc, int n) {
        for (int i = 0; i < n; i++) mc.runTick();
    }

    private static void report(Minecraft mc, String when) {
        GuiGraphics gg = mc.renderFrame();
        LocalPlayer p = mc.player;
        boolean icon = gg.ops.stream().anyMatch(op -> op.kind() == GuiGraphics.Kind.BLIT && op.texture() != null
                && op.texture().getPath().endsWith("noclip_icon.png"));
        Component actionBar = mc.gui.getOverlayMessage();
        System.out.printf("[%s] NoClip: %s (passes through blocks: %s), flying: %s, fly speed: %.2f%n",
                when, icon ? "ON" : "OFF", p.noPhysics, p.getAbilities().flying, p.getAbilities().getFlyingSpeed());
        System.out.println("    action bar: " + (actionBar == null ? "-" : actionBar.getString()) + ", HUD text: " + gg.texts());
    }
}
