// Stand-in for Minecraft 1.20.1's net.minecraft.network.FriendlyByteBuf (not the real class).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.ResourceLocation;

/** Wraps a netty ByteBuf; adds Minecraft's string and id encodings (VarInt length + UTF-8). */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Extra: bytes left to read. */
    public int readableBytes() {
        return source.readableBytes();
    }

    // ---- VarInt (7 bits per byte, high bit = more)

    /** Extra: writes a VarInt. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** Extra: reads a VarInt. */
    public int readVarInt() {
        int result = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new RuntimeException("VarInt too big");
            byte b = source.readByte();
            result |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return result;
        }
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String s) {
        if (s.length() > MAX_STRING_LENGTH) {
            // The stub throws IllegalArgumentException here, while Minecraft's writeUtf throws
            // netty's EncoderException for a string that is too long.
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        int len = readVarInt();
        // The stub throws IllegalStateException and checks only the byte length, while Minecraft's
        // readUtf throws netty's DecoderException and also rejects a decoded string longer than
        // 32767 characters.
        if (len < 0 || len > MAX_STRING_LENGTH * 3) throw new IllegalStateException("Bad string length " + len);
        if (len > source.readableBytes()) throw new IllegalStateException("String length " + len + " exceeds readable bytes");
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** writeResourceLocation */
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    /** readResourceLocation */
    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130277_());
    }

    // ---- plain netty delegates

    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }

    public boolean readBoolean() { return source.readBoolean(); }
    public byte readByte() { return source.readByte(); }
    public int readInt() { return source.readInt(); }
    public float readFloat() { return source.readFloat(); }
    public double readDouble() { return source.readDouble(); }
}
