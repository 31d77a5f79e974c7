// Stand-in for the host (Minecraft 1.21.4): where widgets write their narration; nothing is narrated here.
package net.minecraft.client.gui.narration;

/**
 * Declares none of the game's add methods.
 */
public interface NarrationElementOutput {
}
