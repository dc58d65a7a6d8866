// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads one word of input. */
    T parse(String word) throws CommandSyntaxException;
}
