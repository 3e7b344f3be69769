/*
 * Turns the leading major.minor[.patch] digits of Bukkit's version string into a record, storing
 * an absent patch as 0. current() yields null when nothing matches or a number overflows an int,
 * and toString() omits a zero patch.
 */
package net.jallavik.stockmarket;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * The running server's Minecraft version, read from the Bukkit version such as 1.21.4-R0.1-SNAPSHOT.
 */
public record MinecraftVersion(int major, int minor, int patch) {
    private static final Pattern VERSION = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    /**
     * Null when the version cannot be read.
     */
    public static MinecraftVersion current() {
        try {
            Matcher m = VERSION.matcher(Bukkit.getBukkitVersion());
            // lookingAt needs a match only at the start, so any text after the numbers is ignored.
            if (!m.lookingAt()) return null;
            return new MinecraftVersion(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
        } catch (RuntimeException e) { return null; }
    }

    /** Minecraft 1.21.x and 26.1.x. */
    public boolean isSupported() { return major == 1 && minor == 21 || major == 26 && minor == 1; }

    @Override public String toString() { return major + "." + minor + (patch == 0 ? "" : "." + patch); }
}
