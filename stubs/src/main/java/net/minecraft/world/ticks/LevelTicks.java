// Stand-in for the host (Minecraft 1.20.1, Forge 47, Brigadier): not the game's code, only what the mod calls.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** A level's scheduled ticks of one kind (blocks or fluids). */
public class LevelTicks<T> {
    private static final Comparator<ScheduledTick<?>> DUE_ORDER = Comparator
            .<ScheduledTick<?>>comparingLong(ScheduledTick::f_193378_)
            .thenComparing(ScheduledTick::f_193379_)
            .thenComparingLong(ScheduledTick::f_193380_);

    private final List<ScheduledTick<T>> ticks = new ArrayList<>();
    private final Predicate<T> tickCheck;
    private long lastGameTime = Long.MIN_VALUE;

    public LevelTicks(Predicate<T> tickCheck, Supplier<ProfilerFiller> profiler) {
        this.tickCheck = tickCheck;
    }

    public void m_183393_(ScheduledTick<T> tick) {
        ticks.add(tick);
    }

    public int m_183574_() {
        return ticks.size();
    }

    public boolean m_183582_(BlockPos pos, T type) {
        return ticks.stream().anyMatch(t -> t.f_193377_().equals(pos) && t.f_193376_().equals(type));
    }

    public boolean m_183588_(BlockPos pos, T type) {
        return ticks.stream().anyMatch(t -> t.f_193377_().equals(pos) && t.f_193376_().equals(type)
                && t.f_193378_() <= lastGameTime);
    }

    /** Runs, in due order, up to max ticks that are due at gameTime and pass the level's check. */
    public void m_193225_(long gameTime, int max, BiConsumer<BlockPos, T> consumer) {
        lastGameTime = gameTime;
        List<ScheduledTick<T>> due = ticks.stream().filter(t -> t.f_193378_() <= gameTime).sorted(DUE_ORDER).toList();
        int run = 0;
        for (ScheduledTick<T> tick : due) {
            if (run++ >= max) {
                break;
            }
            ticks.remove(tick);
            if (tickCheck.test(tick.f_193376_())) {
                consumer.accept(tick.f_193377_(), tick.f_193376_());
            }
        }
    }

    /** Removes the ticks inside the (inclusive) box. */
    public void m_193234_(BoundingBox box) {
        ticks.removeIf(t -> box.isInside(t.f_193377_()));
    }

    /** Schedules again, shifted by the offset, this container's own ticks inside the box. */
    public void m_193242_(BoundingBox box, Vec3i offset) {
        m_264560_(this, box, offset);
    }

    /** Schedules here, through the overridable schedule, a shifted copy of each of the source's ticks in the box. */
    public void m_264560_(LevelTicks<T> source, BoundingBox box, Vec3i offset) {
        List<ScheduledTick<T>> inside = new ArrayList<>();
        for (Iterator<ScheduledTick<T>> it = source.ticks.iterator(); it.hasNext(); ) {
            ScheduledTick<T> t = it.next();
            if (box.isInside(t.f_193377_())) {
                inside.add(t);
            }
        }
        for (ScheduledTick<T> t : inside) {
            BlockPos pos = t.f_193377_();
            m_183393_(new ScheduledTick<>(t.f_193376_(), new BlockPos(pos.m_123341_() + offset.m_123341_(),
                    pos.m_123342_() + offset.m_123342_(), pos.m_123343_() + offset.m_123343_()),
                    t.f_193378_(), t.f_193379_(), t.f_193380_()));
        }
    }
}
