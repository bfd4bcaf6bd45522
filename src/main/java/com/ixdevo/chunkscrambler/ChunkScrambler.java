/*
 * Turns each chunk a player stands in into a single randomly chosen block state, overwriting each
 * position that is not air, holds no fluid and accepts the replacement, then records the chunk so
 * it is never processed again. Server start loads the locked chunk keys from a text file in the
 * world folder. Each server tick visits every world's players, creates or resumes a Job for the
 * player's chunk, and, when the Job finishes, clears item entities and appends the chunk key to
 * that file. A Job fills the rows around the player's height first and then the rest of the column
 * from the bottom up, both under per-tick budgets set by the performance mode. Candidate states
 * come from a registry scan filtered by name rules, a hard blacklist and a placement probe, and
 * are expanded into a weighted pick list that admin commands invalidate through a dirty flag.
 */
package com.ixdevo.chunkscrambler;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_2170;
import net.minecraft.class_2232;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_7923;
import net.minecraft.class_9262;
import net.minecraft.class_9302;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public class ChunkScrambler implements ModInitializer {

    /**
     * Stored on the player after the book is handed over; on a later join, while the tag is still
     * present, the handler returns before building anything.
     */
    private static final String BOOK_TAG = "chunkscrambler_got_book";
    /**
     * Registers a join handler that builds a written book with four fixed pages, puts it in the
     * joining player's inventory and then tags the player, so the tag check at the top turns
     * repeat joins into no-ops.
     */
    private static void registerWelcomeBook() {

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {

            class_3222 player = handler.method_32311();

            // Check if player already received the book
            if (player.method_5752().contains(BOOK_TAG)) return;

            class_1799 book = new class_1799(class_1802.field_8360);

            // Each page is literal text wrapped by method_57137; the leading § codes set the
            // colour of the page heading.
            List<class_9262<class_2561>> pages = List.of(

                    class_9262.method_57137(class_2561.method_43470("§1Welcome to ChunkScrambler!\n\n" +
                            "Every chunk you enter is permanently replaced with ONE random block.\n\n" +
                            "Once a chunk finishes:\n" +
                            "• It never changes again\n" +
                            "• Dropped items are cleared (no lag spam)\n\n" +
                            "This book explains everything.")),

                    class_9262.method_57137(class_2561.method_43470("§9How it works\n\n" +
                            "• Each chunk picks ONE block\n" +
                            "• Entire chunk becomes that block\n" +
                            "• Fluids are never touched\n" +
                            "• Dangerous/attached blocks are filtered\n\n" +
                            "Chunks are permanent once finished.")),

                    class_9262.method_57137(class_2561.method_43470("§ePerformance Modes\n\n" +
                            "/chunkscrambler performance high\n" +
                            "• Fastest\n\n" +
                            "/chunkscrambler performance medium\n" +
                            "• Balanced\n\n" +
                            "/chunkscrambler performance low\n" +
                            "• Smoothest\n\n" +
                            "Tip: If you lag, use LOW.")),

                    class_9262.method_57137(class_2561.method_43470("§eCommands\n\n" +
                            "/chunkscrambler list\n" +
                            "Shows internal stats\n\n" +
                            "/chunkscrambler disable <block>\n" +
                            "Prevents a block from spawning\n\n" +
                            "/chunkscrambler enable <block>\n" +
                            "Re-allows a block\n\n" +
                            "/chunkscrambler weight <block> <number>\n" +
                            "Higher = more common\n" +
                            "0 = disabled"))
            );

            // Title, author, 0, the page list and true are passed positionally, so their order
            // must follow this constructor's parameters.
            class_9302 content = new class_9302(
                    class_9262.method_57137("How to Use"),
                    "ChunkScrambler",
                    0,
                    pages,
                    true
            );

            book.method_57379(class_9334.field_49606, content);

            // The book is given before the tag is added, so if this call throws, the player stays
            // untagged and the gift is tried again on the next join.
            player.method_31548().method_7398(book);

            player.method_5780(BOOK_TAG);
        });
    }

    /**
     * Removes each class_1542 entity the world reports inside this chunk's full-height column; the
     * tick handler calls it once, just before a finished chunk is locked.
     */
    private static void clearItemEntitiesInChunk(class_3218 world, class_1923 cp) {
        // Compute chunk AABB in world coordinates
        int minX = cp.method_8326();
        int minZ = cp.method_8328();
        // The box's max edge is exclusive in practice: for chunk x = 2, minX = 32 and maxX = 48,
        // which covers block columns 32 to 47.
        int maxX = minX + 16;
        int maxZ = minZ + 16;

        // Use the world's vertical range
        int minY = world.method_31607();
        // Bottom plus height, e.g. bottom -64 and height 384 gives 320, one above the topmost
        // block row, so the box spans every row.
        int maxY = world.method_31607() + world.method_8597().comp_652();

        class_238 box = new class_238(minX, minY, minZ, maxX, maxY, maxZ);

        // The predicate accepts every match, so entity class and box are the only filters.
        for (class_1542 e : world.method_8390(class_1542.class, box, ent -> true)) {
            e.method_31472();
        }
    }
    /**
     * Picks the per-tick budget pair; set only by the performance commands and read on every job
     * step.
     */
    private enum PerfMode { HIGH, MEDIUM, LOW }

    /**
     * Held only in memory, so the process starts at HIGH until a performance command changes it.
     */
    private static PerfMode PERF_MODE = PerfMode.HIGH;

    // -------------------------
    // Performance
    // -------------------------
    private static final int BLOCKS_PER_TICK = 2500;

    /**
     * Half-height of the near band: rows playerY-3 through playerY+3, seven rows or 7 × 256 = 1792
     * positions when the world limits do not clip it.
     */
    private static final int NEAR_Y_RADIUS = 3;

    private static final int NEAR_BAND_BUDGET_PER_TICK = 8000;
    private static final int REST_BUDGET_PER_TICK = 3000;

    /**
     * Near-band positions handled per player per tick. All three values exceed 1792, so an
     * unclipped band finishes on the Job's first call and the rest pass starts in that same tick.
     */
    private static int nearBudgetForMode() {
        return switch (PERF_MODE) {
            case HIGH -> 20000;
            case MEDIUM -> 9000;
            case LOW -> 2000;
        };
    }

    /**
     * Rest-pass positions per player per tick. In a 384-row world the rest pass covers (384 − 7) ×
     * 256 = 96512 positions, so HIGH finishes it in one tick, MEDIUM in two and LOW in 25.
     */
    private static int restBudgetForMode() {
        return switch (PERF_MODE) {
            case HIGH -> 250000;
            case MEDIUM -> 60000;
            case LOW -> 4000;
        };
    }

    // -------------------------
    // State
    // -------------------------
    // Keyed by dimension and chunk, see chunkKey
    private static final Map<String, Job> JOBS = new HashMap<>();
    /**
     * Keys of chunks with an active Job and a player inside; isNoGravityChunk reads it, and the
     * tick handler trims it to occupied chunks at the end of every tick.
     */
    private static final Set<String> NO_GRAVITY_CHUNKS = new HashSet<>();

    // Locked chunks, one line each in the world's chunkscrambler_scrambled.txt
    private static final Set<String> SCRAMBLED_CHUNKS = new HashSet<>();
    /**
     * Assigned by loadScrambledChunks on server start; the tick handler appends one key line to it
     * for each finished chunk.
     */
    private static Path scrambledFile;
    /**
     * Default states that passed every filter in buildSafeReplacementCache; filled on the first
     * tick and used as the fallback when the weighted list ends up empty.
     */
    private static final List<class_2680> SAFE_REPLACEMENTS = new ArrayList<>();

    /**
     * Hard blacklist filled by initDisallowed; the enable command cannot lift these because both
     * the cache build and the weighted rebuild skip them.
     */
    private static final Set<class_2960> DISALLOWED = new HashSet<>();
    // Runtime disables from commands
    private static final Set<class_2960> DISABLED_RUNTIME = new HashSet<>();
    // Weights: higher weight = more likely. 0 or negative = disabled.
    private static final Object2IntOpenHashMap<class_2960> WEIGHTS = new Object2IntOpenHashMap<>();
    /**
     * Each allowed state repeated by its capped weight, so a uniform index into the list picks a
     * state with probability weight / total.
     */
    private static final List<class_2680> WEIGHTED_PICK_LIST = new ArrayList<>();
    /**
     * Starts true so the first tick builds the pick list; every command that changes weights or
     * disables sets it, and so does a fresh cache build, and the next tick rebuilds and clears it.
     */
    private static boolean DIRTY_WEIGHT_CACHE = true;

    @Override
    public void onInitialize() {
        System.out.println("[chunkscrambler] Loaded");

        // Must run before the first tick, because buildSafeReplacementCache and
        // rebuildWeightedPickList both skip ids in DISALLOWED.
        initDisallowed();  // internal hard blacklist
        registerCommands();

        registerWelcomeBook();

        // Server start sets scrambledFile, which the tick handler later appends finished keys to.
        ServerLifecycleEvents.SERVER_STARTED.register(ChunkScrambler::loadScrambledChunks);
        ServerTickEvents.START_SERVER_TICK.register(this::onServerTick);
    }

    /**
     * Resolves the key file in the world's save folder and replaces the in-memory locked set with
     * its lines; a missing file leaves the set empty, and a read failure is rethrown unchecked.
     */
    private static void loadScrambledChunks(MinecraftServer server) {
        scrambledFile = server.method_27050(class_5218.field_24188).resolve("chunkscrambler_scrambled.txt");
        // Clearing first keeps locks from an earlier server in the same process out of the new
        // world's set.
        SCRAMBLED_CHUNKS.clear();
        try {
            // Each line is one key in the chunkKey format; duplicate lines collapse in the set.
            if (Files.exists(scrambledFile)) SCRAMBLED_CHUNKS.addAll(Files.readAllLines(scrambledFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Builds the /chunkscrambler command tree. disable, enable, weight and performance are gated
     * by source.method_9259(2), while list and help carry no requirement. Commands that change
     * weights only edit state and set DIRTY_WEIGHT_CACHE, leaving the rebuild to the next tick.
     */
    private static void registerCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            dispatcher.register(
                    class_2170.method_9247("chunkscrambler")

                            // /chunkscrambler disable minecraft:oak_door
                            .then(class_2170.method_9247("disable")
                                    .requires(source -> source.method_9259(2))
                                    .then(class_2170.method_9244("block", class_2232.method_9441())
                                            .executes(ctx -> {
                                                // The id is not checked against SAFE_REPLACEMENTS,
                                                // so disabling a block that was never a candidate
                                                // still succeeds and only grows DISABLED_RUNTIME.
                                                class_2960 id = class_2232.method_9443(ctx, "block");

                                                DISABLED_RUNTIME.add(id);
                                                // Applies from the next tick's rebuild; Jobs that
                                                // already exist keep the replacement they drew.
                                                DIRTY_WEIGHT_CACHE = true;

                                                // The false argument keeps this feedback from being
                                                // broadcast to other operators.
                                                ctx.getSource().method_9226(() ->
                                                        class_2561.method_43470("[chunkscrambler] disabled " + id), false);
                                                return 1;
                                            })
                                    )
                            )

                            // /chunkscrambler enable minecraft:oak_door
                            .then(class_2170.method_9247("enable")
                                    .requires(source -> source.method_9259(2))
                                    .then(class_2170.method_9244("block", class_2232.method_9441())
                                            .executes(ctx -> {
                                                class_2960 id = class_2232.method_9443(ctx, "block");

                                                DISABLED_RUNTIME.remove(id);
                                                // A stored 0 would still disable the block in
                                                // rebuildWeightedPickList, so it is dropped and the
                                                // block falls back to weight 1. Because getInt also
                                                // returns 0 for an absent key, the removal runs then
                                                // too and changes nothing.
                                                if (WEIGHTS.getInt(id) == 0) WEIGHTS.removeInt(id); // weight 0 disabled it
                                                DIRTY_WEIGHT_CACHE = true;

                                                ctx.getSource().method_9226(() ->
                                                        class_2561.method_43470("[chunkscrambler] enabled " + id), false);
                                                return 1;
                                            })
                                    )
                            )

                            // /chunkscrambler weight minecraft:oak_door 25
                            .then(class_2170.method_9247("weight")
                                    .requires(source -> source.method_9259(2))
                                    .then(class_2170.method_9244("block", class_2232.method_9441())
                                            .then(class_2170.method_9244("weight", IntegerArgumentType.integer(0, 10_000))
                                                    .executes(ctx -> {
                                                        class_2960 id = class_2232.method_9443(ctx, "block");

                                                        int w = IntegerArgumentType.getInteger(ctx, "weight");
                                                        // Values up to 10000 are accepted, but the rebuild
                                                        // caps them at 200, so weights 200 and 10000 give
                                                        // the same odds.
                                                        WEIGHTS.put(id, w);

                                                        // Keeps DISABLED_RUNTIME in step with the weight, so
                                                        // a positive weight also re-enables a block that was
                                                        // turned off by disable.
                                                        if (w == 0) DISABLED_RUNTIME.add(id);
                                                        else DISABLED_RUNTIME.remove(id);

                                                        DIRTY_WEIGHT_CACHE = true;

                                                        ctx.getSource().method_9226(() ->
                                                                class_2561.method_43470("[chunkscrambler] weight " + id + " = " + w), false);
                                                        return 1;
                                                    })
                                            )
                                    )
                            )
                            // /chunkscrambler list
                            .then(class_2170.method_9247("list")
                                    .executes(ctx -> {
                                        // Sizes come from the last rebuild; the weighted count
                                        // includes repeats, e.g. two blocks with weights 1 and 25
                                        // give weighted=26. A change made since the last tick
                                        // shows only after the next one.
                                        ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                "[chunkscrambler] safe=" + SAFE_REPLACEMENTS.size()
                                                        + " weighted=" + WEIGHTED_PICK_LIST.size()
                                                        + " disabled_runtime=" + DISABLED_RUNTIME.size()
                                        ), false);
                                        return 1;
                                    })
                            )
                    .then(class_2170.method_9247("help")
                                    .executes(ctx -> {
                                        ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                "§6ChunkScrambler Commands§r\n" +

                                                        "§e/chunkscrambler list§r\n" +
                                                        "  Shows counts of safe/weighted/disabled.\n\n" +

                                                        "§e/chunkscrambler disable <namespace:id>§r\n" +
                                                        "  Prevents a block from being chosen as a chunk replacement.\n\n" +

                                                        "§e/chunkscrambler enable <namespace:id>§r\n" +
                                                        "  Re-allows a block (unless hard-blacklisted).\n\n" +

                                                        "§e/chunkscrambler weight <namespace:id> <0..10000>§r\n" +
                                                        "  Sets spawn weight for that block.\n" +
                                                        "  Higher number = higher chance.\n" +
                                                        "  Weight 0 = disabled.\n\n" +

                                                        "§e/chunkscrambler performance <high|medium|low>§r\n" +
                                                        "  Controls how fast chunks fill.\n" +
                                                        "  high = fastest (current default)\n" +
                                                        "  medium = balanced\n" +
                                                        "  low = slowest (least lag spike)\n\n" +

                                                        "§7Notes:§r\n" +
                                                        "- Each chunk picks ONE replacement block and locks permanently.\n" +
                                                        "- Fluids are not touched.\n" +
                                                        "- Items in the chunk are cleared when the chunk finishes (entities like animals/players are safe).\n"
                                        ), false);

                                        return 1;
                                    })
                            )
                            .then(class_2170.method_9247("performance")
                                    .requires(source -> source.method_9259(2))

                                    .then(class_2170.method_9247("high")
                                            .executes(ctx -> {
                                                // Budgets are read on every job step, so a mode
                                                // change also affects Jobs already running, starting
                                                // with the next tick.
                                                PERF_MODE = PerfMode.HIGH;
                                                ctx.getSource().method_9226(() ->
                                                        class_2561.method_43470("[chunkscrambler] performance = HIGH"), false);
                                                return 1;
                                            })
                                    )

                                    .then(class_2170.method_9247("medium")
                                            .executes(ctx -> {
                                                PERF_MODE = PerfMode.MEDIUM;
                                                ctx.getSource().method_9226(() ->
                                                        class_2561.method_43470("[chunkscrambler] performance = MEDIUM"), false);
                                                return 1;
                                            })
                                    )

                                    .then(class_2170.method_9247("low")
                                            .executes(ctx -> {
                                                PERF_MODE = PerfMode.LOW;
                                                ctx.getSource().method_9226(() ->
                                                        class_2561.method_43470("[chunkscrambler] performance = LOW"), false);
                                                return 1;
                                            })
                                    )
                            )

            );
        });
    }

    /**
     * Each tick this builds the caches if needed, advances the Job of every player's chunk in
     * every world, then drops Jobs and gravity marks for chunks no player occupies. Several
     * players in one chunk each call step on the same Job, so that chunk advances once per player
     * per tick.
     */
    private void onServerTick(MinecraftServer server) {
        // Keys of chunks holding a player this tick, across all worlds, used for pruning after the
        // loop.
        Set<String> occupied = new HashSet<>();
        for (class_3218 world : server.method_3738()) {

            // Built from the first world visited and then reused for all worlds; only an empty
            // result causes another build on a later pass.
            if (SAFE_REPLACEMENTS.isEmpty()) {
                buildSafeReplacementCache(world);
                System.out.println("[chunkscrambler] Safe blocks cached: " + SAFE_REPLACEMENTS.size());
                // The pick list is derived from the cache, so a new cache must invalidate it.
                DIRTY_WEIGHT_CACHE = true;
            }

            // Runs before any Job is created in this pass, so new Jobs draw from a list that
            // reflects the latest commands.
            if (DIRTY_WEIGHT_CACHE) {
                rebuildWeightedPickList();
                DIRTY_WEIGHT_CACHE = false;
                System.out.println("[chunkscrambler] Weighted list rebuilt: " + WEIGHTED_PICK_LIST.size());
            }

            for (class_3222 player : world.method_18456()) {

                // Chunk of the block the player occupies; only this chunk is worked on, and
                // neighbouring chunks wait until a player enters them.
                class_1923 cp = new class_1923(player.method_24515());
                String key = chunkKey(world, cp);
                // Added even for locked chunks; they hold no Job or mark, so keeping them in
                // occupied changes nothing.
                occupied.add(key);

                // Already scrambled: drop any leftover state for it
                if (SCRAMBLED_CHUNKS.contains(key)) {
                    // Clears marks left from before the chunk was locked, so a locked chunk never
                    // reports as gravity-free.
                    NO_GRAVITY_CHUNKS.remove(key);
                    JOBS.remove(key);
                    continue;
                }

                // A Job lasts across ticks only while some player stays in the chunk. Leaving
                // removes it at the end of the tick, and re-entering starts a new Job with a fresh
                // random block from the bottom.
                Job job = JOBS.get(key);
                if (job == null) {
                    job = new Job(world, cp);
                    JOBS.put(key, job);
                }

                // Keep chunk stationary while scrambling
                NO_GRAVITY_CHUNKS.add(key);

                // Step: near-band first, then rest (partial)
                int nearBudget = nearBudgetForMode();
                int restBudget = restBudgetForMode();

                // The player's current Y centres the near band on every call, so moving vertically
                // can shift or restart the band pass.
                boolean done = job.step(nearBudget, restBudget, player.method_24515().method_10264());

                if (done) {
                    // clear dropped items before locking chunk
                    clearItemEntitiesInChunk(world, cp);

                    // Cleanup comes first, then the in-memory lock, then the appended line; if the
                    // write throws, the chunk is already locked in memory but not recorded on
                    // disk.
                    JOBS.remove(key);
                    NO_GRAVITY_CHUNKS.remove(key);
                    SCRAMBLED_CHUNKS.add(key);
                    try {
                        // CREATE plus APPEND adds one key per line without rewriting the file,
                        // which matches the line-per-key read in loadScrambledChunks.
                        Files.writeString(scrambledFile, key + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }

                    System.out.println("[chunkscrambler] Chunk locked: " + cp.field_9181 + ", " + cp.field_9180);
                }
            }
        }

        // Only the chunks players are in keep an active job and stay gravity-free
        JOBS.keySet().retainAll(occupied);
        // retainAll on the key set also removes the matching map entries, discarding every Job
        // whose chunk had no player this tick.
        NO_GRAVITY_CHUNKS.retainAll(occupied);
    }

    /**
     * True while the chunk containing pos has an active Job and a player inside; the key is built
     * the same way as in the tick handler.
     */
    public static boolean isNoGravityChunk(class_3218 world, class_2338 pos) {
        class_1923 cp = new class_1923(pos);
        return NO_GRAVITY_CHUNKS.contains(chunkKey(world, cp));
    }

    /**
     * Dimension id, a space, then the chunk's packed long from method_8324, so equal chunk
     * coordinates in different dimensions get different keys. The same string is written to and
     * read from the lock file, so changing the format would leave old lines unmatched.
     */
    private static String chunkKey(class_3218 world, class_1923 cp) {
        return world.method_27983().method_29177() + " " + cp.method_8324();
    }

    // -------------------------
    // Safe replacement cache
    // -------------------------
    private static void buildSafeReplacementCache(class_3218 world) {
        // Scans every registered block and keeps its default state only if it passes the name
        // patterns, is not air or one of two excluded blocks, holds no fluid, has method_31709
        // false, is not in DISALLOWED, and can be placed at a probe position.
        SAFE_REPLACEMENTS.clear();

        // The probe sits five rows above the world bottom at x = z = 0, e.g. y = -59 when the
        // bottom is -64, so placement is judged against this world's blocks around that spot at
        // build time.
        class_2338 testPos = new class_2338(0, world.method_31607() + 5, 0);

        for (class_2248 block : class_7923.field_41175) {
            class_2960 id = class_7923.field_41175.method_10221(block);
            class_2680 s = block.method_9564();

            // Name patterns apply whenever an id exists and ignore the namespace, so any path
            // ending in '_door' or '_wall' is skipped. For amethyst, amethyst_block is kept while
            // budding_amethyst and amethyst_cluster are skipped.
            if (id != null) {
                String path = id.method_12832();

                if (
                        path.startsWith("potted_")
                                || path.endsWith("_button")
                                || path.endsWith("_pressure_plate")
                                || path.endsWith("_door")
                                || (path.contains("amethyst") && !path.endsWith("_block"))
                                || path.endsWith("_wall")
                                || path.endsWith("lantern")
                                || path.equals("chain")
                ) continue;
            }
            // Rejects states that carry a fluid by default, the same test tryReplaceAt applies to
            // the positions it overwrites.
            if (s.method_26215()
                    || block == class_2246.field_10382
                    || block == class_2246.field_10164
                    || !s.method_26227().method_15769()
                    || s.method_31709()
                    || ((id != null) && DISALLOWED.contains(id))) continue;
            // Only the default state is tested and stored, so properties such as facing always
            // keep their default values in scrambled chunks.
            if (!s.method_26184(world, testPos)) continue;
            SAFE_REPLACEMENTS.add(s);
        }


    }
    /**
     * Expands SAFE_REPLACEMENTS into WEIGHTED_PICK_LIST by repeating each state min(weight, 200)
     * times, after dropping blacklisted and runtime-disabled ids. With weights 1, 25 and 0 the
     * list holds 26 entries, and the second block is drawn with chance 25/26. If everything is
     * filtered out, the list falls back to the full cache with equal odds, so scrambling continues
     * even when every block is disabled.
     */
    private static void rebuildWeightedPickList() {
        WEIGHTED_PICK_LIST.clear();

        for (class_2680 s : SAFE_REPLACEMENTS) {
            class_2960 id = class_7923.field_41175.method_10221(s.method_26204());

            if (id == null) continue;

            if (DISALLOWED.contains(id)) continue;
            if (DISABLED_RUNTIME.contains(id)) continue;

            int w = WEIGHTS.getOrDefault(id, 1); // default weight = 1
            if (w <= 0) continue;

            // clamp so one block doesn't dominate
            int capped = Math.min(w, 200);

            for (int i = 0; i < capped; i++) {
                WEIGHTED_PICK_LIST.add(s);
            }
        }

        if (WEIGHTED_PICK_LIST.isEmpty()) {
            WEIGHTED_PICK_LIST.addAll(SAFE_REPLACEMENTS);
        }
    }
    // -------------------------
    // Job
    // -------------------------

    private static final class Job {
        /**
         * One chunk's scramble in progress. The world, chunk and replacement are fixed at
         * creation, while two cursor sets record where the near-band and rest passes resume on the
         * next tick.
         */
        private final class_3218 world;
        private final class_1923 chunkPos;
        private final class_2680 replacement;

        private final int minY;
        private final int maxY;

        // near-band pass
        private boolean nearDone = false;
        /**
         * nearStart records the bottom row of the band pass in progress; doRest combines it with
         * nearY to find the rows that pass already finished.
         */
        private int nearY;
        private int nearStart;
        private int nearX;
        private int nearZ;

        // rest pass
        private int y;
        private int x;
        private int z;

        private final class_2338.class_2339 mut = new class_2338.class_2339();

        Job(class_3218 world, class_1923 chunkPos) {
            this.world = world;
            this.chunkPos = chunkPos;

            this.minY = world.method_31607();
            // Subtracting one makes maxY inclusive: bottom -64 and height 384 give 319, the
            // topmost block row.
            this.maxY = world.method_8597().comp_652() + world.method_31607() - 1;

            // below every band, so the first near pass starts at the band's bottom
            this.nearY = minY - 1;

            // rest pass starts at bottom
            this.y = minY;
            this.z = 0;
            this.x = 0;

            // The replacement is drawn once per Job by a uniform index into the weighted list; the
            // list must be non-empty, since nextInt(0) throws.
            this.replacement =
                    WEIGHTED_PICK_LIST.get(
                            java.util.concurrent.ThreadLocalRandom
                                    .current()
                                    .nextInt(WEIGHTED_PICK_LIST.size())
                    );
        }

        /**
         * One server tick step.
         * Returns true only when BOTH near-band + rest are complete.
         */
        boolean step(int nearBudget, int restBudget, int playerY) {
            // pass 1: near-band
            if (!nearDone) {
                // If the band is not finished within the budget, the tick ends here for this Job;
                // otherwise the rest pass runs in the same call with its own budget.
                doNearBand(nearBudget, playerY);
                if (!nearDone) return false;
            }

            // pass 2: rest of chunk
            return doRest(restBudget);
        }

        /**
         * Walks the rows within NEAR_Y_RADIUS of playerY, clipped to the world, with x varying
         * fastest, then z, then y, and replaces up to budget positions. It sets nearDone once the
         * cursor passes the band's top row; step ignores the returned count.
         */
        private int doNearBand(int budget, int playerY) {
            int processed = 0;

            int baseX = chunkPos.method_8326();
            int baseZ = chunkPos.method_8328();

            // Clamping keeps the band inside the world: playerY 318 with maxY 319 gives rows 315
            // to 319, five rows instead of seven.
            int nearMin = clamp(playerY - NEAR_Y_RADIUS, minY, maxY);
            int nearMax = clamp(playerY + NEAR_Y_RADIUS, minY, maxY);

            // On the first call nearY is minY - 1, below any band, so the pass starts at the band
            // bottom. Later, if the player's move puts the cursor outside the new band, the pass
            // restarts there and nearStart moves with it.
            if (nearY < nearMin || nearY > nearMax) {
                nearY = nearStart = nearMin;
                nearX = 0;
                nearZ = 0;
            }

            while (processed < budget) {
                if (nearY > nearMax) {
                    nearDone = true;
                    return processed;
                }

                // Reuses the Job's single mutable position rather than allocating one per block.
                mut.method_10103(baseX + nearX, nearY, baseZ + nearZ);
                tryReplaceAt(mut);

                processed++;

                // advance: x fastest, then z, then y
                nearX++;
                if (nearX >= 16) {
                    nearX = 0;
                    nearZ++;
                    if (nearZ >= 16) {
                        nearZ = 0;
                        nearY++;
                    }
                }
            }

            return processed;
        }

        /**
         * Walks rows from the rest cursor up to maxY, x fastest, jumping over the rows the near
         * pass covered, and returns true once the cursor passes maxY. x, z and y keep progress
         * between ticks.
         */
        private boolean doRest(int budget) {
            int processed = 0;

            int baseX = chunkPos.method_8326();
            int baseZ = chunkPos.method_8328();

            // the near pass finished the rows nearStart..nearMax
            int nearMax = nearY - 1;

            while (processed < budget) {
                if (y > maxY) return true;

                // skip the near-band entirely
                if (y >= nearStart && y <= nearMax) {
                    // The cursor enters the band only at the start of a row, so it jumps straight
                    // past it: with band rows 60 to 66, reaching y = 60 continues at row 67 from
                    // the chunk corner.
                    y = nearMax + 1;
                    x = 0;
                    z = 0;
                    // A band that reaches maxY leaves no rows above it, so the pass is complete.
                    if (y > maxY) return true;
                }

                mut.method_10103(baseX + x, y, baseZ + z);
                tryReplaceAt(mut);

                processed++;

                // advance: x fastest, then z, then y
                x++;
                if (x >= 16) {
                    x = 0;
                    z++;
                    if (z >= 16) {
                        z = 0;
                        y++;
                    }
                }
            }

            return false;
        }

        /**
         * Overwrites one position with the Job's state unless it holds fluid, is air, or the
         * replacement cannot be placed there, so open space and fluids keep their shape and only
         * existing non-fluid blocks change.
         */
        private void tryReplaceAt(class_2338 pos) {
            class_2680 current = world.method_8320(pos);

            // never touch fluids
            if (!current.method_26227().method_15769()) return;
            if (current.method_26215()) return;

            // skip positions where the replacement can't be placed
            if (!replacement.method_26184(world, pos)) return;

            world.method_8652(pos, replacement, 2); // no neighbor updates
        }

        /**
         * Bounds v to the range lo to hi, e.g. clamp(-70, -64, 319) = -64; the callers always pass
         * minY as lo and maxY as hi.
         */
        private static int clamp(int v, int lo, int hi) {
            return Math.max(lo, Math.min(hi, v));
        }
    }

    // -------------------------
    // Disallow list
    // -------------------------

    private static void initDisallowed() {
        // Clearing first makes a repeated call rebuild the set instead of adding to it. Some
        // entries repeat what the name patterns in buildSafeReplacementCache already skip, while
        // others, such as sand, gravel and snow, are caught only here.
        DISALLOWED.clear();

        // doors/trapdoors/gates
        for (String w : WOODS) add("minecraft:" + w + "_door");
        add("minecraft:iron_door");
        for (String w : WOODS) {
            add("minecraft:" + w + "_trapdoor");
            add("minecraft:" + w + "_fence_gate");
        }
        add("minecraft:iron_trapdoor");

        // fluids
        add("minecraft:water");
        add("minecraft:lava");

        // buttons/levers
        add("minecraft:lever");
        add("minecraft:stone_button");
        add("minecraft:polished_blackstone_button");
        for (String w : WOODS) add("minecraft:" + w + "_button");

        // pressure plates
        add("minecraft:stone_pressure_plate");
        add("minecraft:polished_blackstone_pressure_plate");
        add("minecraft:heavy_weighted_pressure_plate");
        add("minecraft:light_weighted_pressure_plate");
        for (String w : WOODS) add("minecraft:" + w + "_pressure_plate");

        // redstone / rails
        add("minecraft:redstone_wire");
        add("minecraft:redstone_torch");
        add("minecraft:redstone_wall_torch");
        add("minecraft:repeater");
        add("minecraft:comparator");
        add("minecraft:tripwire_hook");
        add("minecraft:tripwire");
        add("minecraft:daylight_detector");
        add("minecraft:rail");
        add("minecraft:powered_rail");
        add("minecraft:detector_rail");
        add("minecraft:activator_rail");

        // layers/carpets/snow + candles + cake
        add("minecraft:snow");
        add("minecraft:moss_carpet");
        // COLORS yields 16 carpet ids here, and the loop below adds 16 candles and 16 candle
        // cakes.
        for (String c : COLORS) add("minecraft:" + c + "_carpet");
        add("minecraft:candle");
        add("minecraft:candle_cake");
        for (String c : COLORS) {
            add("minecraft:" + c + "_candle");
            add("minecraft:" + c + "_candle_cake");
        }
        add("minecraft:cake");

        // lights / torches
        add("minecraft:torch");
        add("minecraft:wall_torch");
        add("minecraft:soul_torch");
        add("minecraft:soul_wall_torch");
        add("minecraft:lantern");
        add("minecraft:soul_lantern");
        add("minecraft:end_rod");
        add("minecraft:sea_pickle");

        // signs/banners
        for (String w : WOODS) {
            add("minecraft:" + w + "_sign");
            add("minecraft:" + w + "_wall_sign");
            add("minecraft:" + w + "_hanging_sign");
            add("minecraft:" + w + "_wall_hanging_sign");
        }
        for (String c : COLORS) {
            add("minecraft:" + c + "_banner");
            add("minecraft:" + c + "_wall_banner");
        }

        // ladders/vines
        add("minecraft:ladder");
        add("minecraft:vine");
        add("minecraft:glow_lichen");
        add("minecraft:sculk_vein");

        // plants
        add("minecraft:grass");
        add("minecraft:fern");
        add("minecraft:dead_bush");
        add("minecraft:dandelion");
        add("minecraft:poppy");
        add("minecraft:blue_orchid");
        add("minecraft:allium");
        add("minecraft:azure_bluet");
        add("minecraft:red_tulip");
        add("minecraft:orange_tulip");
        add("minecraft:white_tulip");
        add("minecraft:pink_tulip");
        add("minecraft:oxeye_daisy");
        add("minecraft:cornflower");
        add("minecraft:lily_of_the_valley");
        add("minecraft:wither_rose");
        add("minecraft:brown_mushroom");
        add("minecraft:red_mushroom");
        add("minecraft:crimson_fungus");
        add("minecraft:warped_fungus");
        add("minecraft:crimson_roots");
        add("minecraft:warped_roots");
        add("minecraft:nether_sprouts");
        add("minecraft:sweet_berry_bush");
        add("minecraft:bamboo_sapling");

        // SAPLINGS holds the first eight WOODS names, without bamboo, crimson and warped.
        for (String s : SAPLINGS) add("minecraft:" + s + "_sapling");

        add("minecraft:azalea");
        add("minecraft:flowering_azalea");

        // crops
        add("minecraft:wheat");
        add("minecraft:carrots");
        add("minecraft:potatoes");
        add("minecraft:beetroots");
        add("minecraft:torchflower_crop");
        add("minecraft:pitcher_crop");
        add("minecraft:melon_stem");
        add("minecraft:pumpkin_stem");
        add("minecraft:nether_wart");

        // multi-block plants
        add("minecraft:sunflower");
        add("minecraft:lilac");
        add("minecraft:rose_bush");
        add("minecraft:peony");
        add("minecraft:tall_grass");
        add("minecraft:large_fern");
        add("minecraft:pitcher_plant");
        add("minecraft:tall_seagrass");

        // attached
        add("minecraft:cactus");
        add("minecraft:sugar_cane");
        add("minecraft:cocoa");
        add("minecraft:chorus_plant");
        add("minecraft:chorus_flower");
        add("minecraft:seagrass");
        add("minecraft:kelp");
        add("minecraft:kelp_plant");

        // coral
        for (String t : CORAL_TYPES) {
            add("minecraft:" + t + "_coral");
            add("minecraft:dead_" + t + "_coral");
            add("minecraft:" + t + "_coral_fan");
            add("minecraft:dead_" + t + "_coral_fan");
            add("minecraft:" + t + "_coral_wall_fan");
            add("minecraft:dead_" + t + "_coral_wall_fan");
        }

        // cave plants
        add("minecraft:spore_blossom");
        add("minecraft:hanging_roots");
        add("minecraft:weeping_vines");
        add("minecraft:weeping_vines_plant");
        add("minecraft:twisting_vines");
        add("minecraft:twisting_vines_plant");
        add("minecraft:cave_vines");
        add("minecraft:cave_vines_plant");
        add("minecraft:pointed_dripstone");

        // turtle eggs
        add("minecraft:turtle_egg");

        // gravity
        add("minecraft:sand");
        add("minecraft:red_sand");
        add("minecraft:gravel");
        for (String c : COLORS) add("minecraft:" + c + "_concrete_powder");
        add("minecraft:anvil");
        add("minecraft:chipped_anvil");
        add("minecraft:damaged_anvil");
    }

    /**
     * Parses an id string with method_12829 and adds it only when the result is non-null, so a
     * string that fails to parse is skipped without throwing.
     */
    private static void add(String id) {
        class_2960 parsed = class_2960.method_12829(id);
        if (parsed != null) DISALLOWED.add(parsed);
    }

    /**
     * Shared by the door, trapdoor, fence gate, button, pressure plate and four sign families in
     * initDisallowed.
     */
    private static final String[] WOODS = {
            "oak", "spruce", "birch", "jungle", "acacia", "dark_oak",
            "mangrove", "cherry", "bamboo", "crimson", "warped"
    };

    private static final String[] SAPLINGS = {
            "oak", "spruce", "birch", "jungle", "acacia", "dark_oak",
            "mangrove", "cherry"
    };

    /**
     * Sixteen names used for carpets, candles, candle cakes, banners and concrete powder.
     */
    private static final String[] COLORS = {
            "white", "orange", "magenta", "light_blue",
            "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue",
            "brown", "green", "red", "black"
    };

    /**
     * Each name expands to six ids: live and dead coral, coral fan and coral wall fan.
     */
    private static final String[] CORAL_TYPES = {
            "tube", "brain", "bubble", "fire", "horn"
    };
}
