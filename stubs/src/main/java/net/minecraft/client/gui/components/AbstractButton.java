// Stand-in for the host (Minecraft 1.21.4): a widget pressed by a left click or Enter/Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    /** Recorded background colours (RGB, the widget alpha is added): normal, hovered or focused, inactive. */
    public static final int BG_NORMAL = 0x6F6F6F, BG_HIGHLIGHTED = 0xA0A0A0, BG_DISABLED = 0x303030;

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    /** Enter (257), numpad Enter (335) and Space (32) press an active, visible button. */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode == 257 || keyCode == 335 || keyCode == 32) {
            // No click sound plays; the game plays the button-down sound before onPress().
            onPress();
            return true;
        }
        return false;
    }

    /** Records the background fill, then the centred label (white, or grey 0xA0A0A0 when inactive). */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int bg = !active ? BG_DISABLED : isHoveredOrFocused() ? BG_HIGHLIGHTED : BG_NORMAL;
        // A flat colour is filled; the game draws the button sprite instead.
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, withAlpha(bg));
        renderString(guiGraphics, guiFont(), withAlpha(active ? 0xFFFFFF : 0xA0A0A0));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
