// Stand-in for Minecraft's dimension type (not the game's code): only its height.
package net.minecraft;

public record class_2874(int comp_652) {
}
