/*
 * Carries a request with no data under the toggle_request id. Its arrival is the whole message, so
 * its codec writes nothing.
 */
package com.ralremex.noclipneo.network;

import com.ralremex.noclipneo.NoClipNeo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ToggleNoClipRequestPayload() implements CustomPacketPayload {
    /**
     * Both sides must register toggle_request for the payload to be recognised.
     */
    public static final CustomPacketPayload.Type<ToggleNoClipRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(NoClipNeo.MODID, "toggle_request"));

    /**
     * The unit codec writes no bytes and returns this one prebuilt instance on each decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleNoClipRequestPayload> STREAM_CODEC =
            StreamCodec.unit(new ToggleNoClipRequestPayload());

    /**
     * Returns the shared TYPE constant.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
