// Stand-in for Minecraft's block list (not the game's code): a few blocks of each kind that the
// mod's filters meet, registered under their identifiers.
package net.minecraft;

import static net.minecraft.class_2248.Shape.AIR;
import static net.minecraft.class_2248.Shape.FLUID;
import static net.minecraft.class_2248.Shape.ON_GROUND;
import static net.minecraft.class_2248.Shape.OPEN;
import static net.minecraft.class_2248.Shape.SOLID;

public final class class_2246 {
    static final class_2378<class_2248> REGISTRY = new class_2378<>();

    public static final class_2248 field_10124 = REGISTRY.register("air", new class_2248(AIR));
    public static final class_2248 field_10543 = REGISTRY.register("cave_air", new class_2248(AIR));
    public static final class_2248 field_10243 = REGISTRY.register("void_air", new class_2248(AIR));
    public static final class_2248 field_10382 = REGISTRY.register("water", new class_2248(FLUID));
    public static final class_2248 field_10164 = REGISTRY.register("lava", new class_2248(FLUID));
    public static final class_2248 field_10340 = REGISTRY.register("stone", new class_2248(SOLID));
    static final class_2248 DIRT = REGISTRY.register("dirt", new class_2248(SOLID));
    static final class_2248 GRASS_BLOCK = REGISTRY.register("grass_block", new class_2248(SOLID));
    static final class_2248 BEDROCK = REGISTRY.register("bedrock", new class_2248(SOLID));

    static {
        REGISTRY.register("cobblestone", new class_2248(SOLID));
        REGISTRY.register("oak_planks", new class_2248(SOLID));
        REGISTRY.register("glass", new class_2248(OPEN));
        REGISTRY.register("pale_moss_carpet", new class_2248(ON_GROUND));
        // Here a torch needs only a non-air block beneath, where Minecraft needs a sturdy top face
        // there.
        REGISTRY.register("torch", new class_2248(ON_GROUND));
        REGISTRY.register("sand", new class_2346());
        REGISTRY.register("gravel", new class_2346());
        REGISTRY.register("chest", new Chest());
        // Doors are OPEN here, so they stand anywhere; in Minecraft a door needs a solid block
        // face beneath it.
        REGISTRY.register("oak_door", new class_2248(OPEN));
        REGISTRY.register("potted_poppy", new class_2248(OPEN));
        REGISTRY.register("cobblestone_wall", new class_2248(OPEN));
    }

    private static final class Chest extends class_2248 implements class_2343 {
        Chest() {
            super(OPEN);
        }
    }

    private class_2246() {
    }
}
