/* Stand-in for the Paper 1.21.11 server: a world's server side. */
package net.minecraft.server.level;

public final class ServerLevel {

    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }
}
