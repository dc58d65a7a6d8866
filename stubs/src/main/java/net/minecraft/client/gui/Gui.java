// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** What the player sees of messages: chat lines and the actionbar line. */
public class Gui {
    private final List<String> lines = new ArrayList<>();
    private Consumer<String> printer = line -> { };

    public void setPrinter(Consumer<String> printer) {
        this.printer = printer;
    }

    public void display(Component message, boolean actionBar) {
        String line = (actionBar ? "[actionbar] " : "[chat] ") + message.getString();
        lines.add(line);
        printer.accept(line);
    }

    public List<String> lines() {
        return lines;
    }
}
