// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Model properties of items: the clock's time and the compasses' angle. */
public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    static {
        register(Items.f_42524_, new ResourceLocation("time"), (stack, level, entity, seed) -> {
            Level at = level != null ? level : entity == null ? null : entity.m_9236_();
            return at == null ? 0.0F : (at.m_46468_() % 24_000L) / 24_000.0F;
        });
        register(Items.f_42522_, new ResourceLocation("angle"), (stack, level, entity, seed) -> angleToOrigin(entity));
        register(Items.f_220211_, new ResourceLocation("angle"), (stack, level, entity, seed) -> {
            Level at = level != null ? level : entity == null ? null : entity.m_9236_();
            // With no death position known, the needle spins with the game time.
            return at == null ? 0.0F : (at.m_46467_() % 40L) / 40.0F;
        });
    }

    public static ItemPropertyFunction m_117829_(Item item, ResourceLocation name) {
        return PROPERTIES.getOrDefault(item, Map.of()).get(name);
    }

    public static void register(Item item, ResourceLocation name, ItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, function);
    }

    /** The needle's turn (0..1) from the holder's facing toward the world origin. */
    private static float angleToOrigin(LivingEntity entity) {
        if (entity == null) {
            return 0.0F;
        }
        double target = Math.atan2(0.5 - entity.m_20189_(), 0.5 - entity.m_20185_()) / (Math.PI * 2);
        double facing = entity.m_146908_() / 360.0;
        double turn = 0.5 - (facing - 0.25 - target);
        return (float) (turn - Math.floor(turn));
    }
}
