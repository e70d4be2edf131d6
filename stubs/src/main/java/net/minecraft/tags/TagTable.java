// Stand-in for Minecraft 1.21.1 (not the real game): which registry ids belong to which tag (vanilla loads this from data packs).
package net.minecraft.tags;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class TagTable {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    private TagTable() {
    }

    /** Adds the entries with {@code ids} to {@code tag}. */
    public static void bind(TagKey<?> tag, ResourceLocation... ids) {
        Set<ResourceLocation> set = MEMBERS.computeIfAbsent(tag, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        Collections.addAll(set, ids);
    }

    /** Adds every member of {@code included} to {@code tag} (like "#ns:other" in a tag file). */
    public static void include(TagKey<?> tag, TagKey<?> included) {
        // Copies only the current members; later binds to included never reach tag.
        bind(tag, members(included).toArray(new ResourceLocation[0]));
    }

    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        Set<ResourceLocation> set = MEMBERS.get(tag);
        return set != null && id != null && set.contains(id);
    }

    public static Set<ResourceLocation> members(TagKey<?> tag) {
        Set<ResourceLocation> set = MEMBERS.get(tag);
        return set == null ? Set.of() : Set.copyOf(set);
    }

    public static void unbind(TagKey<?> tag) {
        MEMBERS.remove(tag);
    }
}
