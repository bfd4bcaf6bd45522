// Stand-in for Minecraft's component type (not the game's code): a key for one kind of value.
package net.minecraft;

public final class class_9331<T> {
}
