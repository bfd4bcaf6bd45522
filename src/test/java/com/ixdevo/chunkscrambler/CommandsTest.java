/*
 * Drives the mod's chunkscrambler commands through StandInServer.run, which types console lines
 * into the one server started for the whole JVM and returns what they printed. Most tests read the
 * safe, weighted and disabled_runtime counts with counts(), change a setting, then compare the
 * counts again. The mod's state is static and every test shares it, so reset must run after each
 * test to undo the changes.
 */
package com.ixdevo.chunkscrambler;

import static com.ixdevo.chunkscrambler.StandInServer.BOOT;
import static com.ixdevo.chunkscrambler.StandInServer.SAFE;
import static com.ixdevo.chunkscrambler.StandInServer.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CommandsTest {
    /**
     * Groups 1 to 3 hold the safe, weighted and disabled_runtime numbers of the list reply.
     */
    private static final Pattern LIST = Pattern.compile("\\[chunkscrambler] safe=(\\d+) weighted=(\\d+) disabled_runtime=(\\d+)");

    /** safe, weighted and disabled_runtime after the next tick rebuilds the lists. */
    private static int[] counts() {
        // The tick runs first in the same capture, so list sees lists rebuilt after the last
        // change, and find() skips the tick's own output.
        Matcher m = LIST.matcher(run("tick 1", "chunkscrambler list"));
        assertTrue(m.find());
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))};
    }

    @AfterEach
    void reset() {
        StandInServer.reset();
        // Weight 1 is the starting point the other tests rely on (weight 5 adds exactly 4
        // entries), and the weight test leaves oak_planks at another weight.
        run("chunkscrambler weight minecraft:oak_planks 1");
    }

    @Test
    void loaderLoadsTheModAndItsHandlers() {
        // The load message comes first, then the guide book for Alex's first join, then the lock
        // of chunk 0, 0 from the boot tick at 8 64 8.
        assertTrue(BOOT.startsWith("[chunkscrambler] Loaded"));
        assertTrue(BOOT.contains("Alex received minecraft:written_book"));
        assertTrue(BOOT.contains("[chunkscrambler] Chunk locked: 0, 0"));
        assertTrue(LIST.matcher(run("chunkscrambler list")).find());
    }

    @Test
    void disableTakesTheBlockOutOfThePick() {
        int[] before = counts();
        assertTrue(run("chunkscrambler disable minecraft:cobblestone").contains("[chunkscrambler] disabled minecraft:cobblestone"));
        // Safe stays, and one weighted entry moves to disabled_runtime, so cobblestone had exactly
        // one entry.
        assertArrayEquals(new int[] {before[0], before[1] - 1, before[2] + 1}, counts());
    }

    @Test
    void enableGivesTheBlockBack() {
        int[] before = counts();
        run("chunkscrambler disable minecraft:cobblestone");
        assertTrue(run("chunkscrambler enable minecraft:cobblestone").contains("[chunkscrambler] enabled minecraft:cobblestone"));
        assertArrayEquals(before, counts());
        // Enable also undoes a weight of 0, not only a disable.
        run("chunkscrambler weight minecraft:cobblestone 0", "chunkscrambler enable minecraft:cobblestone");
        assertArrayEquals(before, counts(), "after weight 0");
    }

    @Test
    void weightSetsHowOftenTheBlockIsListed() {
        int[] before = counts();
        assertTrue(run("chunkscrambler weight minecraft:oak_planks 5").contains("[chunkscrambler] weight minecraft:oak_planks = 5"));
        assertEquals(before[1] + 4, counts()[1]);
        run("chunkscrambler weight minecraft:oak_planks 5000");
        // 5000 lies inside the argument's 0..10000 range, but the mod keeps at most 200 entries:
        // 200 - 1 = 199 more than at weight 1.
        assertEquals(before[1] + 199, counts()[1], "capped at 200");
        run("chunkscrambler weight minecraft:oak_planks 0");
        assertArrayEquals(new int[] {before[0], before[1] - 1, before[2] + 1}, counts(), "0 disables");
    }

    @Test
    void onlyOperatorsChangeTheSettings() {
        int[] before = counts();
        // The dispatcher skips nodes whose requirement fails, so disable and performance are
        // unknown to Alex, while list still answers.
        assertTrue(run("as Alex chunkscrambler disable minecraft:dirt").contains("Unknown or incomplete command"));
        assertTrue(run("as Alex chunkscrambler performance low").contains("Unknown or incomplete command"));
        assertTrue(LIST.matcher(run("as Alex chunkscrambler list")).find());
        assertArrayEquals(before, counts());
    }

    @Test
    void listShowsTheCounts() {
        assertTrue(run("chunkscrambler list").matches("\\[chunkscrambler] safe=8 weighted=\\d+ disabled_runtime=\\d+\\R"));
    }

    @Test
    void helpShowsEachCommand() {
        String help = run("/chunkscrambler help");
        for (String command : new String[] {"list", "disable <namespace:id>", "enable <namespace:id>",
                "weight <namespace:id> <0..10000>", "performance <high|medium|low>"}) {
            assertTrue(help.contains("/chunkscrambler " + command), command);
        }
    }

    @Test
    void performanceSetsHowManyTicksAChunkTakes() {
        assertTrue(run("chunkscrambler performance low").contains("[chunkscrambler] performance = LOW"));
        // 1000 >> 4 = 62, so chunk 62, 62 is still unfinished after two low ticks.
        assertFalse(run("tp Alex 1000 64 1000", "tick 2").contains("Chunk locked"));
        run("chunkscrambler performance medium", "tp Alex 1032 64 1032");
        // 1032 >> 4 = 64: in medium the new chunk locks on its second tick, not its first.
        assertFalse(run("tick 1").contains("Chunk locked"));
        assertTrue(run("tick 1").contains("Chunk locked: 64, 64"));
        run("chunkscrambler performance high", "tp Alex 1064 64 1064");
        assertTrue(run("tick 1").contains("Chunk locked: 66, 66"));
    }

    @Test
    void hardBlacklistAndNameFiltersKeepBlocksOut() {
        int[] before = counts();
        assertEquals(SAFE.size(), before[0], "sand, gravel, torch, chest, fluids, air, door, pot and wall are left out");
        // Sand is kept out, so enabling or weighting it leaves the weighted count as it was.
        run("chunkscrambler enable minecraft:sand", "chunkscrambler weight minecraft:sand 50");
        assertEquals(before[1], counts()[1]);
    }

    @Test
    void allDisabledFallsBackToEverySafeBlock() {
        SAFE.forEach(s -> run("chunkscrambler disable minecraft:" + s));
        int[] all = counts();
        // With every safe block disabled, the pick falls back to all of them, so weighted equals
        // safe.
        assertEquals(all[0], all[1]);
    }

    @Test
    void dispatcherRefusesBadLines() {
        int[] before = counts();
        // 20000 breaks the argument's maximum, so the line is refused before the command runs. A
        // two-colon id is invalid, a weight with no number ends on a node without a command, and
        // fly matches no child.
        assertTrue(run("chunkscrambler weight minecraft:dirt 20000").contains("must not be more than 10000"));
        assertTrue(run("chunkscrambler disable Not:An:Id").contains("Invalid identifier"));
        assertTrue(run("chunkscrambler weight minecraft:dirt").contains("Unknown or incomplete command"));
        assertTrue(run("chunkscrambler fly").contains("Unknown or incomplete command"));
        assertArrayEquals(before, counts());
    }
}
