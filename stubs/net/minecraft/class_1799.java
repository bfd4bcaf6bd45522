// Stand-in for Minecraft's item stack (not the game's code): an item with its components.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1799 {
    private final class_1792 item;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public <T> void method_57379(class_9331<T> type, T value) {
        components.put(type, value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(item.toString());
        components.values().forEach(value -> text.append(' ').append(value));
        return text.toString();
    }
}
