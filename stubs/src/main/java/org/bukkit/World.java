/* Stand-in for the Paper 1.21.11 server API. */
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;

public interface World {

    String getName();

    List<Entity> getEntities();
}
