/* Stand-in for the Paper 1.21.11 server API. */
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class LifecycleEventManager {

    private final List<Object[]> handlers = new ArrayList<>();

    public <E> void registerEventHandler(LifecycleEventType<E> type, Consumer<? super E> handler) {
        handlers.add(new Object[] {type, handler});
    }

    /** Called by the server: runs each handler registered for {@code type}. */
    @SuppressWarnings("unchecked")
    public <E> void fire(LifecycleEventType<E> type, E event) {
        for (Object[] handler : List.copyOf(handlers)) {
            if (handler[0] == type) {
                ((Consumer<E>) handler[1]).accept(event);
            }
        }
    }
}
