// Stand-in for the Iris/Oculus shader loader the mod reflects on: not that loader's code, only what the mod reads.
package net.irisshaders.iris.uniforms;

/** Stand-in for the shader loader's clock uniforms: frame time and frame count, advanced each frame. */
public final class SystemTimeUniforms {
    public static final Timer TIMER = new Timer();
    public static final FrameCounter COUNTER = new FrameCounter();

    private SystemTimeUniforms() {
    }

    public static final class Timer {
        private float frameTimeCounter;
        private float lastFrameTime;
        private long lastStart = -1;

        public void beginFrame(long frameStartNanos) {
            if (lastStart >= 0) {
                lastFrameTime = (frameStartNanos - lastStart) / 1.0E9F;
                frameTimeCounter += lastFrameTime;
            }
            lastStart = frameStartNanos;
        }

        public float getFrameTimeCounter() {
            return frameTimeCounter;
        }

        public float getLastFrameTime() {
            return lastFrameTime;
        }
    }

    public static final class FrameCounter {
        private int count;

        public void beginFrame() {
            count++;
        }

        public int getAsInt() {
            return count;
        }
    }
}
