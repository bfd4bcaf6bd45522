// Stand-in for Minecraft's item entity (not the game's code): a dropped item at a position.
package net.minecraft;

public class class_1542 {
    private final class_3218 world;
    final double x, y, z;

    public class_1542(class_3218 world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_31472() {
        world.items.remove(this);
    }
}
