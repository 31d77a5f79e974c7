// Stand-in for the host (NeoForge 21.4): the registered payload types; sending encodes with the type's codec and the other side decodes and handles it.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public record Entry(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                        IPayloadHandler<?> handler, boolean toServer, String version, HandlerThread thread) {
    }

    private static final Map<ResourceLocation, Entry> ENTRIES = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                         IPayloadHandler<?> handler, boolean toServer, String version, HandlerThread thread) {
        if (ENTRIES.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " registered twice");
        ENTRIES.put(type.id(), new Entry(type, codec, handler, toServer, version, thread));
    }

    public static Map<ResourceLocation, Entry> entries() {
        return Collections.unmodifiableMap(ENTRIES);
    }

    /** Encodes the payload, decodes it as the receiving side would, and hands it to the receiver's handler. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CustomPacketPayload deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        Entry entry = ENTRIES.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unknown payload " + payload.type().id());
        if (entry.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " may not be sent " + (toServer ? "to the server" : "to the client"));
        }
        ByteBuf bytes = Unpooled.buffer();
        ((StreamCodec) entry.codec()).encode(new RegistryFriendlyByteBuf(bytes), payload);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(bytes);
        CustomPacketPayload decoded = (CustomPacketPayload) entry.codec().decode(in);
        if (in.readableBytes() != 0) throw new IllegalStateException("Payload " + payload.type().id() + " left " + in.readableBytes() + " bytes unread");
        if (receiver != null) {
            IPayloadContext ctx = new IPayloadContext() {
                @Override
                public Player player() {
                    return receiver;
                }

                @Override
                public CompletableFuture<Void> enqueueWork(Runnable task) {
                    // Runs the task at once on the calling thread and returns a completed future,
                    // unlike NeoForge, which schedules it on the main thread.
                    task.run();
                    return CompletableFuture.completedFuture(null);
                }
            };
            ((IPayloadHandler) entry.handler()).handle(decoded, ctx);
        }
        return decoded;
    }
}
