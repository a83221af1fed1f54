/*
 * Sends the built resource pack to a player on join and on every world change, one second after
 * the event, through VersionAdapter. The destination world's name picks a pack label: minigames,
 * vip for vip_world with packmt.vip, otherwise global. That label is written to the log, while the
 * URL and hash that are sent come from ConfigManager and PackBuilder in every branch. Nothing is
 * sent while PackBuilder has no hash.
 */
package mt.pack;

import mt.pack.builder.PackBuilder;
import mt.pack.util.ConfigManager;
import mt.pack.util.VersionAdapter;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerListener implements Listener {
    private final JavaPlugin plugin;
    private final PackBuilder packBuilder;

    public PlayerListener(JavaPlugin plugin, PackBuilder packBuilder) {
        this.plugin = plugin;
        this.packBuilder = packBuilder;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // При заходе на сервер всегда отправляем Global пак с задержкой в 1 секунду
        sendPackDelayed(player, "global");
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        // Read after the change, so this is the destination world; names are matched ignoring
        // case.
        String newWorldName = player.getWorld().getName();

        plugin.getLogger().info("Игрок " + player.getName() + " перешел в мир: " + newWorldName);

        // Динамическая смена паков
        if (newWorldName.equalsIgnoreCase("minigames")) {
            sendPackDelayed(player, "minigames");
        } else if (newWorldName.equalsIgnoreCase("vip_world") && player.hasPermission("packmt.vip")) {
            // A player in vip_world without packmt.vip falls through to the global branch.
            sendPackDelayed(player, "vip");
        } else {
            // Возвращаем базовый пак
            sendPackDelayed(player, "global");
        }
    }

    private void sendPackDelayed(Player player, String packType) {
        // The hash and URL are read when the event fires, not when the task runs, so a rebuild
        // that finishes inside the delay still sends the older hash.
        String currentHash = packBuilder.getCurrentHash();
        if (currentHash == null || currentHash.isEmpty()) {
            return; // Пак еще не был собран
        }

        String downloadUrl = ConfigManager.getDownloadUrl();

        // Задержка в 1 секунду (20 тиков)
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // The player may have left during the 20 ticks, and the send is skipped in that case.
            if (player.isOnline()) {
                plugin.getLogger().info("Отправляем [" + packType + "] ресурс-пак игроку " + player.getName());
                VersionAdapter.sendPack(player, downloadUrl, currentHash);
            }
        }, 20L);
    }
}
