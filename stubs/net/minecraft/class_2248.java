// Stand-in for Minecraft's block (not the game's code): a kind of block with one state.
package net.minecraft;

public class class_2248 {
    /** What the stand-in knows of a block: air, a fluid, a full solid block, an open shape
     *  placeable anywhere, or one that needs a non-air block beneath it. */
    public enum Shape { AIR, FLUID, SOLID, OPEN, ON_GROUND }

    final Shape shape;
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(Shape shape) {
        this.shape = shape;
    }

    public class_2680 method_9564() {
        return defaultState;
    }
}
