// Stand-in for the host (Minecraft 1.21.4): a rectangular widget with position, size, message, alpha and focus.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable {
    private static final Font FALLBACK_FONT = new Font();

    protected int width;
    protected int height;
    private int x;
    private int y;
    private Component message;
    public boolean active = true;
    public boolean visible = true;
    // The name "alpha" matters: the mod writes it by reflection.
    private float alpha = 1.0F;
    protected boolean isHovered;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Sets isHovered (inside the widget and the current scissor) and draws the widget when visible. */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = guiGraphics.containsPointInScissor(mouseX, mouseY)
                && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        renderWidget(guiGraphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput output);

    public void onClick(double mouseX, double mouseY) {
    }

    public void onRelease(double mouseX, double mouseY) {
    }

    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
    }

    protected boolean isValidClickButton(int button) {
        return button == 0;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (active && visible && isValidClickButton(button) && isMouseOver(mouseX, mouseY)) {
            // No click sound plays; the game plays the button-down sound before onClick().
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!isValidClickButton(button)) return false;
        onRelease(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!isValidClickButton(button)) return false;
        onDrag(mouseX, mouseY, dragX, dragY);
        return true;
    }

    /** Right and bottom edges are exclusive. */
    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    public boolean isHovered() {
        return isHovered;
    }

    public boolean isHoveredOrFocused() {
        return isHovered || focused;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** rgb with this widget's alpha in the top byte, as the host colours widget text. */
    protected int withAlpha(int rgb) {
        return (int) Math.ceil(alpha * 255.0F) << 24 | (rgb & 0xFFFFFF);
    }

    /** Draws the message centred in the widget, 2 px inset, with a drop shadow (the host's scrolling string). */
    protected void renderString(GuiGraphics guiGraphics, Font font, int color) {
        int w = font.width(message);
        int left = x + 2;
        // Text wider than the widget starts at the left inset and runs past the right edge; the
        // game scrolls it inside a scissor instead.
        int textX = Math.max(left, (left + x + width - 2) / 2 - w / 2);
        int textY = (y + y + height - font.lineHeight) / 2 + 1;
        guiGraphics.drawString(font, message, textX, textY, color, true);
    }

    static Font guiFont() {
        Minecraft mc = Minecraft.getInstance();
        // Falls back to a fixed Font when there is no client or font; the game reads
        // Minecraft.getInstance().font directly.
        return mc != null && mc.font != null ? mc.font : FALLBACK_FONT;
    }
}
