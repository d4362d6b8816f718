/* Stand-in for the Paper 1.21.11 server: what sends an entity's changes to the players tracking it. */
package net.minecraft.server.level;

public final class ServerEntity {

    private final int updateInterval;

    ServerEntity(int updateInterval) {
        this.updateInterval = updateInterval;
    }

    int updateInterval() {
        return updateInterval;
    }
}
