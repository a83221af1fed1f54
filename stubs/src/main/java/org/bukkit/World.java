// Stand-in of the Bukkit API for building and running PackMT here; a real server replaces it.
package org.bukkit;

public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
