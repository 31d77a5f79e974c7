// Stand-in for the host (Minecraft 1.21.4).
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
