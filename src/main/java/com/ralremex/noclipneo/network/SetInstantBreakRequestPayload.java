/*
 * Carries one enabled flag for Instant Break under the set_instant_break id. The codec encodes
 * only that boolean and decodes it through the record constructor.
 */
package com.ralremex.noclipneo.network;

import com.ralremex.noclipneo.NoClipNeo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Request to turn Instant Break on or off.
 */
public record SetInstantBreakRequestPayload(boolean enabled) implements CustomPacketPayload {

    /**
     * The namespace plus set_instant_break forms the routing key, which must be unique among the
     * mod's payloads.
     */
    public static final CustomPacketPayload.Type<SetInstantBreakRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(NoClipNeo.MODID, "set_instant_break"));

    /**
     * A single-field composite codec: the getter writes the flag, and the constructor rebuilds the
     * record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetInstantBreakRequestPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SetInstantBreakRequestPayload::enabled,
                    SetInstantBreakRequestPayload::new
            );

    /**
     * Returns the static TYPE, so every instance shares one id.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
