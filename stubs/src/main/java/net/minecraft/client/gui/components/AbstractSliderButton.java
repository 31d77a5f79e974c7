// Stand-in for the host (Minecraft 1.21.4): a slider holding a 0..1 value set from the mouse or arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** Recorded colours (RGB, the widget alpha is added): the track and the 8 px handle. */
    public static final int TRACK_COLOR = 0x303030, HANDLE_COLOR = 0xC0C0C0, HANDLE_HIGHLIGHTED = 0xFFFFFF;

    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
        super.onDrag(mouseX, mouseY, dragX, dragY);
    }

    /** Left (263) / right (262) move the value by one pixel of track, 1 / (width - 8). */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Arrows always move the value here; in the game they only do once Enter or Space has put
        // the slider into edit mode.
        if (keyCode == 263 || keyCode == 262) {
            setValue(value + (keyCode == 263 ? -1.0 : 1.0) / (width - 8));
            return true;
        }
        return false;
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (width - 8));
    }

    /** Clamps to 0..1, calls applyValue() only if the value changed, then always updateMessage(). */
    private void setValue(double v) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, v));
        if (old != value) applyValue();
        updateMessage();
    }

    /** Records the track fill, the handle fill at getX() + (int) (value * (width - 8)), then the centred message. */
    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Flat fills; the game draws the slider and handle sprites instead.
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, withAlpha(TRACK_COLOR));
        int hx = getX() + (int) (value * (width - 8));
        guiGraphics.fill(hx, getY(), hx + 8, getY() + height, withAlpha(isHoveredOrFocused() ? HANDLE_HIGHLIGHTED : HANDLE_COLOR));
        renderString(guiGraphics, guiFont(), withAlpha(active ? 0xFFFFFF : 0xA0A0A0));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }
}
