// Stand-in for Minecraft's dedicated server (not the game's code): loads the mods through the
// stand-in loader, holds a flat overworld and nether, and reads console lines from standard input.
// The world's folder keeps only what the mods save there, not its blocks. The host's words (join,
// tp, tick, setblock, summon, look, as) act on the overworld; every other line is a command for
// the dispatcher, run as the console.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.StandInLoader;
import net.minecraft.class_1542;
import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_5218;
import net.minecraft.class_7157;
import net.minecraft.class_7923;

public class MinecraftServer {
    public final class_3218 world = new class_3218("overworld");
    public final class_3218 nether = new class_3218("the_nether");
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_2168 console = new class_2168(4);
    private final Path worldFolder;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        worldFolder.toFile().mkdirs();
        StandInLoader.load();
        // Commands are registered once here; Minecraft rebuilds them, firing this callback again,
        // when data packs reload.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = new MinecraftServer(Path.of("world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) server.run(line);
    }

    /**
     * Gives only the overworld and the nether, where Minecraft's server also loads the end.
     */
    public Iterable<class_3218> method_3738() {
        return List.of(world, nether);
    }

    public Path method_27050(class_5218 path) {
        return worldFolder.resolve(path.relativePath()).normalize();
    }

    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "join" -> join(w[1]);
                case "tp" -> tp(player(w[1]), pos(w, 2), w.length > 5 ? w[5] : null);
                case "tick" -> {
                    for (int i = Integer.parseInt(w[1]); i > 0; i--) tick();
                }
                case "setblock" -> world.method_8652(pos(w, 1), class_7923.field_41175.get(class_2960.method_12829(w[4])).method_9564(), 3);
                case "summon" -> world.items.add(new class_1542(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
                case "look" -> look(new class_1923(new class_2338(Integer.parseInt(w[1]), 0, Integer.parseInt(w[2]))));
                case "as" -> dispatcher.execute(line.trim().split("\\s+", 3)[2].replaceFirst("^/", ""), new class_2168(0));
                default -> dispatcher.execute(line.trim().replaceFirst("^/", ""), console);
            }
        } catch (CommandSyntaxException e) {
            System.out.println(e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("[server] cannot run '" + line + "': " + e);
        }
    }

    /**
     * Fires only START_SERVER_TICK, then runs due scheduled ticks; Minecraft also ticks entities
     * and chunks, and Fabric fires END_SERVER_TICK afterwards, which never happens here.
     */
    private void tick() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        method_3738().forEach(class_3218::tickScheduled);
    }

    private void join(String name) {
        class_3222 player = player(name);
        if (player == null) world.players.add(player = new class_3222(name, null));
        // Every join, first or repeated, puts the player at 8, 64, 8 in whatever dimension holds
        // it, where Minecraft uses the saved position or the spawn point.
        player.pos = new class_2338(8, 64, 8);
        System.out.println("[server] " + name + " joined");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() { }, this);
    }

    /** Moves the player, into the nether or the overworld when one is named. */
    private void tp(class_3222 player, class_2338 pos, String dimension) {
        player.pos = pos;
        if (dimension == null) return;
        method_3738().forEach(each -> each.players.remove(player));
        (dimension.equals("the_nether") ? nether : world).players.add(player);
    }

    private class_3222 player(String name) {
        for (class_3218 each : method_3738()) {
            for (class_3222 p : each.players) if (p.name.equals(name)) return p;
        }
        return null;
    }

    private static class_2338 pos(String[] words, int from) {
        return new class_2338(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** Prints each block id in the chunk with its count and lowest and highest Y, then its items. */
    private void look(class_1923 chunk) {
        Map<String, int[]> seen = new TreeMap<>();
        for (int y = world.method_31607(); y <= world.method_31600(); y++) {
            for (int i = 0; i < 256; i++) {
                class_2338 pos = new class_2338(chunk.method_8326() + i % 16, y, chunk.method_8328() + i / 16);
                String id = class_7923.field_41175.method_10221(world.method_8320(pos).method_26204()).toString();
                int[] found = seen.computeIfAbsent(id, k -> new int[] {0, pos.method_10264(), 0});
                found[0]++;
                found[2] = y;
            }
        }
        System.out.println("[server] chunk " + chunk.field_9181 + ", " + chunk.field_9180 + ":");
        seen.forEach((id, f) -> System.out.println("  " + id + " x" + f[0] + " at y " + f[1] + ".." + f[2]));
        class_238 box = new class_238(chunk.method_8326(), world.method_31607(), chunk.method_8328(),
                chunk.method_8326() + 16, world.method_31600() + 1, chunk.method_8328() + 16);
        System.out.println("  item entities: " + world.method_8390(class_1542.class, box, e -> true).size());
    }
}
