// Stand-in for the host (Minecraft 1.21.4): loads textures from assets/<namespace>/<path> on the class path, once each.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public TextureManager() {
    }

    /** Never null: a missing or unreadable file gives a texture with isMissing() true. */
    public AbstractTexture getTexture(ResourceLocation location) {
        return byPath.computeIfAbsent(location, loc -> new AbstractTexture(loc, load(loc)) { });
    }

    private static byte[] load(ResourceLocation loc) {
        // Reads straight from the class path; the real manager reads through the resource manager,
        // so resource packs can replace the file.
        String name = "assets/" + loc.getNamespace() + "/" + loc.getPath();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = TextureManager.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(name)) {
            if (in == null) return null;
            byte[] bytes = in.readAllBytes();
            // A file that is not a PNG (or has no IHDR size) fails to load, as on the host.
            if (bytes.length < 24 || !Arrays.equals(Arrays.copyOf(bytes, 8), PNG_SIGNATURE)) return null;
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }
}
