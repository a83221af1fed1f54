// Stand-in of the Bukkit API for building and running PackMT here; a real server replaces it.
package org.bukkit.command;

public abstract class Command {
}
