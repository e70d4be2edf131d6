/*
 * Runs the attributelist command through the test host and checks its output lines. With no
 * argument it lists every registered attribute between a header, a format line and a total; with a
 * namespace it lists only that namespace; a misspelled command yields a single error line. Output
 * is collected by passing a list's add method as the line sink.
 */
package com.wellebex.glyphborn.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellebex.glyphborn.TestGame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;

class ListAttributesCommandTest {

    private static List<String> run(String line) {
        List<String> out = new ArrayList<>();
        TestGame.host().runCommand(line, out::add);
        return out;
    }

    @Test
    void listsAllAttributesOrThoseOfOneMod() {
        List<String> all = run("attributelist");
        int total = BuiltInRegistries.ATTRIBUTE.keySet().size();
        // Three lines besides one per attribute: the header, the format line and the total footer.
        assertEquals(total + 3, all.size());
        assertEquals("=== All Attributes ===", all.get(0));
        assertTrue(all.contains("minecraft:generic.max_health - attribute.name.generic.max_health"));
        assertEquals("=== Total: " + total + " ===", all.get(all.size() - 1));

        // A leading slash is accepted as well as the bare command.
        List<String> vanilla = run("/attributelist minecraft");
        long vanillaCount = BuiltInRegistries.ATTRIBUTE.keySet().stream().filter(id -> id.getNamespace().equals("minecraft")).count();
        assertEquals("=== Attributes for mod: minecraft ===", vanilla.get(0));
        // Entries start after the header and format line and stop before the footer.
        assertTrue(vanilla.subList(2, vanilla.size() - 1).stream().allMatch(l -> l.startsWith("minecraft:")));
        assertEquals("=== Found: " + vanillaCount + " ===", vanilla.get(vanilla.size() - 1));

        // The glyphborn namespace has zero matches, so only the three frame lines remain.
        assertEquals(List.of("=== Attributes for mod: glyphborn ===", "Format: ID - Description ID", "=== Found: 0 ==="),
                run("attributelist glyphborn"));
    }

    @Test
    void mistypedCommandGivesAnErrorLine() {
        List<String> out = run("atributelist glyphborn");
        assertEquals(1, out.size());
        assertTrue(out.get(0).startsWith("Error: ") && out.get(0).contains("atributelist"), out.get(0));
    }
}
