// Stand-in for Minecraft's registry key (not the game's code): only the key's identifier.
package net.minecraft;

public record class_5321<T>(class_2960 method_29177) {
}
