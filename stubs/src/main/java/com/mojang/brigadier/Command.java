/* Stand-in for Brigadier, as the Paper 1.21.11 server bundles it. */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {

    int SINGLE_SUCCESS = 1;

    /** Runs the command; the result is the command's success value. */
    int run(CommandContext<S> context);
}
