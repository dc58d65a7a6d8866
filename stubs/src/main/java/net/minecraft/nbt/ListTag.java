// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public int size() {
        return items.size();
    }

    public Tag get(int index) {
        return items.get(index);
    }

    public boolean add(Tag tag) {
        return items.add(tag);
    }
}
