/*
 * Carries a request to place an air block at a block position, along with an offhand flag. The
 * codec writes the position as a variable-length long and then the flag. Decoding reads them back
 * in that order and unpacks the long with BlockPos.of, so both ends must use this exact codec for
 * the fields to line up.
 */
package com.ralremex.noclipneo.network;

import com.ralremex.noclipneo.NoClipNeo;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Encoding calls asLong on pos, so pos must be non-null before sending. BlockPos.of reverses
 * asLong, so the decoded position equals the one sent.
 */
public record PlaceAirBlockRequestPayload(BlockPos pos, boolean offhand) implements CustomPacketPayload {
    /**
     * Both sides must register this place_air_block id to route the payload.
     */
    public static final CustomPacketPayload.Type<PlaceAirBlockRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(NoClipNeo.MODID, "place_air_block"));

    // The position travels as a packed long.
    public static final StreamCodec<RegistryFriendlyByteBuf, PlaceAirBlockRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG,
            payload -> payload.pos().asLong(),
            ByteBufCodecs.BOOL,
            PlaceAirBlockRequestPayload::offhand,
            (packedPos, offhand) -> new PlaceAirBlockRequestPayload(BlockPos.of(packedPos), offhand)
    );

    /**
     * Returns the shared TYPE, so all instances report the same id.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
