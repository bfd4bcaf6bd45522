// Stand-in for Minecraft's server world (not the game's code): one flat dimension whose chunks
// are generated on first use, with item entities, players and falling blocks' scheduled ticks.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class class_3218 {
    private static final int BOTTOM = -64;
    private static final class_2874 DIMENSION = new class_2874(384);

    private record ScheduledTick(class_2338 pos, long due) {
    }

    private final class_5321<class_3218> key;
    private final Map<Long, class_2680[]> chunks = new HashMap<>();
    private final List<ScheduledTick> scheduled = new ArrayList<>();
    private final class_5819 random = new class_5819();
    private long time;

    public final List<class_1542> items = new ArrayList<>();
    public final List<class_3222> players = new ArrayList<>();

    public class_3218(String dimension) {
        this.key = new class_5321<>(class_2960.method_12829(dimension));
    }

    public class_5321<class_3218> method_27983() {
        return key;
    }

    public int method_31607() {
        return BOTTOM;
    }

    public int method_31600() {
        return BOTTOM + DIMENSION.comp_652() - 1;
    }

    public class_2874 method_8597() {
        return DIMENSION;
    }

    public class_2680 method_8320(class_2338 pos) {
        if (pos.method_10264() < BOTTOM) return class_2246.field_10243.method_9564();
        if (pos.method_10264() > method_31600()) return class_2246.field_10124.method_9564();
        return chunk(pos)[index(pos)];
    }

    /** Sets the state; a falling block placed here gets its tick scheduled two ticks later. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (pos.method_10264() < BOTTOM || pos.method_10264() > method_31600()) return false;
        chunk(pos)[index(pos)] = state;
        if (state.method_26204() instanceof class_2346) {
            scheduled.add(new ScheduledTick(new class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260()), time + 2));
        }
        return true;
    }

    public class_2586 method_8321(class_2338 pos) {
        return method_8320(pos).method_31709() ? new class_2586() : null;
    }

    public boolean method_8393(int chunkX, int chunkZ) {
        return chunks.containsKey(chunkKey(chunkX, chunkZ));
    }

    public <T> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1542 item : items) {
            if (type.isInstance(item) && box.contains(item.x, item.y, item.z) && predicate.test(type.cast(item))) {
                found.add(type.cast(item));
            }
        }
        return found;
    }

    public List<class_3222> method_18456() {
        return players;
    }

    /** The host's unloading of a chunk: its blocks are dropped and made anew on the next use. */
    public void unload(int chunkX, int chunkZ) {
        chunks.remove(chunkKey(chunkX, chunkZ));
    }

    /** The host's end of a tick: runs the scheduled ticks that are due. */
    public void tickScheduled() {
        time++;
        List<ScheduledTick> due = new ArrayList<>();
        scheduled.removeIf(tick -> tick.due() <= time && due.add(tick));
        for (ScheduledTick tick : due) {
            class_2680 state = method_8320(tick.pos());
            if (state.method_26204() instanceof class_2346 falling) falling.method_9588(state, this, tick.pos(), random);
        }
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return new class_1923(new class_2338(chunkX << 4, 0, chunkZ << 4)).method_8324();
    }

    private class_2680[] chunk(class_2338 pos) {
        return chunks.computeIfAbsent(new class_1923(pos).method_8324(), key -> generate());
    }

    /** Flat terrain: bedrock at the bottom, stone up to 59, dirt 60 to 62, grass at 63, air above. */
    private class_2680[] generate() {
        class_2680[] blocks = new class_2680[DIMENSION.comp_652() * 256];
        for (int y = BOTTOM; y <= method_31600(); y++) {
            class_2248 block = y == BOTTOM ? class_2246.BEDROCK : y <= 59 ? class_2246.field_10340
                    : y <= 62 ? class_2246.DIRT : y == 63 ? class_2246.GRASS_BLOCK : class_2246.field_10124;
            Arrays.fill(blocks, (y - BOTTOM) * 256, (y - BOTTOM + 1) * 256, block.method_9564());
        }
        return blocks;
    }

    private static int index(class_2338 pos) {
        return (pos.method_10264() - BOTTOM) * 256 + (pos.method_10260() & 15) * 16 + (pos.method_10263() & 15);
    }
}
