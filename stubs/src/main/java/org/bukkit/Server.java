/* Stand-in for the Paper 1.21.11 server: its worlds, players, plugin, scheduler and commands. */
package org.bukkit;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * A class here, while Bukkit's Server is an interface that the server implements.
 */
public final class Server {

    /** Where the console's output, the plugin's log lines and its messages go. */
    public PrintStream out = System.out;

    /** The console: it has every permission. */
    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** Online players by name. */
    public final Map<String, CraftPlayer> online = new LinkedHashMap<>();

    private final Path directory;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Commands commands = new Commands();
    private final Map<String, CraftWorld> worlds = new LinkedHashMap<>();
    private final Set<String> operators = new HashSet<>();
    private JavaPlugin plugin;

    /** A server whose plugins keep their data under {@code directory}/plugins. */
    public Server(Path directory) {
        this.directory = directory;
        Bukkit.setServer(this);
    }

    /** Loads the plugin that {@code loader}'s plugin.yml names, enables it and runs its COMMANDS handlers. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, directory.resolve("plugins").resolve(name));
        plugin.setEnabled(true);
        if (plugin.isEnabled()) {
            plugin.getLifecycleManager().fire(LifecycleEvents.COMMANDS, () -> commands);
        }
        return plugin;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<CraftPlayer> getOnlinePlayers() {
        // A snapshot here; Paper returns a live, unmodifiable view of the online players.
        return List.copyOf(online.values());
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    /** The world of that name, made on first use. */
    public CraftWorld world(String name) {
        return worlds.computeIfAbsent(name, CraftWorld::new);
    }

    public CraftPlayer player(String name) {
        CraftPlayer player = online.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    public void op(String name) {
        operators.add(name);
    }

    public boolean isOp(String name) {
        return operators.contains(name);
    }

    public void dispatch(CommandSender sender, String line) {
        commands.dispatch(sender, line);
    }

    public void print(String line) {
        out.println(line);
    }
}
