// Stand-in for the host (Minecraft 1.21.4): a chat component is plain text with one style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Component {
    private final String text;
    private final ChatFormatting style;

    private Component(String text, ChatFormatting style) {
        this.text = text;
        this.style = style;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component empty() {
        return new Component("", null);
    }

    public Component withStyle(ChatFormatting style) {
        // Replaces the old style; the real withStyle merges formatting, so bold then red keeps
        // both.
        return new Component(text, style);
    }

    public String getString() {
        return text;
    }

    /** The formatting set by withStyle, or null. */
    public ChatFormatting getStyle() {
        return style;
    }

    @Override
    public String toString() {
        return text;
    }
}
