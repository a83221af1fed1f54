// Stand-in of the Bukkit API for building and running PackMT here; a real server replaces it.
package org.bukkit;

public class Location {
    private final World world;

    public Location(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
