/*
 * Checks what loading the mod leaves behind. The stopwatch item and both timestop sounds must be
 * in the registries, and the generated common config file must name every option. A config reload
 * that lowers the time limit must end a pause that has already run longer than the new limit. Each
 * test opens its own TestHost, which deletes the config file first, so every test starts from the
 * defaults.
 */
package cn.ixvemex.timeslow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.ixvemex.timeslow.api.TimePauseEvent;
import cn.ixvemex.timeslow.api.TimePauseManager;
import cn.ixvemex.timeslow.item.StopwatchItem;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class LoadingTest {

    @Test
    void registrationCreatesTheItemAndSoundsAndTheConfigFileHoldsEveryOption() throws Exception {
        try (TestHost host = new TestHost()) {
            assertInstanceOf(StopwatchItem.class,
                    ForgeRegistries.ITEMS.getValue(new ResourceLocation(TimeSlowMod.MODID, "stopwatch")));
            assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(TimeSlowMod.MODID, "timestop_start")));
            assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(TimeSlowMod.MODID, "timestop_end")));
            // The end sound must report the same location it is registered under, so the object
            // behind the mod's handle is the registered one.
            assertEquals(new ResourceLocation(TimeSlowMod.MODID, "timestop_end"), TimeSlowMod.TIMESTOP_END.get().getLocation());

            String file = Files.readString(TestHost.configFile());
            for (String key : List.of("freeze_block_light", "freeze_textures", "freeze_items", "freeze_projectiles",
                    "freeze_other_entities", "freeze_gravity_blocks", "freeze_tnt", "freeze_end_crystals",
                    "accumulate_attack_damage", "block_natural_spawns", "pause_lightning", "pause_sounds",
                    "freeze_clock_visuals", "suppress_ticks", "suppress_block_updates", "freeze_entities", "freeze_ai",
                    "freeze_weather_time", "freeze_rain", "freeze_particles", "freeze_client_animations",
                    "max_block_updates_per_tick", "max_paused_seconds", "freeze_item_animation", "shader_dim",
                    "freeze_shader_animations", "sound_cues", "default_area_radius", "actionbar_status",
                    "show_item_status", "debug_log")) {
                // The test searches for "key = " rather than the bare key, so a key that appears
                // only inside a comment does not pass. The key itself is the failure message.
                assertTrue(file.contains(key + " = "), key);
            }
            // The stopwatch section header and one option comment must be written as well. On
            // failure the whole file is printed.
            assertTrue(file.contains("[stopwatch]") && file.contains("#区域模式默认半径（方块）"), file);
        }
    }

    @Test
    void aReloadWithALowerLimitResumesAPauseThatIsAlreadyPastIt() {
        List<TimePauseEvent.Ended> ended = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener((TimePauseEvent.Ended e) -> ended.add(e));
        try (TestHost host = new TestHost()) {
            host.command("/timepause pause");
            // Forty ticks under the default limit leave the pause running, which is what the
            // non-null state confirms.
            host.tick(40);
            assertNotNull(TimePauseManager.getState(host.server));

            // Lowering the limit to 1 second (20 ticks) must end the pause during the reload
            // itself, because no tick runs between this call and the checks below.
            TestHost.config("pause.max_paused_seconds", 1);

            assertNull(TimePauseManager.getState(host.server));
            assertEquals(1, ended.size());
            // The Ended event reports the 40 ticks actually spent paused, not the new 20-tick
            // limit.
            assertEquals(40, ended.get(0).getPausedTicks());
        }
    }
}
