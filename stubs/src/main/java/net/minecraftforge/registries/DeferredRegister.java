// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/** Entries named now and created when the host fires registration on the mod bus. */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modId;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(IForgeRegistry<T> registry, String modId) {
        this.registry = registry;
        this.modId = modId;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> factory) {
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modId, name));
        // A name registered twice is not rejected here, where Forge's DeferredRegister throws an
        // IllegalArgumentException for a duplicate registration.
        entries.put((RegistryObject<T>) object, factory);
        return object;
    }

    public void register(IEventBus modBus) {
        modBus.addListener(net.minecraftforge.eventbus.api.EventPriority.NORMAL, RegisterEvent.class, event -> {
            if (event.getRegistry() != registry) {
                return;
            }
            entries.forEach((object, factory) -> {
                T value = factory.get();
                registry.register(object.getId(), value);
                object.bind(value);
            });
        });
    }
}
