// Stand-in for Minecraft's player inventory (not the game's code): keeps what it is given and
// prints it on the server's console.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 {
    private final class_3222 player;
    public final List<class_1799> stacks = new ArrayList<>();

    class_1661(class_3222 player) {
        this.player = player;
    }

    public void method_7398(class_1799 stack) {
        stacks.add(stack);
        System.out.println("[server] " + player.name + " received " + stack);
    }
}
