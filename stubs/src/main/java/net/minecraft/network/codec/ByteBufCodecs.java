// Stand-in for the host (Minecraft 1.21.4): the basic codecs.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    /**
     * These codecs are typed on FriendlyByteBuf here, whereas Minecraft's basic codecs take any
     * ByteBuf.
     */
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(FriendlyByteBuf buf) {
            return buf.readBoolean();
        }

        @Override
        public void encode(FriendlyByteBuf buf, Boolean value) {
            buf.writeBoolean(value);
        }
    };

    public static final StreamCodec<FriendlyByteBuf, Float> FLOAT = new StreamCodec<>() {
        @Override
        public Float decode(FriendlyByteBuf buf) {
            return buf.readFloat();
        }

        @Override
        public void encode(FriendlyByteBuf buf, Float value) {
            buf.writeFloat(value);
        }
    };

    public static final StreamCodec<FriendlyByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override
        public Long decode(FriendlyByteBuf buf) {
            return buf.readVarLong();
        }

        @Override
        public void encode(FriendlyByteBuf buf, Long value) {
            buf.writeVarLong(value);
        }
    };

    private ByteBufCodecs() {
    }
}
