// Stand-in for Minecraft 1.21.1 (not the real game): a profiler section recorder (records nothing here).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    default void push(String name) {
    }

    default void pop() {
    }
}
