/*
 * Checks the stopwatch item end to end through a TestHost: hold puts a new stack in the player's
 * main hand, use runs it against the player's server level, and results are read back from
 * TimePauseManager.getState, the host's recorded messages, the tooltip and the creative tabs. Each
 * test opens its own host in try-with-resources. Each test also sleeps 650 ms before using the
 * item, just past the 600 ms window in which a use after an accepted one returns FAIL and changes
 * nothing.
 */
package cn.ixvemex.timeslow.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.timeslow.TestHost;
import cn.ixvemex.timeslow.TimeSlowMod;
import cn.ixvemex.timeslow.api.PauseScope;
import cn.ixvemex.timeslow.api.PauseState;
import cn.ixvemex.timeslow.api.TimePauseManager;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class StopwatchItemTest {

    /**
     * Each call makes a fresh stack and replaces whatever the main hand held, so the tests always
     * use the stack returned here.
     */
    private static ItemStack hold(TestHost host) {
        ItemStack stack = new ItemStack(TimeSlowMod.STOPWATCH.get());
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    private static InteractionResult use(TestHost host, ItemStack stack) {
        // Only the InteractionResult is kept; getResult drops the stack part of the holder that
        // use returns.
        return stack.use(host.player.serverLevel(), host.player, InteractionHand.MAIN_HAND).getResult();
    }

    /**
     * Reads the newest recorded line; on an empty list this asks for index -1 and throws
     * IndexOutOfBoundsException.
     */
    private static String lastMessage(TestHost host) {
        List<String> lines = host.messages();
        return lines.get(lines.size() - 1);
    }

    private static List<String> tooltip(TestHost host, ItemStack stack) {
        // Reads against the client-side level f_91073_, and getString flattens each line to plain
        // text so whole lists compare with equals.
        return stack.getTooltipLines(host.mc.f_91073_, TooltipFlag.NORMAL).stream()
                .map(Component::getString).collect(Collectors.toList());
    }

    /** A use past the cooldown while paused resumes, whatever the sneaking. */
    private static void assertUseResumes(TestHost host, ItemStack stack) throws InterruptedException {
        // 650 ms clears the 600 ms window after the previous accepted use, so this use is accepted
        // rather than refused with FAIL.
        Thread.sleep(650);
        assertEquals(InteractionResult.SUCCESS, use(host, stack));
        // A null state means nothing is paused anywhere.
        assertNull(TimePauseManager.getState(host.server));
        assertEquals("[actionbar] You let time flow again", lastMessage(host));
    }

    @Test
    void useStartsAGlobalPauseAndUseWhilePausedResumes() throws Exception {
        try (TestHost host = new TestHost()) {
            ItemStack stack = hold(host);
            Thread.sleep(650);

            assertEquals(InteractionResult.SUCCESS, use(host, stack));
            PauseState state = TimePauseManager.getState(host.server);
            assertSame(PauseScope.GLOBAL, state.scope());
            // The pause keeps who started it: the actor equals the player's m_20148_() value.
            assertEquals(host.player.m_20148_(), state.actor());
            assertEquals("[actionbar] Paused time everywhere", lastMessage(host));

            assertUseResumes(host, stack);
        }
    }

    @Test
    void sneakingUsePausesTheDefaultRadiusAroundThePlayerAndSneakingWhilePausedResumes() throws Exception {
        try (TestHost host = new TestHost()) {
            ItemStack stack = hold(host);
            // Block x 100.5 and z -40.5 fall in chunk x = floor(100.5 / 16) = 6 and z =
            // floor(-40.5 / 16) = floor(-2.53) = -3, the center checked below.
            host.player.m_6034_(100.5, 64, -40.5);
            host.player.setShiftKeyDown(true);
            Thread.sleep(650);

            assertEquals(InteractionResult.SUCCESS, use(host, stack));
            PauseState state = TimePauseManager.getState(host.server);
            assertSame(PauseScope.AREA, state.scope());
            assertEquals(Level.f_46428_, state.dimension());
            assertEquals(PauseState.packChunk(6, -3), state.centerChunk());
            // The default radius of 48 blocks is stored as 48 / 16 = 3 chunks.
            assertEquals(48 / 16, state.chunkRadius());
            assertEquals("[actionbar] Paused an area of 48 blocks around you", lastMessage(host));

            // Sneaking only matters when nothing is paused: a paused world is resumed, not re-paused.
            assertUseResumes(host, stack);
        }
    }

    @Test
    void aUseWithin600msOfTheLastAcceptedOneDoesNothingAndDoesNotExtendTheWindow() throws Exception {
        try (TestHost host = new TestHost()) {
            ItemStack stack = hold(host);
            Thread.sleep(650);
            assertEquals(InteractionResult.SUCCESS, use(host, stack));
            PauseState paused = TimePauseManager.getState(host.server);
            // The message count is saved so the refused use can be shown to add none.
            int seen = host.messages().size();

            // 300 ms after the accepted use is inside the window, so the use below fails, the
            // state object stays the very same and no message appears.
            Thread.sleep(300);
            assertEquals(InteractionResult.FAIL, use(host, stack));
            assertSame(paused, TimePauseManager.getState(host.server));
            assertEquals(seen, host.messages().size());

            // 650 ms after the accepted use, but only 350 ms after the refused one.
            Thread.sleep(350);
            assertEquals(InteractionResult.SUCCESS, use(host, stack));
            // Accepted because the window counts from the last accepted use; the world was paused,
            // so this use resumes it.
            assertNull(TimePauseManager.getState(host.server));
        }
    }

    @Test
    void theTooltipShowsTheSyncedStateAndTheHintEachBehindItsSwitch() {
        String hint = "Use: pause everywhere; sneak + use: pause an area; use while paused: resume";
        try (TestHost host = new TestHost()) {
            ItemStack stack = hold(host);
            // Before any pause the state line reports flowing time and the hint follows it.
            assertEquals(List.of("Time is flowing", hint), tooltip(host, stack));

            host.command("/timepause pause");
            host.tick(1);
            assertEquals(List.of("Time is paused", hint), tooltip(host, stack));

            // Turning off show_item_status drops only the state line.
            TestHost.config("stopwatch.show_item_status", false);
            assertEquals(List.of(hint), tooltip(host, stack));

            TestHost.config("stopwatch.show_item_status", true);
            // With the state line back on, turning off actionbar_status removes the hint, so the
            // hint sits behind that switch.
            TestHost.config("stopwatch.actionbar_status", false);
            assertEquals(List.of("Time is paused"), tooltip(host, stack));
        }
    }

    @Test
    void theStopwatchIsOfferedInToolsAndUtilitiesOnly() {
        // The map goes from each tab key to its entries; the stopwatch must appear exactly once in
        // f_256869_ and in no other tab.
        Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabs = TestHost.LOADER.buildCreativeTabs();
        tabs.forEach((tab, entries) -> {
            long count = entries.stream().filter(s -> s.getItem() == TimeSlowMod.STOPWATCH.get()).count();
            assertEquals(tab == CreativeModeTabs.f_256869_ ? 1 : 0, count, tab.toString());
        });
        // Without this check an empty map would pass the loop above without asserting anything.
        assertTrue(tabs.containsKey(CreativeModeTabs.f_256869_));
    }
}
