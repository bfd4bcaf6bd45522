// Stand-in for Minecraft's server player (not the game's code): a name, a position, command tags
// and an inventory.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3222 {
    public final String name;
    public class_2338 pos;
    private final Set<String> tags = new HashSet<>();
    private final class_1661 inventory = new class_1661(this);

    public class_3222(String name, class_2338 pos) {
        this.name = name;
        this.pos = pos;
    }

    public class_2338 method_24515() {
        return pos;
    }

    public Set<String> method_5752() {
        return tags;
    }

    public boolean method_5780(String tag) {
        return tags.add(tag);
    }

    public class_1661 method_31548() {
        return inventory;
    }
}
