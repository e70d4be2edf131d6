// Stand-in for Mojang Brigadier (not the real library): holds the command tree, parses input and runs the matched command.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Parses {@code input} (space-separated, no leading slash) along the tree and runs the command of the last node.
     * Throws "Unknown command", "Incomplete command" or "Invalid argument".
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (true) {
            if (node != root) {
                if (!reader.canRead()) {
                    Command<S> command = node.getCommand();
                    if (command == null) {
                        throw new CommandSyntaxException("Incomplete command", input, reader.getCursor());
                    }
                    return command.run(new CommandContext<>(source, input, args));
                }
                if (reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw new CommandSyntaxException("Invalid argument", input, reader.getCursor());
                }
                reader.skip();
            }
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException argError = null;
            // The first child that parses wins, with literals tried before arguments, and the loop
            // never backs up to try another branch. Brigadier instead parses every relevant child
            // and keeps the best result. Node requirements are not checked, and redirects and
            // forks do not exist here.
            for (CommandNode<S> child : ordered(node)) {
                reader.setCursor(start);
                if (child instanceof LiteralCommandNode<S> literal) {
                    int end = input.indexOf(ARGUMENT_SEPARATOR_CHAR, start);
                    String word = input.substring(start, end < 0 ? input.length() : end);
                    if (word.equals(literal.getLiteral())) {
                        reader.setCursor(start + word.length());
                        next = child;
                    }
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    try {
                        Object value = argument.getType().parse(reader);
                        if (reader.getCursor() > start
                                && (!reader.canRead() || reader.peek() == ARGUMENT_SEPARATOR_CHAR)) {
                            args.put(argument.getName(), value);
                            next = child;
                        } else {
                            argError = new CommandSyntaxException("Invalid argument", input, start);
                        }
                    } catch (CommandSyntaxException e) {
                        argError = new CommandSyntaxException("Invalid argument: " + e.getRawMessage(), input, start);
                    }
                }
                if (next != null) {
                    break;
                }
            }
            if (next == null) {
                if (argError != null) {
                    throw argError;
                }
                throw new CommandSyntaxException("Unknown command", input, start);
            }
            node = next;
        }
    }

    /** Literal children first, then argument children. */
    private List<CommandNode<S>> ordered(CommandNode<S> node) {
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) {
            if (c instanceof LiteralCommandNode) {
                out.add(c);
            }
        }
        for (CommandNode<S> c : node.getChildren()) {
            if (!(c instanceof LiteralCommandNode)) {
                out.add(c);
            }
        }
        return out;
    }
}
