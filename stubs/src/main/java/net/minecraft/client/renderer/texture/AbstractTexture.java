// Stand-in for the host (Minecraft 1.21.4): a loaded texture; holds its PNG bytes and the filter settings.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public abstract class AbstractTexture {
    private final ResourceLocation location;
    private final byte[] data;
    protected boolean blur;
    protected boolean mipmap;
    private int filterCalls;

    /** data is the PNG file, or null when the file is missing (the host then shows its missing texture). */
    protected AbstractTexture(ResourceLocation location, byte[] data) {
        this.location = location;
        this.data = data;
    }

    /**
     * Only records the flags; the real method applies them to the bound GL texture.
     */
    public void setFilter(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
        this.filterCalls++;
    }

    public boolean isBlur() {
        return blur;
    }

    public boolean isMipmap() {
        return mipmap;
    }

    /** How many times setFilter was called. */
    public int filterCalls() {
        return filterCalls;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public boolean isMissing() {
        return data == null;
    }

    public byte[] getData() {
        return data;
    }

    /** Width from the PNG header, or 16 (the missing texture's size). */
    public int getWidth() {
        return data == null ? 16 : readInt(16);
    }

    public int getHeight() {
        return data == null ? 16 : readInt(20);
    }

    private int readInt(int at) {
        return ((data[at] & 0xFF) << 24) | ((data[at + 1] & 0xFF) << 16) | ((data[at + 2] & 0xFF) << 8) | (data[at + 3] & 0xFF);
    }
}
