// Stand-in for the host (Minecraft 1.21.4): text colours and styles.
package net.minecraft;

public enum ChatFormatting {
    GREEN, RED, YELLOW, WHITE
}
