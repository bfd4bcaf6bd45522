// Stand-in for Minecraft's block state (not the game's code): answers from its block's shape.
package net.minecraft;

public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        return block.shape == class_2248.Shape.AIR;
    }

    public class_3610 method_26227() {
        return block.shape == class_2248.Shape.FLUID ? class_3610.FLUID : class_3610.EMPTY;
    }

    public boolean method_31709() {
        return block instanceof class_2343;
    }

    public boolean method_26212(class_3218 world, class_2338 pos) {
        return block.shape == class_2248.Shape.SOLID;
    }

    /** Whether this state may stand at pos: ON_GROUND blocks need a non-air block beneath. */
    public boolean method_26184(class_3218 world, class_2338 pos) {
        return block.shape != class_2248.Shape.ON_GROUND
                || !world.method_8320(new class_2338(pos.method_10263(), pos.method_10264() - 1, pos.method_10260())).method_26215();
    }
}
