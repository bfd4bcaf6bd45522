// Stand-in for Minecraft's built-in registries (not the game's code): only the block registry.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_2248> field_41175 = class_2246.REGISTRY;

    private class_7923() {
    }
}
