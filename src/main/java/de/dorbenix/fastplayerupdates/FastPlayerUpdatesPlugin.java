/*
 * Speeds up how often the server's entity tracker sends updates about players, and optionally
 * other entities, by writing a per-entity interval through the TrackerAccess helper. On enable the
 * config is read and the helper is built; listeners, the command and a repeating task are set up
 * only if that succeeds, followed by one immediate pass. Before its first write to an entity,
 * apply records the prior value in the originals map by UUID, so restoreAll can put it back on
 * disable or "off". Join, respawn and world-change handlers defer a single apply to the next tick.
 * Quit and world change drop that player's stored original and the helper's cached value.
 */
package de.dorbenix.fastplayerupdates;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * FastPlayerUpdates — sets the entity tracker update interval of players.
 *
 * <p>The plugin sets every online player's tracker update interval to {@code update-interval}
 * (default {@code 1}), optionally also for non-player entities, and re-applies it periodically.
 * The original values are remembered and restored when the plugin is turned off or disabled.
 *
 * <p>There is no supported API for this, so the interval field is reached via cached
 * reflection. If the lookup fails on load, the plugin logs the reason and disables itself.
 */
public final class FastPlayerUpdatesPlugin extends JavaPlugin implements Listener {

    /** Reflective access to the server's entity tracker. */
    private TrackerAccess tracker;
    /**
     * Handle of the repeating applyToAll timer; stopTask relies on it being null whenever no timer
     * is running.
     */
    private BukkitTask reapplyTask;

    /**
     * Set by readConfig; the "on" and "off" commands change it only in memory, so a reload takes
     * the config value again.
     */
    private boolean enabled;
    private int updateInterval;
    private boolean includeEntities;
    private int reapplyTicks;

    /** Vanilla intervals of everything this plugin has touched, by entity UUID. */
    private final Map<UUID, Integer> originals = new HashMap<>();

    @Override
    public void onEnable() {
        saveDefaultConfig();
        readConfig();

        try {
            // create() resolves every reflective handle at once, so if it returns, later methods
            // can use tracker without further lookups.
            tracker = TrackerAccess.create();
        } catch (ReflectiveOperationException | LinkageError e) {
            getLogger().severe("Could not hook into the entity tracker on this server build.");
            getLogger().severe("Reason: " + e);
            getLogger().severe("This plugin targets Paper 1.21.11 (Mojang-mapped). Disabling.");
            // If onDisable runs as a result, restoreAll returns at once because tracker is still
            // null.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        getServer().getPluginManager().registerEvents(this, this);
        registerCommand();
        startTask();
        applyToAll();
        getLogger().info("Ready - tracker update interval " + (enabled ? String.valueOf(updateInterval) : "untouched (disabled in config)"));
    }

    @Override
    public void onDisable() {
        // The timer is cancelled first so no later pass re-applies the interval after the restore.
        stopTask();
        restoreAll();
    }

    // -- Configuration -------------------------------------------------------------------------

    private void readConfig() {
        reloadConfig();
        enabled = getConfig().getBoolean("enabled", true);
        // Clamped to at least 1, so a configured 0 or -5 becomes 1.
        updateInterval = Math.max(1, getConfig().getInt("update-interval", 1));
        includeEntities = getConfig().getBoolean("include-non-player-entities", false);
        // Clamped to at least 20 ticks: a configured 5 becomes 20, while the default 200
        // re-applies every 200 ticks.
        reapplyTicks = Math.max(20, getConfig().getInt("reapply-interval-ticks", 200));
    }

    private void startTask() {
        // Cancelling any existing timer first keeps a reload from leaving two timers running with
        // different periods.
        stopTask();
        // The initial delay equals the period, so the first timed pass comes reapplyTicks after
        // start; onEnable and reload call applyToAll themselves for the immediate pass.
        reapplyTask = getServer().getScheduler().runTaskTimer(
                this, this::applyToAll, reapplyTicks, reapplyTicks);
    }

    private void stopTask() {
        if (reapplyTask != null) {
            reapplyTask.cancel();
            reapplyTask = null;
        }
    }

    // -- Applying ------------------------------------------------------------------------------

    /** Periodic pass over all tracked subjects: keeps entity tracking changes from undoing us. */
    private void applyToAll() {
        if (!enabled) {
            return;
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            apply(player);
        }
        if (includeEntities) {
            for (World world : Bukkit.getWorlds()) {
                for (Entity entity : world.getEntities()) {
                    // Players were already handled in the loop above, so they are skipped here to
                    // avoid a second apply in the same pass.
                    if (!(entity instanceof Player)) {
                        apply(entity);
                    }
                }
            }
        }
    }

    private void apply(Entity entity) {
        // The event handlers land here too, so the flag is checked here and not only in applyToAll.
        if (!enabled) {
            return;
        }
        try {
            // The original is captured only on the first successful touch; recording it on later
            // passes would store the plugin's own value and make restore a no-op.
            if (!originals.containsKey(entity.getUniqueId())) {
                int current = tracker.getUpdateInterval(entity);
                // getUpdateInterval returns -1 when the entity has no tracker entry; returning
                // without storing lets a later pass capture the real value once tracking starts.
                if (current < 0) {
                    return; // not tracked (yet), nothing to do
                }
                originals.put(entity.getUniqueId(), current);
            }
            // TrackerAccess skips the reflective write when its cache and the live field already
            // hold updateInterval, so repeated passes are cheap.
            tracker.setUpdateInterval(entity, updateInterval);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Failures are logged per entity so the rest of the pass still runs; an original
            // captured above stays recorded.
            getLogger().warning("Failed to set update interval for " + entity.getName() + ": " + e);
        }
    }

    private void restore(Entity entity) {
        // The entry is removed before the write, so a failed restore is not retried later.
        Integer original = originals.remove(entity.getUniqueId());
        if (original == null) {
            return;
        }
        try {
            tracker.setUpdateInterval(entity, original);
        } catch (ReflectiveOperationException | RuntimeException e) {
            getLogger().warning("Failed to restore update interval for " + entity.getName() + ": " + e);
        }
    }

    private void restoreAll() {
        // tracker is null when create() failed, and then nothing was ever applied.
        if (tracker == null) {
            return;
        }
        // Only entities currently in a loaded world get their value written back; the clear below
        // drops entries for any others.
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                restore(entity);
            }
        }
        originals.clear();
        // Emptying the helper's last-written cache makes the next apply write the field again
        // instead of trusting entries from before.
        tracker.forgetAll();
    }

    // -- Event handlers ------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        // Deferred to the next tick.
        getServer().getScheduler().runTask(this, () -> {
            // The player may have left before the deferred task runs; this check avoids touching a
            // disconnected player.
            if (event.getPlayer().isOnline()) {
                apply(event.getPlayer());
            }
        });
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onRespawn(PlayerRespawnEvent event) {
        // Deferred as with join; if the player has no tracker entry yet, apply returns without
        // recording anything.
        getServer().getScheduler().runTask(this, () -> apply(event.getPlayer()));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        // The stored original came from the old world's tracker entry, so it and the helper cache
        // are dropped and the next tick records the new world's value.
        originals.remove(event.getPlayer().getUniqueId()); // bookkeeping restarts
        tracker.forget(event.getPlayer());                 // in the new world
        getServer().getScheduler().runTask(this, () -> apply(event.getPlayer()));
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        // Nothing is written back on quit; the entry is only dropped so a rejoining player's value
        // is captured afresh.
        originals.remove(event.getPlayer().getUniqueId());
        tracker.forget(event.getPlayer());
    }

    // -- Command -------------------------------------------------------------------------------

    private void registerCommand() {
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS, event -> {
            // The permission check on the root also hides every subcommand, and the bare command
            // behaves like "status".
            LiteralArgumentBuilder<CommandSourceStack> root =
                    Commands.literal("fastplayerupdates")
                            .requires(source -> source.getSender().hasPermission("fastplayerupdates.admin"))
                            .executes(ctx -> handle(ctx.getSource().getSender(), "status"));
            // Each literal passes its own name to handle, so the switch there is the one place
            // subcommands are interpreted.
            for (String sub : List.of("status", "reload", "on", "off")) {
                root.then(Commands.literal(sub)
                        .executes(ctx -> handle(ctx.getSource().getSender(), sub)));
            }
            event.registrar().register(root.build(),
                    "Show status or reload FastPlayerUpdates.", List.of("fpu"));
        });
    }

    /**
     * Every branch replies to the sender and the method returns SINGLE_SUCCESS, so Brigadier
     * counts each call as successful.
     */
    private int handle(CommandSender sender, String sub) {
        switch (sub) {
            case "status" -> {
                sender.sendMessage("FastPlayerUpdates: " + (enabled ? "active" : "disabled"));
                sender.sendMessage("  update-interval: " + updateInterval + " tick(s)");
                sender.sendMessage("  non-player entities: " + includeEntities);
                // Counts entries in originals, i.e. entities whose prior value is stored, not
                // entities the server is tracking.
                sender.sendMessage("  tracked by plugin: " + originals.size());
                if (sender instanceof Player player) {
                    try {
                        // Reads the live field, showing whether the plugin's value is in place for
                        // this player; -1 means the player has no tracker entry.
                        sender.sendMessage("  your live interval: " + tracker.getUpdateInterval(player));
                    } catch (ReflectiveOperationException e) {
                        sender.sendMessage("  your live interval: unavailable (" + e + ")");
                    }
                }
            }
            case "reload" -> {
                boolean wasEnabled = enabled;
                readConfig();
                // Restores only when the reload turns the feature off; the applyToAll below then
                // does nothing because enabled is false.
                if (wasEnabled && !enabled) {
                    restoreAll();
                }
                // The timer is restarted so a changed reapply interval takes effect.
                startTask();
                applyToAll();
                sender.sendMessage("FastPlayerUpdates: config reloaded (interval " + updateInterval + ").");
            }
            case "off" -> {
                // Clearing the flag first makes apply return early, so the still-running timer and
                // the event handlers do not re-apply after the restore.
                enabled = false;
                restoreAll();
                sender.sendMessage("FastPlayerUpdates: restored vanilla intervals until reload.");
            }
            case "on" -> {
                enabled = true;
                // "off" cleared originals, so this pass captures fresh prior values before writing
                // the configured interval.
                applyToAll();
                sender.sendMessage("FastPlayerUpdates: active again (interval " + updateInterval + ").");
            }
            default -> sender.sendMessage("Usage: /fastplayerupdates <status|reload|on|off>");
        }
        return Command.SINGLE_SUCCESS;
    }
}
