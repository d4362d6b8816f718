/* Stand-in for the Paper 1.21.11 server: a player. */
package org.bukkit.craftbukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class CraftPlayer extends CraftEntity implements Player {

    /** A player keeps one unique id across sessions. */
    public CraftPlayer(String name) {
        super(name, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    /** Operators have every permission. */
    @Override
    public boolean hasPermission(String permission) {
        return Bukkit.getServer().isOp(getName());
    }
}
