// Stand-in for Minecraft's item (not the game's code): only its identifier.
package net.minecraft;

public final class class_1792 {
    private final String id;

    class_1792(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
