package de.dorbenix.fastplayerupdates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorld;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plugin as the stand-in server loads it, through the server's console lines. */
class FastPlayerUpdatesPluginTest {

    @TempDir
    Path dir;

    /**
     * Kept across every start in one test; output() empties it, so each check sees only the lines
     * printed since the previous call.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    private JavaPlugin start(String config) throws Exception {
        return start(config, getClass().getClassLoader());
    }

    private JavaPlugin start(String config, ClassLoader loader) throws Exception {
        server = new Server(dir);
        // Autoflush is on, and the stream is set before load, so the enable-time log lines are
        // captured.
        server.out = new PrintStream(output, true);
        // With null nothing is written, so enable writes its bundled default, which the first test
        // compares.
        if (config != null) {
            writeConfig(config);
        }
        return server.load(loader);
    }

    private void writeConfig(String config) throws IOException {
        Path file = dir.resolve("plugins/FastPlayerUpdates/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, config);
    }

    private void run(String... lines) {
        for (String line : lines) {
            Main.execute(server, line);
        }
    }

    /** The live updateInterval of the named entity's ServerEntity. */
    private int live(String name) {
        // The first entity of that name in any world wins; -1 means there is none, or it has no
        // tracker entry.
        for (World world : server.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                if (entity.getName().equals(name)) {
                    return ((CraftWorld) world).interval(entity);
                }
            }
        }
        return -1;
    }

    private String output() {
        String text = output.toString();
        output.reset();
        return text;
    }

    @Test
    void enableWritesTheDefaultConfigAndRegistersTheCommand() throws Exception {
        start(null);
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()),
                Files.readString(dir.resolve("plugins/FastPlayerUpdates/config.yml")));
        assertTrue(output().contains("Ready - tracker update interval 1"));
        run("/fpu");
        assertTrue(output().contains("FastPlayerUpdates: active"));
    }

    @Test
    void enableWithoutTheTrackerClassesLogsAndDisablesItself() throws Exception {
        URL classes = FastPlayerUpdatesPlugin.class.getProtectionDomain().getCodeSource().getLocation();
        // Refusing net.minecraft and the plugin's package here makes the child URLClassLoader
        // below define the plugin classes from that location and look for net.minecraft there as
        // well.
        ClassLoader hiding = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("net.minecraft.") || name.startsWith("de.dorbenix.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        JavaPlugin plugin = start(null, new URLClassLoader(new URL[] {classes}, hiding));
        String log = output();
        // Limit -1 keeps a trailing empty piece, so pieces minus one counts every SEVERE, even one
        // at the very end; the whole log is the failure message.
        assertEquals(3, log.split("SEVERE", -1).length - 1, log);
        assertFalse(plugin.isEnabled());
        // Server.load fires COMMANDS only for an enabled plugin, so /fpu was never registered.
        run("/fpu");
        assertTrue(output().contains("Unknown command"));
    }

    @Test
    void configValuesAreClampedAndDisabledLeavesIntervalsUntouched() throws Exception {
        start("update-interval: 0\nreapply-interval-ticks: 5\ninclude-non-player-entities: true\n");
        // A 5-tick period would have reached the Zombie well before tick 19, yet it stays 3 until
        // the 20th tick, so the period was raised to 20 and interval 0 became 1.
        run("spawn Zombie world", "tick 19");
        assertEquals(3, live("Zombie"));
        run("tick");
        assertEquals(1, live("Zombie"));

        start("enabled: false\n");
        assertTrue(output().contains("untouched (disabled in config)"));
        run("join Alice", "tick 200");
        assertEquals(2, live("Alice"));
    }

    @Test
    void joinIsAppliedOnTheNextTick() throws Exception {
        start(null);
        run("join Alice");
        // Main tracks a joining player only after the join event, at the vanilla 2, so the
        // plugin's 1 shows one tick later.
        assertEquals(2, live("Alice"));
        run("tick");
        assertEquals(1, live("Alice"));
    }

    @Test
    void timerPassCoversOtherEntitiesOnlyWhenIncluded() throws Exception {
        start("include-non-player-entities: true\nreapply-interval-ticks: 20\n");
        run("spawn Zombie nether", "tick 19");
        assertEquals(3, live("Zombie"));
        run("tick");
        assertEquals(1, live("Zombie"));

        start("include-non-player-entities: false\nreapply-interval-ticks: 20\n");
        // Twenty ticks include a timer pass, yet the Creeper keeps 3 when other entities are
        // excluded.
        run("spawn Creeper", "tick 20");
        assertEquals(3, live("Creeper"));
    }

    @Test
    void respawnIsReappliedOnTheNextTick() throws Exception {
        start(null);
        run("join Alice", "tick", "respawn Alice");
        // Respawn gives Alice a new tracker entry at 2, losing the 1 set after join.
        assertEquals(2, live("Alice"));
        run("tick");
        assertEquals(1, live("Alice"));
    }

    @Test
    void worldChangeAppliesInTheNewWorldAndRestoresItsVanillaValue() throws Exception {
        start(null);
        run("join Alice", "tick", "move Alice nether");
        assertEquals(2, live("Alice"));
        run("tick");
        assertEquals(1, live("Alice"));
        run("/fpu off");
        assertEquals(2, live("Alice"));
    }

    @Test
    void quitDropsTheRememberedValue() throws Exception {
        start(null);
        run("join Alice", "tick", "quit Alice", "/fpu status");
        assertTrue(output().contains("tracked by plugin: 0"));
    }

    @Test
    void statusNeedsThePermissionAndShowsAPlayerItsLiveInterval() throws Exception {
        start(null);
        run("op Alice", "join Alice", "join Bob", "tick");
        output();
        run("as Alice /fpu status");
        assertTrue(output().contains("[Alice]   your live interval: 1"));
        run("as Bob /fastplayerupdates");
        // Bob fails the root node's requirement, so nothing runs.
        assertTrue(output().contains("[Bob] No permission"));
        run("/fastplayerupdates status");
        String status = output();
        // The console sees both players counted but, not being a player, gets no live-interval
        // line.
        assertTrue(status.contains("tracked by plugin: 2") && !status.contains("live interval"), status);
    }

    @Test
    void reloadAppliesTheNewConfigAndRestoresTheFirstValueWhenDisabled() throws Exception {
        start(null);
        run("join Alice", "tick");
        // Written after load, so only the reload reads it: Alice moves to 4 at once, and the later
        // Zombie moves at the 20-tick pass.
        writeConfig("update-interval: 4\ninclude-non-player-entities: true\nreapply-interval-ticks: 20\n");
        run("/fpu reload");
        assertTrue(output().contains("config reloaded (interval 4)"));
        assertEquals(4, live("Alice"));
        run("spawn Zombie", "tick 20");
        assertEquals(4, live("Zombie"));

        writeConfig("enabled: false\n");
        // Reloading with enabled false returns each entity to the value remembered before its
        // first change.
        run("/fpu reload");
        assertEquals(2, live("Alice"));
        assertEquals(3, live("Zombie"));
    }

    @Test
    void offRestoresAndStopsTheTimerUntilOn() throws Exception {
        start(null);
        run("join Alice", "tick", "/fpu off");
        assertEquals(2, live("Alice"));
        // While off, 200 ticks bring no timer pass, and Bob stays at 2 a tick after joining.
        run("tick 200", "join Bob", "tick");
        assertEquals(2, live("Alice"));
        assertEquals(2, live("Bob"));
        run("/fpu on");
        assertEquals(1, live("Alice"));
    }

    @Test
    void stopRestoresEveryRememberedOriginal() throws Exception {
        JavaPlugin plugin = start("include-non-player-entities: true\n");
        run("join Alice", "spawn Zombie nether", "tick 200");
        assertEquals(1, live("Zombie"));
        run("stop");
        assertFalse(plugin.isEnabled());
        assertEquals(2, live("Alice"));
        assertEquals(3, live("Zombie"));
    }
}
