// Stand-in for the host (Minecraft 1.21.4): mouse events (in GUI coordinates) go to the open screen, or to the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    public void onPress(int button, int action) {
        boolean press = action == KeyboardHandler.PRESS;
        if (minecraft.screen != null) {
            if (press) {
                activeButton = button;
                minecraft.screen.mouseClicked(xpos, ypos, button);
            } else {
                activeButton = -1;
                minecraft.screen.mouseReleased(xpos, ypos, button);
            }
            return;
        }
        InputConstants.Key k = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(k, press);
        if (press) KeyMapping.click(k);
    }

    public void onMove(double x, double y) {
        double dx = x - xpos, dy = y - ypos;
        xpos = x;
        ypos = y;
        if (minecraft.screen != null && activeButton != -1) minecraft.screen.mouseDragged(x, y, activeButton, dx, dy);
    }

    public void onScroll(double scrollX, double scrollY) {
        // With no screen open a scroll does nothing here; the real handler changes the selected
        // hotbar slot.
        if (minecraft.screen != null) minecraft.screen.mouseScrolled(xpos, ypos, scrollX, scrollY);
    }
}
