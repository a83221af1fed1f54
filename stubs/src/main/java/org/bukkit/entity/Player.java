// Stand-in of the Bukkit API for building and running PackMT here; a real server replaces it.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * A player of the stand-in server: what the plug-in sends it is printed with its name and kept in
 * received, a line each.
 */
public class Player implements HumanEntity, CommandSender {
    private final String name;
    private final Set<String> permissions;
    private World world;
    private boolean online = true;
    private InventoryView openInventory;
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public Player(String name, World world, Set<String> permissions) {
        this.name = name;
        this.world = world;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public Location getLocation() {
        // A new empty Location each call, unlike Bukkit, which gives the player's position.
        return new Location();
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only names given at join count; Bukkit also applies permission defaults, such as op-only
        // ones.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        receive("message: " + message);
    }

    public void setResourcePack(String url, byte[] hash) {
        receive("pack: " + url + " " + HexFormat.of().formatHex(hash));
    }

    /**
     * The id and force flag are ignored here; Bukkit sends both to the client with the pack.
     */
    public void addResourcePack(UUID id, String url, byte[] hash, String prompt, boolean force) {
        receive("pack: " + url + " " + HexFormat.of().formatHex(hash) + " " + prompt);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("sound: " + sound);
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory, this);
        receive("inventory: " + inventory.getTitle());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                receive("slot " + slot + ": " + inventory.getItem(slot));
            }
        }
        return openInventory;
    }

    public void closeInventory() {
        openInventory = null;
        receive("inventory closed");
    }

    private void receive(String line) {
        received.add(line);
        System.out.println("[" + name + "] " + line);
    }
}
