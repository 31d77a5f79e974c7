// Stand-in for the host (Minecraft 1.21.4): global render state, kept so a run can read it back.
package com.mojang.blaze3d.systems;

import java.util.ArrayList;
import java.util.List;

public final class RenderSystem {
    /** Every lineWidth call, in order. */
    public static final List<Float> LINE_WIDTH_CALLS = new ArrayList<>();

    private RenderSystem() {
    }

    public static void lineWidth(float width) {
        // Records only; no GL line width is set.
        LINE_WIDTH_CALLS.add(width);
    }
}
