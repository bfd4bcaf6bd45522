package com.ixdevo.chunkscrambler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/** The mod as the stand-in server loads it, once per test JVM, since the mod's state is static. */
final class StandInServer {
    /** The blocks that the mod's safe cache keeps from the stand-in registry. */
    static final List<String> SAFE = List.of("stone", "dirt", "grass_block", "bedrock", "cobblestone",
            "oak_planks", "glass", "pale_moss_carpet");

    static MinecraftServer server;

    /** The start's output: loading, then Alex joining at 8 64 8 and one tick, which locks chunk 0, 0. */
    static final String BOOT = capture(() -> {
        try {
            server = new MinecraftServer(Files.createTempDirectory("world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.run("join Alex");
        server.run("tick 1");
    });

    private StandInServer() {
    }

    /** Console lines, as typed at the server; returns what they printed. */
    static String run(String... lines) {
        return capture(() -> {
            for (String line : lines) server.run(line);
        });
    }

    static String block(int x, int y, int z) {
        return class_7923.field_41175.method_10221(server.world.method_8320(new class_2338(x, y, z)).method_26204()).method_12832();
    }

    /** Disables every safe block but one, so that the next chunk picks it. */
    static void pickOnly(String path) {
        SAFE.stream().filter(s -> !s.equals(path)).forEach(s -> run("chunkscrambler disable minecraft:" + s));
    }

    /** Undoes pickOnly and the performance mode. */
    static void reset() {
        SAFE.forEach(s -> run("chunkscrambler enable minecraft:" + s));
        run("chunkscrambler performance high");
    }

    private static String capture(Runnable lines) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            lines.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
