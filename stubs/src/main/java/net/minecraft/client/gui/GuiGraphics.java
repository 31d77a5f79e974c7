// Stand-in for the host (Minecraft 1.21.4): GUI drawing; every call is recorded as an Op that a test can read back.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    public enum Kind { FILL, TEXT, BLIT, SCISSOR_ON, SCISSOR_OFF, TOOLTIP }

    /**
     * One recorded call. FILL/BLIT/SCISSOR_ON: the rectangle x1,y1 .. x2,y2 (exclusive end). TEXT: x1,y1 is
     * the position, x2 = x1 + width, y2 = y1 + lineHeight. TOOLTIP: x1,y1 is the mouse. BLIT: text is the
     * render type name and texture the id. Unused fields are 0 / null / false.
     */
    public record Op(Kind kind, int x1, int y1, int x2, int y2, int color, String text, ResourceLocation texture, boolean shadow) {
    }

    public final List<Op> ops = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        ops.add(new Op(Kind.FILL, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, null, null, false));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        int w = font.width(text);
        ops.add(new Op(Kind.TEXT, x, y, x + w, y + font.lineHeight, color, text, null, dropShadow));
        return x + w;
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public void blit(Function<ResourceLocation, RenderType> renderType, ResourceLocation texture, int x, int y,
                     float u, float v, int width, int height, int textureWidth, int textureHeight) {
        // u, v, textureWidth and textureHeight are not recorded; the game maps them to texture
        // coordinates.
        RenderType type = renderType.apply(texture);
        ops.add(new Op(Kind.BLIT, x, y, x + width, y + height, 0xFFFFFFFF, type == null ? null : type.getName(), texture, false));
    }

    /** Pushes a clip rectangle, intersected with the current one as the host's scissor stack does. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] r = {x1, y1, x2, y2};
        int[] top = scissors.peek();
        if (top != null) {
            r = new int[]{Math.max(x1, top[0]), Math.max(y1, top[1]), Math.min(x2, top[2]), Math.min(y2, top[3])};
            r[2] = Math.max(r[0], r[2]);
            r[3] = Math.max(r[1], r[3]);
        }
        scissors.push(r);
        ops.add(new Op(Kind.SCISSOR_ON, r[0], r[1], r[2], r[3], 0, null, null, false));
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
        ops.add(new Op(Kind.SCISSOR_OFF, 0, 0, 0, 0, 0, null, null, false));
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] r = scissors.peek();
        return r == null || (x >= r[0] && x < r[2] && y >= r[1] && y < r[3]);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        // Nothing is drawn; the game draws the tooltip box beside the mouse.
        ops.add(new Op(Kind.TOOLTIP, mouseX, mouseY, 0, 0, 0, text == null ? "" : text.getString(), null, false));
    }

    // ---- read-back helpers for tests ----

    public List<Op> ops(Kind kind) {
        List<Op> out = new ArrayList<>();
        for (Op op : ops) if (op.kind() == kind) out.add(op);
        return out;
    }

    /** Text of every TEXT op, in drawing order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (Op op : ops) if (op.kind() == Kind.TEXT) out.add(op.text());
        return out;
    }
}
