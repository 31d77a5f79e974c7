// Stand-in for the host (Minecraft 1.21.4): a named, rebindable key; presses are counted as clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.getOrCreate(keyCode);
        ALL.put(name, this);
    }

    public static KeyMapping get(String name) {
        return ALL.get(name);
    }

    /** A press of the key, as the keyboard or mouse handler reports it. */
    public static void click(InputConstants.Key key) {
        if (key == InputConstants.UNKNOWN) return;
        // Every mapping bound to the key is clicked, and a setKey counts at once; the real game
        // looks keys up in a table that only resetMapping rebuilds.
        for (KeyMapping m : ALL.values()) {
            if (m.key == key) m.clickCount++;
        }
    }

    public static void set(InputConstants.Key key, boolean down) {
        if (key == InputConstants.UNKNOWN) return;
        for (KeyMapping m : ALL.values()) {
            if (m.key == key) m.isDown = down;
        }
    }

    /** Lets every key go and drops their pending clicks, as the host does when a screen opens. */
    public static void releaseAll() {
        for (KeyMapping m : ALL.values()) {
            m.isDown = false;
            m.clickCount = 0;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean isUnbound() {
        return key == InputConstants.UNKNOWN;
    }
}
