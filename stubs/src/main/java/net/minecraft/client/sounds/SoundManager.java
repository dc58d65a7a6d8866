// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.client.event.sound.PlaySoundEvent;

import org.slf4j.LoggerFactory;

/** The sound engine: plays what the play event leaves, and can be suspended. */
public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private boolean paused;

    public void play(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getSound() != null) {
            played.add(event.getSound());
            LoggerFactory.getLogger("SoundEngine").info("Playing sound {}{}", event.getSound().m_7904_(),
                    paused ? " (engine suspended)" : "");
        }
    }

    public void m_120391_() {
        paused = true;
    }

    public void m_120407_() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public List<SoundInstance> played() {
        return played;
    }
}
