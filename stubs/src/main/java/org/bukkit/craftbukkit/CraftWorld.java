/* Stand-in for the Paper 1.21.11 server: a world, its entities and its entity tracker. */
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;

import org.bukkit.World;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class CraftWorld implements World {

    private final String name;
    private final ServerLevel level = new ServerLevel();
    private final List<Entity> entities = new ArrayList<>();

    public CraftWorld(String name) {
        this.name = name;
    }

    public ServerLevel getHandle() {
        return level;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /** The entity enters this world, not tracked yet. */
    public void add(CraftEntity entity) {
        entities.add(entity);
        entity.setWorld(this);
    }

    /** Starts a new tracker entry at the vanilla interval: 2 for a player, 3 for any other entity. */
    public void track(Entity entity) {
        chunkMap().track(entity.getEntityId(), entity instanceof Player ? 2 : 3);
    }

    public void remove(Entity entity) {
        entities.remove(entity);
        chunkMap().untrack(entity.getEntityId());
    }

    /** Live updateInterval of the entity's ServerEntity, -1 when it is not tracked. */
    public int interval(Entity entity) {
        return chunkMap().updateInterval(entity.getEntityId());
    }

    private ChunkMap chunkMap() {
        return level.getChunkSource().chunkMap;
    }
}
