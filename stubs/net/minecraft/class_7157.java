// Stand-in for Minecraft's command registry access (not the game's code); the mod does not use it.
package net.minecraft;

public final class class_7157 {
}
