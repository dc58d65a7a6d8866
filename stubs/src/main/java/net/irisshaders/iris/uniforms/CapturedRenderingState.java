// Stand-in for the Iris/Oculus shader loader the mod reflects on: not that loader's code, only what the mod reads.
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
