// Stand-in for Minecraft's RegistryFriendlyByteBuf.
package net.minecraft.network;

import io.netty.buffer.*;

import java.util.*;

/**
 * Takes no RegistryAccess, unlike Minecraft's constructor.
 */
public record RegistryFriendlyByteBuf(ByteBuf source) {
    public void writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public void writeByte(int value) {
        source.writeByte(value);
    }

    public byte readByte() {
        return source.readByte();
    }
}
