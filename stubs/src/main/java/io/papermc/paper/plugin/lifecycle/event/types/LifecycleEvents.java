/* Stand-in for the Paper 1.21.11 server API. */
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;

public final class LifecycleEvents {

    /** Fired once the plugin is enabled, to register its commands. */
    public static final LifecycleEventType<ReloadableRegistrarEvent<Commands>> COMMANDS = new LifecycleEventType<>();

    private LifecycleEvents() {
    }
}
