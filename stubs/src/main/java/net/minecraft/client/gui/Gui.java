// Stand-in for the host (Minecraft 1.21.4): the in-game HUD: the action-bar message, chat, and the gui render events.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private final Minecraft minecraft;
    private Component overlayMessage;
    private int overlayMessageTime;
    public final List<Component> chat = new ArrayList<>();

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * animate is ignored; the game uses it to cycle the action-bar text's colour.
     */
    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    /** The action-bar text still showing, or null. */
    public Component getOverlayMessage() {
        return overlayMessageTime > 0 ? overlayMessage : null;
    }

    public void tick() {
        if (overlayMessageTime > 0) overlayMessageTime--;
    }

    public void render(GuiGraphics gg) {
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(gg));
        Component msg = getOverlayMessage();
        if (msg != null) {
            gg.drawString(minecraft.font, msg, (gg.guiWidth() - minecraft.font.width(msg)) / 2, gg.guiHeight() - 68, 0xFFFFFF, false);
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(gg));
    }
}
