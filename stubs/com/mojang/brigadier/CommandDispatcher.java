// Stand-in for Brigadier's CommandDispatcher: a tree of literal and argument nodes; execute parses the
// input against the nodes the source may use (literals before arguments) and runs the matched command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // For a name already registered this returns the earlier, merged node; Brigadier returns
        // the newly built one.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    /** Parses input (without a leading slash) for source and runs it; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandSyntaxException[] error = new CommandSyntaxException[1];
        Command<S> command = parse(root, reader, source, arguments, error);
        if (command == null) {
            if (error[0] != null) throw error[0];
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments,
                             CommandSyntaxException[] error) {
        if (!reader.canRead()) return node.getCommand();
        for (CommandNode<S> child : candidates(node, reader)) {
            if (!child.canUse(source)) continue;
            int start = reader.getCursor();
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                if (child.parse(reader, parsed) && (!reader.canRead() || reader.peek() == ' ')) {
                    if (reader.canRead()) reader.skip();
                    Command<S> command = parse(child, reader, source, parsed, error);
                    if (command != null) {
                        arguments.putAll(parsed);
                        return command;
                    }
                }
            } catch (CommandSyntaxException e) {
                error[0] = e;
            }
            reader.setCursor(start);
        }
        return null;
    }

    /** A literal child matching the next word hides every other child; else all argument children. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader) {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start);
        CommandNode<S> literal = node.getChild(word);
        if (literal instanceof LiteralCommandNode<S>) return List.of(literal);
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode<S>)) out.add(child);
        }
        return out;
    }
}
