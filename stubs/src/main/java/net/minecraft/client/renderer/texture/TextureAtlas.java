// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Sprites stitched into one texture; ticking it animates them. */
public class TextureAtlas extends AbstractTexture implements Tickable {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    public static final ResourceLocation f_118260_ = new ResourceLocation("textures/atlas/particles.png");
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation m_118330_() {
        return location;
    }

    public void add(SpriteContents contents) {
        sprites.put(contents.name(), new TextureAtlasSprite(contents));
    }

    /**
     * An unknown name gives null in this stub, unlike the game, which returns its missing-texture
     * sprite.
     */
    public TextureAtlasSprite m_118316_(ResourceLocation name) {
        return sprites.get(name);
    }

    public Set<ResourceLocation> getTextureLocations() {
        return sprites.keySet();
    }

    @Override
    public void tick() {
        sprites.values().forEach(TextureAtlasSprite::tickAnimation);
    }
}
