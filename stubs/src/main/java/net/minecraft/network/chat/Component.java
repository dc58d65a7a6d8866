// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.network.chat;

import java.util.List;

/** A chat text: a translation key with its arguments, or plain text. */
public interface Component {
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, new Object[0], false);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, args, false);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, new Object[0], true);
    }

    /** The key (or plain text) before translation. */
    String key();

    List<Object> args();

    /** A copy with the same key, arguments and style. */
    MutableComponent copy();

    /** Rendered with the loaded language files; a missing key shows the key. */
    String getString();
}
