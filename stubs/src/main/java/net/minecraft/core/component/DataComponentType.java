// Stand-in for Minecraft 1.21.1 (not the real game): a typed key for an item stack's data components.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
