/*
 * Carries one enabled flag for No-Clip interaction under the set_interact id. The codec encodes
 * just the boolean and rebuilds the record through its constructor.
 */
package com.ralremex.noclipneo.network;

import com.ralremex.noclipneo.NoClipNeo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Request to turn No-Clip interaction on or off.
 */
public record SetNoClipInteractRequestPayload(boolean enabled) implements CustomPacketPayload {

    /**
     * The path is set_interact rather than the record's longer name, and both sides must register
     * exactly this id.
     */
    public static final CustomPacketPayload.Type<SetNoClipInteractRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(NoClipNeo.MODID, "set_interact"));

    /**
     * Encodes the flag through its getter and decodes it through the canonical constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetNoClipInteractRequestPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SetNoClipInteractRequestPayload::enabled,
                    SetNoClipInteractRequestPayload::new
            );

    /**
     * Each instance returns the same static TYPE.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
