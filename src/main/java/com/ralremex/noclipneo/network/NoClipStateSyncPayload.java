/*
 * Carries a single enabled flag describing No-Clip state under the state_sync id in the mod's
 * namespace, encoded by its codec as one boolean and rebuilt through the record constructor.
 */
package com.ralremex.noclipneo.network;

import com.ralremex.noclipneo.NoClipNeo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NoClipStateSyncPayload(boolean enabled) implements CustomPacketPayload {
    /**
     * The networking layer matches incoming data to this record by this id, so it must differ from
     * every other payload id the mod uses.
     */
    public static final CustomPacketPayload.Type<NoClipStateSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(NoClipNeo.MODID, "state_sync"));

    /**
     * Only the enabled flag is written, and decoding passes it straight to the canonical
     * constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, NoClipStateSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            NoClipStateSyncPayload::enabled,
            NoClipStateSyncPayload::new
    );

    /**
     * Each instance returns the one shared TYPE constant.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
