/*
 * Replaces positions in one chunk with a single target state, doing the work in slices across
 * repeated step calls. The constructor precomputes two orders. The column order starts at the
 * player's local column and rings outward. The height order alternates above and below the
 * player's Y. step visits all 256 columns at one height before moving to the next height, and
 * idxXZ and idxY carry its place between calls. buildSafeStates is a separate static helper that
 * gathers candidate target states from the block registry.
 */
package com.ixdevo.chunkscrambler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

public class ScrambleJob {

    private final class_3218 world;
    private final class_1923 chunkPos;
    private final class_2680 target;

    // Spiral order: local chunk coordinates, computed from player offset
    private final int[] orderX;  // 256 entries, values 0..15
    private final int[] orderZ;  // 256 entries, values 0..15
    /**
     * Its length is the full height span (max - min + 1), so idxY indexes it directly.
     */
    private final int[] orderY;  // Y from player outward
    /**
     * Resume cursor for step: the XZ index advances first, so a whole layer is finished before the
     * next Y.
     */
    private int idxXZ = 0;
    private int idxY = 0;

    private boolean done = false;

    public ScrambleJob(class_3218 world, class_1923 chunkPos, class_2680 target, class_2338 playerPos) {
        this.world = world;
        this.chunkPos = chunkPos;
        this.target = target;

        // Offset of the player from the chunk's first block, clamped so a player outside the chunk
        // starts at the nearest edge column; e.g. offset 20 becomes 15 and -3 becomes 0.
        int cx = clamp(playerPos.method_10263() - chunkPos.method_8326(), 0, 15);
        int cz = clamp(playerPos.method_10260() - chunkPos.method_8328(), 0, 15);
        int[][] xz = buildXZOrder(cx, cz);
        this.orderX = xz[0];
        this.orderZ = xz[1];
        this.orderY = buildYOrder(world, playerPos.method_10264());
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Returns the number of replacements. budget caps replacements, not positions visited, so one
     * call may scan many skipped positions. A budget of 0 or less returns 0 without advancing.
     */
    public int step(int budget) {
        if (done) return 0;

        if (!world.method_8393(chunkPos.field_9181, chunkPos.field_9180)) {
            done = true; // chunk unloaded; abandon
            return 0;
        }

        int changed = 0;
        while (changed < budget && !done) {
            int blockX = chunkPos.method_8326() + orderX[idxXZ];
            int blockZ = chunkPos.method_8328() + orderZ[idxXZ];
            int y = orderY[idxY];

            class_2338 pos = new class_2338(blockX, y, blockZ);

            class_2680 current = world.method_8320(pos);
            // Positions that fail the state check or return a non-null lookup are passed over and
            // not counted.
            if (!current.method_26215() && world.method_8321(pos) == null) {
                world.method_8652(pos, target, 2);
                changed++;
            }

            // Advance positions
            idxXZ++;
            // After 256 columns the XZ cursor wraps and the next Y in orderY is used; done is set
            // when the last layer is finished.
            if (idxXZ >= 256) {
                idxXZ = 0;
                idxY++;
                if (idxY >= orderY.length) {
                    done = true;
                }
            }
        }
        return changed;
    }

    /** Build a conservative list of block states that are unlikely to pop off after placement. */
    public static List<class_2680> buildSafeStates(class_3218 world) {
        // Every registered block's default state is tested at the origin of the given world, not
        // at the spot where it will be placed. If nothing passes, the list falls back to one
        // entry, and it is returned unmodifiable.
        ArrayList<class_2680> out = new ArrayList<>(2048);
        class_2338 origin = class_2338.field_10980;
        for (class_2248 b : class_7923.field_41175) {
            if (b == null) continue;
            if (b == class_2246.field_10124 || b == class_2246.field_10543 || b == class_2246.field_10243) continue;
            if (b instanceof class_2343) continue; // skip blocks with block entities
            class_2680 s = b.method_9564();
            if (!s.method_26227().method_15769()) continue; // skip fluids
            if (!s.method_26212(world, origin)) continue;   // must be solid
            if (!s.method_26184(world, origin)) continue;   // must be placeable
            out.add(s);
        }
        if (out.isEmpty()) out.add(class_2246.field_10340.method_9564()); // fallback stone
        return Collections.unmodifiableList(out);
    }

    // Build spiral order for XZ (center-out) and Y (center-out) of the chunk
    private static int[][] buildXZOrder(int cx, int cz) {
        int[] xs = new int[256];
        int[] zs = new int[256];
        boolean[][] used = new boolean[16][16];
        int n = 0;

        // Rings at Manhattan radius r around (cx, cz); r up to 30 reaches the farthest corner from
        // any start (15 + 15).
        for (int r = 0; r <= 30 && n < 256; r++) {
            for (int dx = -r; dx <= r && n < 256; dx++) {
                // Just two edges of the ring to avoid duplicates
                int dz1 = r - Math.abs(dx);
                int dz2 = -dz1;

                int x1 = cx + dx, z1 = cz + dz1;
                if (inChunk(x1, z1) && !used[x1][z1]) {
                    used[x1][z1] = true;
                    xs[n] = x1; zs[n] = z1; n++;
                }

                int x2 = cx + dx, z2 = cz + dz2;
                if (dz2 != dz1 && inChunk(x2, z2) && !used[x2][z2]) {
                    used[x2][z2] = true;
                    xs[n] = x2; zs[n] = z2; n++;
                }
            }
        }
        // Safety fill
        int x = 0;
        while (x < 16 && n < 256) {
            int z = 0;
            while (z < 16 && n < 256) {
                if (!used[x][z]) {
                    xs[n] = x; zs[n] = z; n++;
                }
                z++;
            }
            x++;
        }
        return new int[][]{ xs, zs };
    }

    private static int[] buildYOrder(class_3218 world, int playerY) {
        int min = world.method_31607();
        int max = world.method_31600();
        // Clamped so a player above or below the build range starts at the nearest limit.
        int start = Math.max(min, Math.min(max, playerY));
        int total = (max - min + 1);
        int[] ys = new int[total];
        int n = 0;
        // With min 0, max 3 and start 1 the order is 1, 2, 0, 3; sides that are out of range are
        // skipped while the other side continues.
        ys[n++] = start;
        int d = 1;
        while (n < total) {
            int up = start + d;
            if (up <= max) ys[n++] = up;
            // Stops once the array is full, so no down value is written past its end.
            if (n >= total) break;
            int down = start - d;
            if (down >= min) ys[n++] = down;
            d++;
        }
        return ys;
    }

    private static boolean inChunk(int x, int z) { return x >= 0 && x < 16 && z >= 0 && z < 16; }
    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }
}
