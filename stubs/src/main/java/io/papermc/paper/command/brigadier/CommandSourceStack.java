/* Stand-in for the Paper 1.21.11 server API. */
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

@FunctionalInterface
public interface CommandSourceStack {

    CommandSender getSender();
}
