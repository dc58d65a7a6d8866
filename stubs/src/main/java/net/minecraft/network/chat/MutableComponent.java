// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * This class has no equals, so two components with the same key and arguments are unequal, unlike
 * the game, which compares content, siblings and style.
 */
public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private final String key;
    private final List<Object> args;
    private final boolean literal;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String key, Object[] args, boolean literal) {
        this.key = key;
        this.args = Collections.unmodifiableList(Arrays.asList(args));
        this.literal = literal;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        style.add(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        style.addAll(Arrays.asList(formats));
        return this;
    }

    public List<ChatFormatting> style() {
        return style;
    }

    @Override
    public String key() {
        return key;
    }

    @Override
    public List<Object> args() {
        return args;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(key, args.toArray(), literal);
        copy.style.addAll(style);
        return copy;
    }

    @Override
    public String getString() {
        if (literal) {
            return key;
        }
        String pattern = Language.getInstance().getOrDefault(key);
        Matcher m = ARG.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String value;
            if (m.group(2).equals("%")) {
                value = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object arg = index < args.size() ? args.get(index) : "";
                value = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    @Override
    public String toString() {
        // The game's toString gives a debug form with the key and arguments, not the rendered
        // text.
        return getString();
    }
}
