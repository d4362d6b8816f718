/* Stand-in for the Paper 1.21.11 server API. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();

    /** Runs {@code task} on the next tick. */
    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return schedule(new BukkitTask(task, 1, 0));
    }

    /** Runs {@code task} after {@code delay} ticks, then every {@code period} ticks until cancelled. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(new BukkitTask(task, Math.max(1, delay), Math.max(1, period)));
    }

    private BukkitTask schedule(BukkitTask task) {
        tasks.add(task);
        return task;
    }

    /** Called by the server once a tick: runs the tasks that are due. */
    public void tick() {
        for (BukkitTask task : List.copyOf(tasks)) {
            if (!task.cancelled && --task.wait <= 0) {
                task.task.run();
                if (task.period > 0) {
                    task.wait = task.period;
                } else {
                    task.cancel();
                }
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }
}
