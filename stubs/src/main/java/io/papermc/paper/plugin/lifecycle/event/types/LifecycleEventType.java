/* Stand-in for the Paper 1.21.11 server API. */
package io.papermc.paper.plugin.lifecycle.event.types;

/** Names a lifecycle event whose handlers receive an {@code E}. */
public final class LifecycleEventType<E> {
}
