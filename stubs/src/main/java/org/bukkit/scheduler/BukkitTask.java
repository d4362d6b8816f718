/* Stand-in for the Paper 1.21.11 server API. */
package org.bukkit.scheduler;

/**
 * Bukkit's BukkitTask is an interface.
 */
public final class BukkitTask {

    final Runnable task;
    final long period;
    long wait;
    boolean cancelled;

    BukkitTask(Runnable task, long delay, long period) {
        this.task = task;
        this.wait = delay;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
