/*
 * Carries one enabled flag for the Player Light under the set_player_light id. The codec encodes
 * that boolean alone and rebuilds the record on decode.
 */
package com.ralremex.noclipneo.network;

import com.ralremex.noclipneo.NoClipNeo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Request to turn the Player Light on or off.
 */
public record SetPlayerLightRequestPayload(boolean enabled) implements CustomPacketPayload {

    /**
     * Both sides must register set_player_light in the mod namespace, or the payload cannot be
     * routed.
     */
    public static final CustomPacketPayload.Type<SetPlayerLightRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(NoClipNeo.MODID, "set_player_light"));

    /**
     * Writes only the flag, then feeds it back through the canonical constructor when reading.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetPlayerLightRequestPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SetPlayerLightRequestPayload::enabled,
                    SetPlayerLightRequestPayload::new
            );

    /**
     * Returns the shared static TYPE for every instance.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
