/*
 * Builds a 27-slot chest menu that shows four on/off settings read from ConfigManager, plus a
 * close button, and reacts to clicks in it. open renders each setting through createToggleItem,
 * which shows lime dye when the setting is on and gray dye when it is off. onInventoryClick
 * recognises the menu by its view title and cancels every click in it. It then flips the matching
 * ConfigManager setting by raw slot, plays a click sound and calls open again so the icons show
 * the new state. The slot numbers used in open and in the switch must stay in step.
 */
package mt.pack.gui;

import java.util.ArrayList;
import java.util.List;

import mt.pack.util.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SettingsMenu implements Listener {

    /**
     * The title is the only thing onInventoryClick checks to recognise this menu, so any other
     * inventory opened with exactly this title would also have its clicks cancelled and handled
     * here.
     */
    private static final String MENU_TITLE = ChatColor.DARK_GRAY + "PackMT: Настройки";

    public static void open(Player player) {
        // Создаем сундук на 27 слотов (3 ряда)
        Inventory inv = Bukkit.createInventory(null, 27, MENU_TITLE);

        // Ряд 1: Функции бэкапа и настроек
        // Слот 10: Авто-бэкап
        inv.setItem(10, createToggleItem("Авто-бэкап", ConfigManager.isAutoBackupEnabled(), 
            "Сохраняет старый архив в backups/", "перед новой сборкой."));
            
        // Слот 12: Сборка при старте
        inv.setItem(12, createToggleItem("Сборка при старте", ConfigManager.isAutoBuildOnStart(), 
            "Автоматически собирает пак", "при запуске сервера."));
            
        // Слот 14: Обновл. server.properties
        inv.setItem(14, createToggleItem("Обновлять server.properties", ConfigManager.isAutoUpdateProperties(), 
            "Записывает ссылку и хэш", "в корневой конфиг сервера."));

        // Слот 16: Режим медленного ввода-вывода (Safe I/O)
        inv.setItem(16, createToggleItem("Safe I/O Режим", ConfigManager.isSafeIoMode(), 
            "Микро-паузы при сборке.", "Защищает от фризов диска."));

        // Кнопка "Закрыть" (Красный барьер)
        inv.setItem(26, createItem(Material.BARRIER, ChatColor.RED + "Закрыть меню"));

        // Opening a new inventory replaces whatever the player has open, which is how a click
        // redraws the menu in place.
        player.openInventory(inv);
    }

    // Вспомогательный метод для создания красивых кнопок-переключателей
    private static ItemStack createToggleItem(String name, boolean isEnabled, String... loreLines) {
        // The icon material alone signals the state at a glance, and the lore below repeats it in
        // words.
        Material material = isEnabled ? Material.LIME_DYE : Material.GRAY_DYE;
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // If the item has no meta, the item is returned as bare dye with no name or lore.
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + name);

            List<String> lore = new ArrayList<>();
            for (String line : loreLines) {
                lore.add(ChatColor.GRAY + line);
            }
            // The empty line separates the description lines from the status line.
            lore.add("");
            if (isEnabled) {
                lore.add(ChatColor.GREEN + "▶ Включено (Нажмите, чтобы выключить)");
            } else {
                lore.add(ChatColor.RED + "▶ Выключено (Нажмите, чтобы включить)");
            }

            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private static ItemStack createItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }

    // Обработчик нажатий в инвентаре
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Проверяем, что это именно наше меню
        if (!event.getView().getTitle().equals(MENU_TITLE)) return;

        // Отменяем любые клики/перемещение предметов
        event.setCancelled(true);

        // Clicks on empty slots end here, after the cancel, so they can neither move items nor
        // toggle anything.
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        Player player = (Player) event.getWhoClicked();
        // Raw slots 0 to 26 belong to this chest, and higher numbers are the player's own
        // inventory, so clicks there fall to the default branch and are only cancelled.
        int slot = event.getRawSlot();

        // Each toggle reads the current value and writes its negation, and ConfigManager saves it
        // to disk at once. For example, auto-backup on, then a click on slot 10, gives false.
        switch (slot) {
            case 10: // Авто-бэкап
                ConfigManager.setAutoBackup(!ConfigManager.isAutoBackupEnabled());
                break;
            case 12: // Сборка при старте
                ConfigManager.setAutoBuildOnStart(!ConfigManager.isAutoBuildOnStart());
                break;
            case 14: // Обновлять properties
                ConfigManager.setAutoUpdateProperties(!ConfigManager.isAutoUpdateProperties());
                break;
            case 16: // Safe I/O
                ConfigManager.setSafeIoMode(!ConfigManager.isSafeIoMode());
                break;
            case 26: // Закрыть
                player.closeInventory();
                return; // Выходим из метода, так как меню закрывается
            default:
                return; // Кликнули в пустой вырез, ничего не делаем
        }

        // Звук клика-переключателя (если переключили реально)
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);

        // Перерисовываем меню для наглядности изменений
        open(player);
    }
}
