// Stand-in for the host (Minecraft 1.21.4): the matrix stack; nothing here transforms, so it stays the identity.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
