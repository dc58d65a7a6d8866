// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.irisshaders.iris.uniforms;

/** Stand-in for the shader loader's captured state: the cloud animation time. */
public class CapturedRenderingState {
    public static final CapturedRenderingState INSTANCE = new CapturedRenderingState();
    private float cloudTime;

    public void advanceCloudTime(float step) {
        cloudTime += step;
    }

    public float getCloudTime() {
        return cloudTime;
    }
}
