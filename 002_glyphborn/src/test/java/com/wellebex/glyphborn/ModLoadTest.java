package com.wellebex.glyphborn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import org.junit.jupiter.api.Test;

class ModLoadTest {

    @Test
    void registersTheItems() {
        TestGame.host();
        long count = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("glyphborn")).count();
        assertEquals(25, count);
        assertTrue(TestGame.host().modIds().contains("glyphborn"));
    }
}
