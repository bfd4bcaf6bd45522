// Stand-in for Minecraft's command source (not the game's code): the console or a player, with a
// permission level, which prints feedback.
package net.minecraft;

import java.util.function.Supplier;

public class class_2168 {
    private final int permissionLevel;

    public class_2168(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        System.out.println(feedback.get());
    }
}
