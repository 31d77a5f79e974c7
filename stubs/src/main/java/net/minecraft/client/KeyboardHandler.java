// Stand-in for the host (Minecraft 1.21.4): keyboard events go to the open screen, or to the key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyboardHandler {
    public static final int RELEASE = 0;
    public static final int PRESS = 1;
    public static final int REPEAT = 2;

    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void keyPress(int key, int scanCode, int action, int modifiers) {
        if (minecraft.screen != null) {
            // A release is dropped while a screen is open; the real handler passes it to the
            // screen's keyReleased.
            if (action != RELEASE) minecraft.screen.keyPressed(key, scanCode, modifiers);
            return;
        }
        InputConstants.Key k = InputConstants.getKey(key, scanCode);
        if (action == RELEASE) {
            KeyMapping.set(k, false);
        } else {
            KeyMapping.set(k, true);
            KeyMapping.click(k);
        }
    }

    /** Press and release, as a quick tap. */
    public void tap(int key) {
        keyPress(key, 0, PRESS, 0);
        keyPress(key, 0, RELEASE, 0);
    }

    public void charTyped(char codePoint, int modifiers) {
        if (minecraft.screen != null) minecraft.screen.charTyped(codePoint, modifiers);
    }
}
