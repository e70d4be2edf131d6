// Stand-in for Minecraft 1.21.1 (not the real game): the profiler that records nothing.
package net.minecraft.util.profiling;

public enum InactiveProfiler implements ProfilerFiller {
    INSTANCE
}
