// Stand-in for Minecraft's random source (not the game's code); the mod only passes it on.
package net.minecraft;

public class class_5819 {
}
