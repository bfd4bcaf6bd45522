// Stand-in for Minecraft's chunk position (not the game's code): a 16x16 column of blocks.
package net.minecraft;

public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(class_2338 pos) {
        field_9181 = pos.method_10263() >> 4;
        field_9180 = pos.method_10260() >> 4;
    }

    public long method_8324() {
        return (field_9181 & 0xFFFFFFFFL) | ((long) field_9180 << 32);
    }

    public int method_8326() {
        return field_9181 << 4;
    }

    public int method_8328() {
        return field_9180 << 4;
    }
}
