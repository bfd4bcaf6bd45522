// Stand-in for Minecraft's block entity (not the game's code); it holds no data.
package net.minecraft;

public class class_2586 {
}
