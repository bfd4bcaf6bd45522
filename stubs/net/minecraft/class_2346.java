// Stand-in for Minecraft's falling block (not the game's code): its scheduled tick runs the HEAD
// handlers that the loader applied, then moves the block down while air is beneath it.
package net.minecraft;

import net.fabricmc.loader.StandInLoader;

public class class_2346 extends class_2248 {
    public class_2346() {
        super(Shape.SOLID);
    }

    public void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        if (StandInLoader.cancelledAtHead(class_2346.class, "method_9588", state, world, pos, random)) return;
        int x = pos.method_10263(), z = pos.method_10260(), y = pos.method_10264();
        while (y > world.method_31607() && world.method_8320(new class_2338(x, y - 1, z)).method_26215()) y--;
        if (y == pos.method_10264()) return;
        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
        world.method_8652(new class_2338(x, y, z), state, 3);
    }
}
