package cn.ixvemex.timeslow;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/**
 * The host for tests: the mod is loaded once per run as the game loads it (CLIENT dist, registration,
 * config files in a temporary directory); each TestHost is a fresh single-player session with an op
 * player standing at (8.5, 64, 8.5) in the overworld, and his client.
 */
public final class TestHost implements AutoCloseable {
    public static final Path CONFIG_DIR;
    public static final ModLoader LOADER;

    static {
        try {
            CONFIG_DIR = Files.createTempDirectory("timeslow-config");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LOADER = new ModLoader(Dist.CLIENT);
        LOADER.construct(TimeSlowMod.class);
        LOADER.runRegistration();
        LOADER.loadConfigs(CONFIG_DIR);
    }

    public final Minecraft mc;
    public final IntegratedServer server;
    public final ServerPlayer player;
    public final ServerLevel overworld;
    private boolean stopped;

    /** A new session with the config back at its defaults. */
    public TestHost() {
        try {
            Files.deleteIfExists(configFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        LOADER.reloadConfigs();
        mc = new Minecraft();
        LOADER.setupClient(mc);
        server = new IntegratedServer(mc);
        player = server.startSession("Tester", 4, new Vec3(8.5, 64, 8.5));
        overworld = server.m_129783_();
    }

    public static Path configFile() {
        return CONFIG_DIR.resolve(TimeSlowMod.MODID + "-common.toml");
    }

    /** Writes one option (e.g. "pause.max_paused_seconds") into the file and has the host reload it. */
    public static void config(String path, Object value) {
        try (CommentedFileConfig file = CommentedFileConfig.of(configFile())) {
            file.load();
            file.set(path, value);
            file.save();
        }
        LOADER.reloadConfigs();
    }

    /** Runs a command line as the player; returns its result (0 when it failed). */
    public int command(String line) {
        return server.getCommands().performPrefixedCommand(CommandSourceStack.of(player), line);
    }

    /** Runs game ticks: the server's, the client's and one frame each. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.runTick();
        }
    }

    /** Every chat and actionbar line the player has seen, as "[chat] ..." or "[actionbar] ...". */
    public List<String> messages() {
        return mc.gui.lines();
    }

    @Override
    public void close() {
        if (!stopped) {
            stopped = true;
            server.stopSession();
        }
    }
}
