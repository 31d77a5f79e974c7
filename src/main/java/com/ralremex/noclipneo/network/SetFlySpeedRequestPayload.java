/*
 * Carries a fly-speed request that pairs a noclipMode flag with a float speed, under the
 * set_fly_speed id. The codec writes the flag first and the speed second, and it reads them back
 * in the same order.
 */
package com.ralremex.noclipneo.network;

import com.ralremex.noclipneo.NoClipNeo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Request to set the fly speed, for No-Clip mode or for normal flight.
 */
public record SetFlySpeedRequestPayload(boolean noclipMode, float speed) implements CustomPacketPayload {

    /**
     * Sender and receiver must both register set_fly_speed for this record to be decoded.
     */
    public static final CustomPacketPayload.Type<SetFlySpeedRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(NoClipNeo.MODID, "set_fly_speed"));

    /**
     * The speed is written as a raw float with no scaling, so the value decoded equals the value
     * sent. Reordering these pairs would change the byte layout, so both ends must use the same
     * codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetFlySpeedRequestPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, SetFlySpeedRequestPayload::noclipMode,
                    ByteBufCodecs.FLOAT, SetFlySpeedRequestPayload::speed,
                    SetFlySpeedRequestPayload::new
            );

    /**
     * Returns the single shared TYPE.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
