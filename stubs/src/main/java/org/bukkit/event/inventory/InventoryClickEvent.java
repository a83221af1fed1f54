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
    private boolean cancelled;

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

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
