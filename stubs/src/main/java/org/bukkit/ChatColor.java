// Stand-in for the Bukkit/Paper server API: only the members the plug-in calls.
package org.bukkit;

import java.util.regex.Pattern;

/**
 * A plain class, not Bukkit's enum of color constants.
 */
public final class ChatColor {
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";
    private static final Pattern STRIP = Pattern.compile("(?i)\u00a7[0-9A-FK-ORX]");
    private ChatColor() {}

    public static String translateAlternateColorCodes(char alt, String text) {
        char[] b = text.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == alt && CODES.indexOf(b[i + 1]) >= 0) { b[i] = '\u00a7'; b[i + 1] = Character.toLowerCase(b[i + 1]); }
        }
        return new String(b);
    }

    public static String stripColor(String text) { return text == null ? null : STRIP.matcher(text).replaceAll(""); }
}
