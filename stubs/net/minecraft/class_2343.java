// Stand-in for Minecraft's block-entity provider (not the game's code): a block with a block entity.
package net.minecraft;

public interface class_2343 {
}
