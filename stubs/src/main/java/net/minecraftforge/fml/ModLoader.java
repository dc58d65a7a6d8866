// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/** The loader's steps for each @Mod class: construction with its mod bus, registration, configs, client setup. */
public class ModLoader {
    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();

    public ModLoader(Dist dist) {
        FMLEnvironment.dist = dist;
    }

    /** Builds the mod the way the loader does: its own mod bus is current while its constructor runs. */
    public <T> T construct(Class<T> modClass) {
        String modId = modClass.getAnnotation(Mod.class).value();
        IEventBus bus = new EventBus();
        modBuses.put(modId, bus);
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(bus));
        ModLoadingContext.get().setActiveModId(modId);
        Language.getInstance().addNamespace("minecraft");
        Language.getInstance().addNamespace(modId);
        try {
            return modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + modId + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            FMLJavaModLoadingContext.set(null);
            ModLoadingContext.get().setActiveModId(null);
        }
    }

    public IEventBus modBus(String modId) {
        return modBuses.get(modId);
    }

    private void postToMods(Event event) {
        modBuses.values().forEach(bus -> bus.post(event));
    }

    /** Fires registration for each registry, which creates the deferred entries. */
    public void runRegistration() {
        postToMods(new RegisterEvent(ForgeRegistries.ITEMS));
        postToMods(new RegisterEvent(ForgeRegistries.SOUND_EVENTS));
    }

    /** Loads every registered config from the directory, writing the files that are missing. */
    public void loadConfigs(Path configDir) {
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ModConfig config : ModLoadingContext.get().configs()) {
            config.load(configDir);
            modBus(config.getModId()).post(new ModConfigEvent.Loading(config));
        }
    }

    /** Re-reads every config file, as the file watcher does on a change. */
    public void reloadConfigs() {
        for (ModConfig config : ModLoadingContext.get().configs()) {
            config.reload();
            modBus(config.getModId()).post(new ModConfigEvent.Reloading(config));
        }
    }

    /** Each creative tab's contents, as the mods fill them. */
    public Map<ResourceKey<CreativeModeTab>, List<ItemStack>> buildCreativeTabs() {
        Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabs = new LinkedHashMap<>();
        for (ResourceKey<CreativeModeTab> key : CreativeModeTabs.all()) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
            postToMods(event);
            tabs.put(key, event.getEntries());
        }
        return tabs;
    }

    /** Client setup: entity renderers, then the stitched atlases. */
    @SuppressWarnings("unchecked")
    public void setupClient(Minecraft mc) {
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        postToMods(renderers);
        EntityRendererProvider<?> item = renderers.getProviders().get(EntityType.f_20461_);
        if (item != null) {
            mc.setItemRenderer((EntityRenderer<ItemEntity>) item.create(new EntityRendererProvider.Context()));
        }
        for (TextureAtlas atlas : mc.atlases()) {
            postToMods(new TextureStitchEvent.Post(atlas));
        }
    }
}
