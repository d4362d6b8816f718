/* Stand-in for the Paper 1.21.11 server: a world's entity tracker. */
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

public final class ChunkMap {

    /** Tracked entities by entity id. */
    private final Int2ObjectOpenHashMap<TrackedEntity> entityMap = new Int2ObjectOpenHashMap<>();

    /** Starts a new tracker entry for the entity, replacing any earlier one. */
    public void track(int entityId, int updateInterval) {
        entityMap.put(entityId, new TrackedEntity(new ServerEntity(updateInterval)));
    }

    public void untrack(int entityId) {
        entityMap.remove(entityId);
    }

    /** Live updateInterval of the entity's ServerEntity, -1 when it is not tracked. */
    public int updateInterval(int entityId) {
        TrackedEntity tracked = entityMap.get(entityId);
        return tracked == null ? -1 : tracked.serverEntity().updateInterval();
    }

    record TrackedEntity(ServerEntity serverEntity) {
    }
}
