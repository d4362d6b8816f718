/* Stand-in for Brigadier, as the Paper 1.21.11 server bundles it. */
package com.mojang.brigadier.context;

public final class CommandContext<S> {

    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
