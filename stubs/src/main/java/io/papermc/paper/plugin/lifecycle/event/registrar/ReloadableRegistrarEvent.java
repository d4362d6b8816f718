/* Stand-in for the Paper 1.21.11 server API. */
package io.papermc.paper.plugin.lifecycle.event.registrar;

@FunctionalInterface
public interface ReloadableRegistrarEvent<R> {

    R registrar();
}
