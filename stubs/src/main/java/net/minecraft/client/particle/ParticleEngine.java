// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Queue;

/** The live particles by render type. */
public class ParticleEngine {
    private final Map<ParticleRenderType, Queue<Particle>> particles = new IdentityHashMap<>();

    public void add(Particle particle) {
        particles.computeIfAbsent(particle.getRenderType(), type -> new ArrayDeque<>()).add(particle);
    }

    public void tick() {
        for (Queue<Particle> queue : particles.values()) {
            queue.forEach(Particle::tick);
            queue.removeIf(p -> !p.m_107276_());
        }
    }
}
