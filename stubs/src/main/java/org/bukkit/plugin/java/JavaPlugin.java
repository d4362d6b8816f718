/* Stand-in for the Paper 1.21.11 server API. */
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private final LifecycleEventManager lifecycleManager = new LifecycleEventManager();
    private Server server;
    private Path dataFolder;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the server that loads the plugin; its logger prints through the server. */
    public final void init(Server server, String name, Path dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                server.print("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }
        };
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /** Runs onEnable or onDisable when the state changes. */
    public final void setEnabled(boolean enabled) {
        // This setEnabled is public, whereas Bukkit's is protected.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public LifecycleEventManager getLifecycleManager() {
        return lifecycleManager;
    }

    /** Copies the jar's config.yml into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        Path file = dataFolder.resolve("config.yml");
        if (Files.exists(file)) {
            return;
        }
        // If the jar has no config.yml, the null stream makes Files.copy throw
        // NullPointerException, whereas Bukkit throws IllegalArgumentException.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder);
            Files.copy(in, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads config.yml from the data folder with SnakeYAML; a missing file reads as empty. */
    public void reloadConfig() {
        Path file = dataFolder.resolve("config.yml");
        try {
            Object values = Files.exists(file) ? new Yaml().load(Files.readString(file)) : null;
            // Unlike Bukkit, this does not set the jar's config.yml as defaults, so keys missing
            // from the file have no fallback values.
            config = new FileConfiguration(values instanceof Map<?, ?> map ? map : Map.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }
}
