/* Stand-in for the Paper 1.21.11 server API. */
package org.bukkit.entity;

public interface Player extends Entity {

    boolean isOnline();
}
