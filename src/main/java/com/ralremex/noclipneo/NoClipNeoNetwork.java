/*
 * Registers the mod's network payloads with NeoForge when the mod bus fires
 * RegisterPayloadHandlersEvent, which the nested Payloads subscriber listens for. Five
 * client-to-server request payloads are each paired with a handler in
 * NoClipNeoServerPayloadHandler, and one server-to-client state sync payload is paired with
 * NoClipNeoClientSync. All of them are set to run on the main game thread, so handlers can read
 * and change player and world state directly.
 */
package com.ralremex.noclipneo;

import com.ralremex.noclipneo.network.NoClipStateSyncPayload;
import com.ralremex.noclipneo.network.PlaceAirBlockRequestPayload;
import com.ralremex.noclipneo.network.SetFlySpeedRequestPayload;
import com.ralremex.noclipneo.network.SetInstantBreakRequestPayload;
import com.ralremex.noclipneo.network.SetNoClipInteractRequestPayload;
import com.ralremex.noclipneo.network.ToggleNoClipRequestPayload;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NoClipNeoNetwork {
    private NoClipNeoNetwork() {
    }

    public static void register(IEventBus modBus) {
        // Registration is handled by NeoForge's @EventBusSubscriber scan.
    }

    @EventBusSubscriber(modid = NoClipNeo.MODID, bus = EventBusSubscriber.Bus.MOD)
    public static final class Payloads {
        @SubscribeEvent
        public static void registerPayloads(RegisterPayloadHandlersEvent event) {
            // The string passed to registrar is the protocol version for this group of payloads.
            // executesOn(MAIN) sets every handler registered through this registrar to run on the
            // main game thread rather than the network thread.
            PayloadRegistrar registrar = event.registrar("2").executesOn(HandlerThread.MAIN);
            // Each playToServer call binds a payload type to its stream codec and server handler,
            // and returns the registrar so the calls chain.
            registrar.playToServer(
                            ToggleNoClipRequestPayload.TYPE,
                            ToggleNoClipRequestPayload.STREAM_CODEC,
                            NoClipNeoServerPayloadHandler::handleToggleRequest
                    )
                    .playToServer(
                            SetFlySpeedRequestPayload.TYPE,
                            SetFlySpeedRequestPayload.STREAM_CODEC,
                            NoClipNeoServerPayloadHandler::handleSetFlySpeed
                    )
                    .playToServer(
                            SetNoClipInteractRequestPayload.TYPE,
                            SetNoClipInteractRequestPayload.STREAM_CODEC,
                            NoClipNeoServerPayloadHandler::handleSetInteractInNoClip
                    )
                    .playToServer(
                            SetInstantBreakRequestPayload.TYPE,
                            SetInstantBreakRequestPayload.STREAM_CODEC,
                            NoClipNeoServerPayloadHandler::handleSetInstantBreak
                    )
                    .playToServer(
                            PlaceAirBlockRequestPayload.TYPE,
                            PlaceAirBlockRequestPayload.STREAM_CODEC,
                            NoClipNeoServerPayloadHandler::handlePlaceAirBlock
                    );
            // This is the only client-bound payload registered here; NoClipNeoServerEvents sends
            // it with false whenever it turns NoClip off for a player.
            registrar.playToClient(
                    NoClipStateSyncPayload.TYPE,
                    NoClipStateSyncPayload.STREAM_CODEC,
                    NoClipNeoClientSync::handleStateSync
            );
        }
    }
}
