// Stand-in for Minecraft's world save path (not the game's code): a path inside the world's folder.
package net.minecraft;

public record class_5218(String relativePath) {
    public static final class_5218 field_24188 = new class_5218(".");
}
