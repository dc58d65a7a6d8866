package example;

import cn.ixvemex.timeslow.TimeSlowMod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Plays the host's part for a single-player session: loads the mod as the game does, starts the
 * integrated server with one op player and his client, then reads lines from standard input:
 * "/command ..." runs as the player, "use" / "sneak use" uses the stopwatch in his hand, "tick N" runs
 * N game ticks. Messages he gets and log lines are printed. The end of input stops the server.
 */
public final class Session {
    private Session() {
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        ModLoader loader = new ModLoader(Dist.CLIENT);
        loader.construct(TimeSlowMod.class);
        loader.runRegistration();
        loader.loadConfigs(gameDir.resolve("config"));
        Minecraft mc = new Minecraft();
        mc.gui.setPrinter(System.out::println);
        loader.buildCreativeTabs().forEach((tab, items) -> items.forEach(stack ->
                System.out.println("[creative tab " + tab.m_135782_() + "] " + ForgeRegistries.ITEMS.getKey(stack.getItem()))));
        loader.setupClient(mc);

        IntegratedServer server = new IntegratedServer(mc);
        ServerPlayer player = server.startSession("Dev", 4, new Vec3(8.5, 64, 8.5));
        // Something for a pause to hold near the player: a zombie and a falling dropped clock.
        ServerLevel overworld = server.m_129783_();
        Zombie zombie = new Zombie(overworld);
        zombie.m_6034_(12.5, 64, 12.5);
        overworld.m_7967_(zombie);
        overworld.m_7967_(new ItemEntity(overworld, 6.5, 70, 6.5, new ItemStack(Items.f_42524_)));
        ItemStack stopwatch = new ItemStack(TimeSlowMod.STOPWATCH.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, stopwatch);
        stopwatch.getTooltipLines(mc.f_91073_, TooltipFlag.NORMAL).forEach(line ->
                System.out.println("[tooltip] " + line.getString()));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(CommandSourceStack.of(player), line);
            } else if (line.equals("use") || line.equals("sneak use")) {
                player.setShiftKeyDown(line.startsWith("sneak"));
                System.out.println("[use] " + stopwatch.use(player.serverLevel(), player, InteractionHand.MAIN_HAND).getResult());
                player.setShiftKeyDown(false);
            } else if (line.startsWith("tick")) {
                int count = line.length() > 4 ? Integer.parseInt(line.substring(4).trim()) : 1;
                for (int i = 0; i < count; i++) {
                    server.runTick();
                    sleep(50L);
                }
            } else {
                System.out.println("Unknown line: use /command, use, sneak use or tick N");
            }
        }
        server.stopSession();
    }

    /** Ticks run at the game's pace, 20 a second. */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
