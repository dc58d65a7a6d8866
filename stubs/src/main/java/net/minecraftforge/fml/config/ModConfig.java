// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;

/** A registered config: its spec and, once loaded, its file. */
public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private CommentedFileConfig file;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return modId + "-" + type.name().toLowerCase() + ".toml";
    }

    /** Loads (or first writes) the file under the directory, correcting what is missing or out of range. */
    public void load(Path configDir) {
        file = CommentedFileConfig.builder(configDir.resolve(getFileName())).sync().preserveInsertionOrder().build();
        reload();
    }

    /** Reads the file again; a file that is gone is written anew with the defaults. */
    public void reload() {
        boolean present = Files.exists(file.getNioPath());
        if (present) {
            file.load();
        } else {
            file.clear();
        }
        if (spec.correct(file) || !present) {
            file.save();
        }
        spec.setConfig(file);
    }
}
