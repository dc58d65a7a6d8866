// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.level;

import java.util.HashSet;
import java.util.Set;

/** A level's game rules: only the boolean ones the mod reads, each on until the host turns it off. */
public class GameRules {
    /** doDaylightCycle: whether day time advances each tick. */
    public static final Key<BooleanValue> f_46140_ = new Key<>();

    private final Set<Key<BooleanValue>> off = new HashSet<>();

    public boolean m_46207_(Key<BooleanValue> key) {
        return !off.contains(key);
    }

    /** Host side: turns a boolean rule on or off, as /gamerule does. */
    public void set(Key<BooleanValue> key, boolean value) {
        if (value) {
            off.remove(key);
        } else {
            off.add(key);
        }
    }

    public static final class Key<T> {
    }

    public static final class BooleanValue {
    }
}
