/* Stand-in for the Paper 1.21.11 server API. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerChangedWorldEvent extends PlayerEvent {

    public PlayerChangedWorldEvent(Player player) {
        super(player);
    }
}
