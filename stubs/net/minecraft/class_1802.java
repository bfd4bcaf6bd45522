// Stand-in for Minecraft's item list (not the game's code): only the written book.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8360 = new class_1792("minecraft:written_book");

    private class_1802() {
    }
}
