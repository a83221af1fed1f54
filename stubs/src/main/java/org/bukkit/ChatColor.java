// Stand-in of the Bukkit API for building and running PackMT here; a real server replaces it.
package org.bukkit;

public enum ChatColor {
    DARK_GRAY('8'), GRAY('7'), GREEN('a'), GOLD('6'), RED('c'), WHITE('f'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
