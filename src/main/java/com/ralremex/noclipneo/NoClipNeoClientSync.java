package com.ralremex.noclipneo;

import com.ralremex.noclipneo.client.NoClipNeoClientEvents;
import com.ralremex.noclipneo.network.NoClipStateSyncPayload;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client-side cache of the NoClip state sent by the server. Updated by the
 * {@link NoClipStateSyncPayload} handler.
 */
public final class NoClipNeoClientSync {
    private NoClipNeoClientSync() {}

    private static volatile boolean enabled = false;

    /** Whether the local player is currently in NoClip (server-side truth). */
    public static boolean isNoClipEnabled() {
        return enabled;
    }

    /** Clears the cached state. */
    public static void reset() {
        enabled = false;
    }

    public static void handleStateSync(NoClipStateSyncPayload payload, IPayloadContext ctx) {
        // The update runs on the main thread, and the toggle sound only plays when the value
        // actually flips, so repeated syncs of an unchanged state stay silent.
        ctx.enqueueWork(() -> {
            boolean prev = enabled;
            enabled = payload.enabled();
            if (prev != enabled) {
                NoClipNeoClientEvents.playToggleSound(enabled);
            }
        });
    }
}
