// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    protected abstract CommandNode<S> newNode(Command<S> command, Predicate<S> requirement);

    public CommandNode<S> build() {
        CommandNode<S> node = newNode(command, requirement);
        for (ArgumentBuilder<S, ?> argument : arguments) {
            // Children are appended as built; Brigadier's addChild instead merges a child whose
            // name is already present into the existing node.
            node.addChild(argument.build());
        }
        return node;
    }
}
