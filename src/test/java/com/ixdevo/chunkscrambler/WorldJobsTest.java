/*
 * Checks what the mod does in the shared server's world. It covers the guide book on a first join,
 * the chunk under each player turning into one picked block and then locking, how performance
 * modes and leaving affect that, locks surviving a restart, and ScrambleJob driven by hand.
 * pickOnly leaves one safe block enabled so the fill is known, and reset restores the blocks after
 * each test. Each test works in its own chunk, since the world and its locks last for the whole
 * JVM.
 */
package com.ixdevo.chunkscrambler;

import static com.ixdevo.chunkscrambler.StandInServer.block;
import static com.ixdevo.chunkscrambler.StandInServer.pickOnly;
import static com.ixdevo.chunkscrambler.StandInServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldJobsTest {
    private static final class_2680 GLASS = class_7923.field_41175.get(class_2960.method_12829("glass")).method_9564();

    @AfterEach
    void reset() {
        StandInServer.reset();
    }

    @Test
    void firstJoinGivesTheGuideBookOnce() {
        assertTrue(run("join Kim").contains("Kim received minecraft:written_book \"How to Use\" by ChunkScrambler, 4 pages"));
        assertFalse(run("join Kim").contains("received"));
    }

    @Test
    void chunkUnderAPlayerBecomesOneBlockAndLocks() {
        pickOnly("glass");
        // 168 >> 4 = 10, so chunk 10, 10 spans x and z 160..175 and holds both the item and the
        // water.
        String out = run("tp Alex 168 64 168", "summon item 170 64 170", "setblock 165 62 165 minecraft:water", "tick 1", "look 168 168");
        assertTrue(out.contains("[chunkscrambler] Chunk locked: 10, 10"));
        // The 128 layers from -64 to 63 times 256 columns make 32768 positions, less the one water
        // block.
        assertTrue(out.contains("minecraft:glass x32767 at y -64..63"), out);
        assertTrue(out.contains("minecraft:water x1") && out.contains("minecraft:air x65536"), out);
        assertTrue(out.contains("item entities: 0"));
        run("setblock 170 70 170 minecraft:stone", "tick 2");
        assertEquals("stone", block(170, 70, 170), "a locked chunk is never started again");
    }

    @Test
    void nearBandGoesFirstAndItemsClearOnlyAtTheLock() {
        pickOnly("glass");
        String first = run("chunkscrambler performance low", "tp Alex 200 64 200", "summon item 200 70 200", "tick 1", "look 200 200");
        assertFalse(first.contains("Chunk locked"));
        assertTrue(first.contains("item entities: 1"));
        // The near band is the player's y ± 3, here 61..67, as the y 1 test shows with -2..4.
        // After one low tick, y 61 is glass, while y 60 and y 0 are not.
        assertEquals("glass", block(207, 61, 207));
        assertEquals("dirt", block(207, 60, 207));
        assertEquals("stone", block(207, 0, 207));
        assertTrue(run("tick 30", "look 200 200").contains("item entities: 0"));
        assertEquals("glass", block(207, 0, 207));
    }

    @Test
    void rowsAtANewHeightAfterTheNearPassAreReplacedToo() {
        pickOnly("glass");
        // The player drops to y 40 after the near pass at 64, and the later pass still fills that
        // row.
        run("chunkscrambler performance low", "tp Alex 552 64 552", "tick 1", "tp Alex 552 40 552", "tick 30");
        assertEquals("glass", block(552, 40, 552));
    }

    @Test
    void playersInOtherChunksOrWorldsEachGetTheirChunkScrambled() {
        // 488 >> 4 = 30 and 520 >> 4 = 32. Medium takes two ticks, so both chunks lock within the
        // same two.
        run("join Sam", "chunkscrambler performance medium", "tp Alex 488 64 488", "tp Sam 520 64 520");
        String out = run("tick 2");
        assertTrue(out.contains("Chunk locked: 30, 30") && out.contains("Chunk locked: 32, 32"), out);
        // Chunk 30, 30, already locked in the overworld, is a fresh chunk in the_nether, so locks
        // are kept per world.
        assertTrue(run("tp Sam 488 64 488 the_nether", "tick 2").contains("Chunk locked: 30, 30"));
    }

    @Test
    void lockedChunksStayLockedAfterARestart(@TempDir Path folder) throws IOException {
        // Two processes run on one folder: the first locks 0, 0, and the second, restarted, finds
        // it already locked.
        assertTrue(start(folder, "join Alex\ntick 1\n").contains("Chunk locked: 0, 0"));
        assertFalse(start(folder, "join Alex\ntick 1\n").contains("Chunk locked"));
    }

    /** The README's start as a process of its own in the folder, fed the console lines. */
    private static String start(Path folder, String lines) throws IOException {
        // The same java and class path run MinecraftServer's main with the folder as working
        // directory, so the world is saved there.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), MinecraftServer.class.getName()).directory(folder.toFile()).start();
        try (Writer in = server.outputWriter()) {
            in.write(lines);
        }
        return new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void leavingAChunkLeavesItPartDone() {
        run("chunkscrambler performance low", "tp Alex 232 64 232", "tick 1", "tp Alex 8 64 8");
        assertFalse(run("tick 30").contains("Chunk locked"));
        // Back in locked chunk 0, 0, the part-done chunk gets no more work: y 30, outside the near
        // band, stays stone.
        assertEquals("stone", block(232, 30, 232));
    }

    @Test
    void fluidsAirAndUnplaceablePositionsAreLeftAlone() {
        // pale_moss_carpet needs a block beneath it, which shows which positions are skipped.
        pickOnly("pale_moss_carpet");
        run("tp Alex 264 64 264", "setblock 264 62 264 minecraft:water", "setblock 265 100 265 minecraft:stone", "tick 1");
        assertEquals("pale_moss_carpet", block(266, 63, 266));
        assertEquals("water", block(264, 62, 264));
        assertEquals("air", block(266, 70, 266));
        assertEquals("bedrock", block(266, -64, 266), "nothing beneath");
        assertEquals("stone", block(265, 100, 265), "air beneath");
    }

    @Test
    void playerNearYZeroGetsTheWholeBandReplaced() {
        pickOnly("glass");
        run("tp Alex 296 1 296", "tick 1");
        // y 1 ± 3 reaches below zero, and every row of -2..4 is filled.
        for (int y = -2; y <= 4; y++) assertEquals("glass", block(300, y, 300), "y " + y);
    }

    @Test
    void blocksDoNotFallInTheChunkBeingScrambled() {
        // Chunk 20, 20 (328 >> 4) is being scrambled; the sand at 360 is in chunk 22, 22, which is
        // not.
        run("chunkscrambler performance low", "tp Alex 328 64 328", "tick 1",
                "setblock 328 100 328 minecraft:sand", "setblock 360 100 360 minecraft:sand", "tick 3");
        assertEquals("sand", block(328, 100, 328));
        assertEquals("sand", block(360, 64, 360));
        run("tick 30", "setblock 330 100 330 minecraft:sand", "tick 3");
        assertEquals("sand", block(330, 64, 330), "falls once the chunk is locked");
    }

    @Test
    void scrambleJobReplacesAChunkStepByStep() {
        run("setblock 392 63 392 minecraft:chest");
        ScrambleJob job = new ScrambleJob(world(), new class_1923(new class_2338(392, 0, 392)), GLASS, new class_2338(395, 63, 397));
        // step takes a budget of positions and returns how many it replaced; 0 replaces none.
        assertEquals(0, job.step(0));
        assertEquals("grass_block", block(395, 63, 397));
        assertEquals(1, job.step(1));
        assertEquals("glass", block(395, 63, 397));
        while (!job.isDone()) assertTrue(job.step(1000) <= 1000);
        // The chest and the air above the surface are kept, but the bottom row's bedrock is
        // replaced.
        assertEquals("chest", block(392, 63, 392));
        assertEquals("air", block(392, 64, 392));
        assertEquals("glass", block(392, -64, 392));

        Set<String> safe = ScrambleJob.buildSafeStates(world()).stream()
                .map(s -> class_7923.field_41175.method_10221(s.method_26204()).method_12832()).collect(Collectors.toSet());
        assertEquals(Set.of("stone", "dirt", "grass_block", "bedrock", "cobblestone", "oak_planks", "sand", "gravel"), safe);
    }

    @Test
    void scrambleJobStartsAtTheClampedColumnThenAlternatesInY() {
        run("look 424 424");
        ScrambleJob job = new ScrambleJob(world(), new class_1923(new class_2338(424, 0, 424)), GLASS, new class_2338(413, -63, 421));
        job.step(1);
        // 424 >> 4 = 26 spans x 416..431, so the start x 413 is clamped to 416 and that column
        // goes first.
        assertEquals("glass", block(416, -63, 421));
        assertEquals("stone", block(417, -63, 421));
        // 768 steps finish three layers of 256: -63, then -64 below it, then -62. The next 256
        // fill -61, as nothing lies below -64.
        job.step(3 * 256 - 1);
        assertEquals("glass", block(420, -64, 420));
        assertEquals("stone", block(420, -61, 420));
        job.step(256);
        assertEquals("glass", block(420, -61, 420));
        assertEquals("stone", block(420, -60, 420));
    }

    @Test
    void scrambleJobEndsWhenTheChunkIsUnloaded() {
        run("look 456 456");
        ScrambleJob job = new ScrambleJob(world(), new class_1923(new class_2338(456, 0, 456)), GLASS, new class_2338(460, 10, 460));
        world().unload(28, 28);
        // 456 >> 4 = 28. Once that chunk is unloaded, a step replaces nothing and ends the job.
        assertEquals(0, job.step(100));
        assertTrue(job.isDone());
    }

    private static class_3218 world() {
        return StandInServer.server.world;
    }
}
