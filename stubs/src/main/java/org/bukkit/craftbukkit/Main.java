/* Stand-in for the Paper 1.21.11 server's console start: loads the plugin jar and reads console lines. */
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginManager;

public final class Main {

    private Main() {
    }

    /** {@code args[0]}: the plugin jar. Its data folder is plugins/NAME under the working directory. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(Path.of(""));
        // Unlike CraftBukkit's Main, which parses its command-line options and loads every jar in
        // the plugins folder, this stub reads args[0] as the path of one plugin jar.
        URL jar = Path.of(args[0]).toUri().toURL();
        server.load(new URLClassLoader(new URL[] {jar}, Main.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
        } while (execute(server, line == null ? "stop" : line));
    }

    /** Runs one console line; false once the server stops. */
    public static boolean execute(Server server, String line) {
        String[] words = line.trim().split("\\s+");
        String worldName = words.length > 2 ? words[2] : "world";
        PluginManager events = server.getPluginManager();
        try {
            switch (words[0]) {
                case "join" -> {
                    CraftPlayer player = new CraftPlayer(words[1]);
                    server.world(worldName).add(player);
                    server.online.put(words[1], player);
                    events.callEvent(new PlayerJoinEvent(player));
                    player.getWorld().track(player);
                }
                case "quit" -> {
                    CraftPlayer player = server.player(words[1]);
                    events.callEvent(new PlayerQuitEvent(player));
                    server.online.remove(words[1]);
                    player.getWorld().remove(player);
                }
                case "respawn" -> {
                    CraftPlayer player = server.player(words[1]);
                    events.callEvent(new PlayerRespawnEvent(player));
                    player.getWorld().track(player);
                }
                case "move" -> {
                    CraftPlayer player = server.player(words[1]);
                    player.getWorld().remove(player);
                    server.world(words[2]).add(player);
                    player.getWorld().track(player);
                    events.callEvent(new PlayerChangedWorldEvent(player));
                }
                case "spawn" -> {
                    CraftEntity entity = new CraftEntity(words[1], UUID.randomUUID());
                    server.world(worldName).add(entity);
                    entity.getWorld().track(entity);
                }
                case "op" -> server.op(words[1]);
                case "tick" -> {
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                        server.getScheduler().tick();
                    }
                }
                case "intervals" -> {
                    for (World world : server.getWorlds()) {
                        for (Entity entity : world.getEntities()) {
                            server.print(entity.getName() + " " + world.getName() + " "
                                    + ((CraftWorld) world).interval(entity));
                        }
                    }
                }
                case "as" -> server.dispatch(server.player(words[1]), line.substring(line.indexOf('/') + 1));
                case "stop" -> {
                    events.disablePlugin(server.getPlugin());
                    return false;
                }
                case "" -> {
                }
                default -> {
                    if (words[0].startsWith("/")) {
                        server.dispatch(server.console, line.trim().substring(1));
                    } else {
                        server.print("Unknown line: " + line);
                    }
                }
            }
        } catch (RuntimeException e) {
            server.print("Cannot run '" + line + "': " + e);
        }
        return true;
    }
}
