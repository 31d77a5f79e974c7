/*
 * Carries one allowed flag about the player light under the player_light_permission_sync id. The
 * codec writes just that boolean and rebuilds the record through its constructor on decode.
 */
package com.ralremex.noclipneo.network;

import com.ralremex.noclipneo.NoClipNeo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet carrying whether the player light is allowed.
 */
public record PlayerLightPermissionSyncPayload(boolean allowed) implements CustomPacketPayload {

    /**
     * This id must match on sender and receiver, or the payload cannot be routed to its handler.
     */
    public static final CustomPacketPayload.Type<PlayerLightPermissionSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(NoClipNeo.MODID, "player_light_permission_sync"));

    /**
     * The codec has a single boolean field: one getter on encode, and the constructor on decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerLightPermissionSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, PlayerLightPermissionSyncPayload::allowed,
                    PlayerLightPermissionSyncPayload::new
            );

    /**
     * Always returns the static TYPE rather than building a new id per instance.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
