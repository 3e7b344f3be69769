/*
 * Checks which versions MinecraftVersion accepts. running() builds a StandInServer with the given
 * version and then reads MinecraftVersion.current(), which must match it.
 */
package net.jallavik.stockmarket;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Set;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

class MinecraftVersionTest {
    private static MinecraftVersion running(String version) {
        new StandInServer(new File("target"), version, "none", Set.of(), 0);
        return MinecraftVersion.current();
    }

    @Test void acceptsOnly121And261() {
        assertTrue(running("1.21.4").isSupported());
        assertEquals("1.21.4", running("1.21.4").toString());
        // A two-part version parses with patch 0 and is still supported.
        assertTrue(running("1.21").isSupported());
        assertTrue(running("26.1.2").isSupported());
        assertFalse(running("1.20.6").isSupported());
        assertFalse(running("26.2").isSupported());
        assertNull(running("unknown"));
    }
}
