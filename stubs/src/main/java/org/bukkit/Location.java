// Stand-in of the Bukkit API for building and running PackMT here; a real server replaces it.
package org.bukkit;

public class Location {
}
