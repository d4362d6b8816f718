/* Stand-in for the Paper 1.21.11 server API. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {

    UUID getUniqueId();

    int getEntityId();

    String getName();

    World getWorld();
}
