// Stand-in of the Bukkit API for building and running PackMT here; a real server replaces it.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;
    private final ItemStack currentItem;

    public InventoryClickEvent(InventoryView view, int rawSlot, ItemStack currentItem) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.currentItem = currentItem;
    }

    public InventoryView getView() {
        return view;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    /** The stand-in server moves no items on a click, so there is nothing to cancel. */
    public void setCancelled(boolean cancel) {
    }
}
