// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.level.storage;

/** A server level's saved data: weather flags, the three weather timers, game and day time. */
public class PrimaryLevelData implements ServerLevelData {
    private boolean raining;
    private boolean thundering;
    private int rainTime = 12_000;
    private int thunderTime = 30_000;
    private int clearWeatherTime;
    private long gameTime;
    private long dayTime;

    /** One tick of the weather cycle: while the clear timer runs it keeps rain and thunder off, then they flip when theirs run out. */
    public void tickWeather() {
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
            raining = false;
            thundering = false;
            return;
        }
        if (--rainTime <= 0) {
            raining = !raining;
            rainTime = raining ? 12_000 : 24_000;
        }
        if (--thunderTime <= 0) {
            thundering = !thundering;
            thunderTime = thundering ? 3_600 : 30_000;
        }
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    @Override
    public boolean m_6533_() {
        return raining;
    }

    @Override
    public boolean m_6534_() {
        return thundering;
    }

    @Override
    public int m_6531_() {
        return rainTime;
    }

    @Override
    public int m_6558_() {
        return thunderTime;
    }

    @Override
    public int m_6537_() {
        return clearWeatherTime;
    }

    @Override
    public void m_5565_(boolean raining) {
        this.raining = raining;
    }

    @Override
    public void m_5557_(boolean thundering) {
        this.thundering = thundering;
    }

    @Override
    public void m_6399_(int time) {
        this.rainTime = time;
    }

    @Override
    public void m_6398_(int time) {
        this.thunderTime = time;
    }

    @Override
    public void m_6393_(int time) {
        this.clearWeatherTime = time;
    }
}
