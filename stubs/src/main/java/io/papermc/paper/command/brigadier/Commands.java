/* Stand-in for the Paper 1.21.11 server API: the registrar of commands, and their dispatch. */
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;

public final class Commands {

    private final Map<String, LiteralCommandNode<CommandSourceStack>> roots = new HashMap<>();

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** Keeps the command tree under its name and each alias. */
    public void register(LiteralCommandNode<CommandSourceStack> node, String description,
                         Collection<String> aliases) {
        roots.put(node.getName(), node);
        for (String alias : aliases) {
            roots.put(alias, node);
        }
    }

    /** Walks the literals of {@code line} (without its slash) and runs the last node's command. */
    public void dispatch(CommandSender sender, String line) {
        CommandSourceStack source = () -> sender;
        String[] words = line.trim().split("\\s+");
        LiteralCommandNode<CommandSourceStack> node = roots.get(words[0]);
        for (int i = 1; node != null && node.canUse(source) && i < words.length; i++) {
            node = node.getChild(words[i]);
        }
        if (node == null) {
            sender.sendMessage("Unknown command: /" + line);
        } else if (!node.canUse(source)) {
            sender.sendMessage("No permission: /" + line);
        } else if (node.getCommand() == null) {
            sender.sendMessage("Incomplete command: /" + line);
        } else {
            node.getCommand().run(new CommandContext<>(source));
        }
    }
}
