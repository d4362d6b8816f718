/* Stand-in for the Paper 1.21.11 server API. */
package org.bukkit.event;

public enum EventPriority {
    MONITOR
}
