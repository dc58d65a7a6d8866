// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.irisshaders.iris.uniforms.SystemTimeUniforms;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The client: its level and player, renderers, textures, sounds and the frame timer. */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final GameRenderer f_91063_ = new GameRenderer(this);
    public final Options f_91066_ = new Options();
    public final Gui gui = new Gui();
    private final Timer timer = new Timer();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final RenderTarget mainRenderTarget = new RenderTarget(854, 480);
    private final List<TextureAtlas> atlases = List.of(new TextureAtlas(TextureAtlas.f_118259_),
            new TextureAtlas(TextureAtlas.f_118260_));
    private final Map<Integer, PoseStack.Pose> itemPoses = new HashMap<>();
    private EntityRenderer<ItemEntity> itemRenderer = new ItemEntityRenderer(new EntityRendererProvider.Context());
    private boolean paused;

    public Minecraft() {
        instance = this;
        atlases.get(0).add(new SpriteContents(new ResourceLocation("block/stone"), 1));
        atlases.get(0).add(new SpriteContents(new ResourceLocation("block/water_still"), 32));
        atlases.get(1).add(new SpriteContents(new ResourceLocation("generic_0"), 1));
        atlases.forEach(atlas -> textureManager.register(atlas.m_118330_(), atlas));
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public boolean m_91104_() {
        return paused;
    }

    /** The game menu: open pauses a single-player game and its sound engine, closing resumes both. */
    public void setPaused(boolean paused) {
        if (paused != this.paused) {
            if (paused) {
                soundManager.m_120391_();
            } else {
                soundManager.m_120407_();
            }
        }
        this.paused = paused;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    public Timer timer() {
        return timer;
    }

    public List<TextureAtlas> atlases() {
        return atlases;
    }

    public void setItemRenderer(EntityRenderer<ItemEntity> renderer) {
        this.itemRenderer = renderer;
    }

    /** The pose the last frame drew the dropped item with. */
    public PoseStack.Pose itemPose(ItemEntity item) {
        return itemPoses.get(item.m_19879_());
    }

    /** Enters a level as the player; the chunks around him arrive. */
    public void joinLevel(ClientLevel level, LocalPlayer player) {
        this.f_91073_ = level;
        this.f_91074_ = player;
        level.m_7726_().loadAround(player.m_20183_(), 10);
        level.m_7967_(player);
    }

    public void leaveLevel() {
        this.f_91073_ = null;
        this.f_91074_ = null;
    }

    /** One client tick: textures, then (unless the game is paused) the level, the renderer and particles. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        textureManager.tick();
        if (f_91073_ != null && !paused) {
            f_91073_.tick();
            f_91060_.tick();
            f_91061_.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame at the given progress between ticks: queued light updates run first, as in the game. */
    public void render(float partialTick) {
        // The progress between ticks comes from the caller here, whereas the game's Timer computes
        // it from the time elapsed since the last tick.
        timer.f_92518_ = partialTick;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        SystemTimeUniforms.TIMER.beginFrame(System.nanoTime());
        SystemTimeUniforms.COUNTER.beginFrame();
        CapturedRenderingState.INSTANCE.advanceCloudTime(0.03F);
        if (f_91073_ != null) {
            f_91073_.m_5518_().m_9323_();
            MultiBufferSource buffers = new MultiBufferSource() { };
            for (Entity entity : f_91073_.m_104735_()) {
                if (entity instanceof ItemEntity item) {
                    PoseStack pose = new PoseStack();
                    itemRenderer.m_7392_(item, item.m_146908_(), timer.f_92518_, pose, buffers, 0xF000F0);
                    itemPoses.put(item.m_19879_(), pose.last());
                }
            }
            // Only the AFTER_PARTICLES stage is posted, once per frame, whereas Forge posts a
            // RenderLevelStageEvent for each of its stages while rendering the level.
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES));
            f_91063_.render();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
    }
}
