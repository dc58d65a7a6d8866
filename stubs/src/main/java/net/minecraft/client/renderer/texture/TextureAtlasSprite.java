// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.client.renderer.texture;

/** A sprite in an atlas; an animated one shows its frames in turn. */
public class TextureAtlasSprite {
    private final SpriteContents contents;
    private int frame;

    public TextureAtlasSprite(SpriteContents contents) {
        this.contents = contents;
    }

    public SpriteContents m_245424_() {
        return contents;
    }

    public void m_118416_() {
        frame = 0;
    }

    public void tickAnimation() {
        frame = (frame + 1) % contents.frameCount();
    }
}
