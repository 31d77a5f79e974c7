// Stand-in for the host (Minecraft 1.21.4): the GUI font, a fixed 6 px per character and 9 px lines.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    public Font() {
    }

    /**
     * The game's font measures each glyph's own advance instead.
     */
    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * 6;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }
}
