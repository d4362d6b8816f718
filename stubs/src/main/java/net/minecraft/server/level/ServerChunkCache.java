/* Stand-in for the Paper 1.21.11 server. */
package net.minecraft.server.level;

public final class ServerChunkCache {

    public final ChunkMap chunkMap = new ChunkMap();
}
