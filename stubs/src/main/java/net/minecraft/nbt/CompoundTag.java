// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Named tags; a UUID is stored as its two halves under one name. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag get(String key) {
        return tags.get(key);
    }

    public void m_128365_(String key, Tag tag) {
        tags.put(key, tag);
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    public boolean getBoolean(String key) {
        return tags.get(key) instanceof ByteTag b && b.value() != 0;
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    public int getInt(String key) {
        return tags.get(key) instanceof IntTag i ? i.value() : 0;
    }

    public void putUUID(String key, UUID uuid) {
        ListTag halves = new ListTag();
        halves.add(new LongTag(uuid.getMostSignificantBits()));
        halves.add(new LongTag(uuid.getLeastSignificantBits()));
        tags.put(key, halves);
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ListTag l && l.size() == 2 && l.get(0) instanceof LongTag && l.get(1) instanceof LongTag;
    }

    public UUID m_128342_(String key) {
        ListTag halves = (ListTag) tags.get(key);
        return new UUID(((LongTag) halves.get(0)).value(), ((LongTag) halves.get(1)).value());
    }

    /** The list under the key, or an empty one when absent; type 10 asks for compounds. */
    public ListTag m_128437_(String key, int type) {
        return tags.get(key) instanceof ListTag l ? l : new ListTag();
    }
}
