/* Stand-in for Brigadier, as the Paper 1.21.11 server bundles it. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Map;
import java.util.function.Predicate;

public final class LiteralCommandNode<S> {

    private final String literal;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final Map<String, LiteralCommandNode<S>> children;

    public LiteralCommandNode(String literal, Predicate<S> requirement, Command<S> command,
                              Map<String, LiteralCommandNode<S>> children) {
        this.literal = literal;
        this.requirement = requirement;
        this.command = command;
        // The children are fixed at construction here; Brigadier's nodes can still gain children
        // through addChild.
        this.children = Map.copyOf(children);
    }

    public String getName() {
        return literal;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** The command run when input ends at this node, or null. */
    public Command<S> getCommand() {
        return command;
    }

    public LiteralCommandNode<S> getChild(String name) {
        return children.get(name);
    }
}
