/* Stand-in for the Paper 1.21.11 server: an entity. */
package org.bukkit.craftbukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.entity.Entity;

public class CraftEntity implements Entity {

    private static int nextEntityId = 1;

    private final int entityId = nextEntityId++;
    private final String name;
    private final UUID uniqueId;
    private CraftWorld world;

    public CraftEntity(String name, UUID uniqueId) {
        this.name = name;
        this.uniqueId = uniqueId;
    }

    /** The stand-in keeps no server-side entity apart from this one and its tracker entry. */
    public CraftEntity getHandle() {
        return this;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public CraftWorld getWorld() {
        return world;
    }

    public void setWorld(CraftWorld world) {
        this.world = world;
    }

    @Override
    public void sendMessage(String message) {
        // Non-player Bukkit entities drop messages; here every entity, players included, prints
        // them tagged with its name.
        Bukkit.getServer().print("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }
}
