/*
 * Handles the /rp command for holders of packmt.admin. With no arguments it prints help; otherwise
 * the first argument, lower-cased, picks a subcommand. reload rebuilds the pack through
 * PackBuilder off the main thread and reports the result back on it. update sends the current pack
 * to the calling player through VersionAdapter, and menu opens SettingsMenu. ip and link print the
 * HTTP port, the download URL and a hash preview, and update and the preview both treat a null or
 * empty hash as a pack that has not been built.
 */
package mt.pack;

import mt.pack.builder.PackBuilder;
import mt.pack.gui.SettingsMenu;
import mt.pack.util.ConfigManager;
import mt.pack.util.VersionAdapter;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PackCommand implements CommandExecutor {
    private final PackMT plugin;
    /**
     * PackMT passes this same instance to PlayerListener, so a rebuild started here changes the
     * hash that joins and world changes send too.
     */
    private final PackBuilder packBuilder;

    public PackCommand(PackMT plugin, PackBuilder packBuilder) {
        this.plugin = plugin;
        this.packBuilder = packBuilder;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Проверка прав администратора
        if (!sender.hasPermission("packmt.admin")) {
            // The check runs before any argument is read, so a sender without packmt.admin is
            // refused even the help list and the ip info.
            sender.sendMessage(ChatColor.RED + "У вас недостаточно прав для этой команды!");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage(ChatColor.GOLD + "=== Управление PackMT ===");
            sender.sendMessage(ChatColor.YELLOW + "/rp reload " + ChatColor.WHITE + "- Пересобрать ресурс-пак");
            sender.sendMessage(ChatColor.YELLOW + "/rp update " + ChatColor.WHITE + "- Принудительно обновить пак у себя");
            sender.sendMessage(ChatColor.YELLOW + "/rp menu " + ChatColor.WHITE + "- Открыть настройки плагина");
            sender.sendMessage(ChatColor.YELLOW + "/rp ip " + ChatColor.WHITE + "- Узнать ссылку и IP раздачи");
            return true;
        }

        // Only the first argument matters and extra ones are ignored; lower-casing makes RELOAD or
        // Reload match reload.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "reload":
                // Пересборка пака происходит в отдельном потоке
                sender.sendMessage(ChatColor.YELLOW + "Начинаю процесс пересборки ресурс-пака...");
                
                // The command returns at once without waiting for the build, so several quick
                // reloads each start their own async build task.
                plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                    boolean success = packBuilder.buildPack();
                    
                    // Возвращаемся в основной поток для отправки сообщения отправителю
                    plugin.getServer().getScheduler().runTask(plugin, () -> {
                        if (success) {
                            sender.sendMessage(ChatColor.GREEN + "Ресурс-пак успешно пересобран! Хэш обновлен.");
                        } else {
                            sender.sendMessage(ChatColor.RED + "Ошибка при пересборке! Проверьте консоль.");
                        }
                    });
                });
                break;

            case "update":
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "Эту команду может выполнить только игрок в игре!");
                    return true;
                }
                Player player = (Player) sender;
                String currentHash = packBuilder.getCurrentHash();
                
                // Same not-built test as PlayerListener uses, so a player is never sent a pack
                // with an empty hash.
                if (currentHash == null || currentHash.isEmpty()) {
                    player.sendMessage(ChatColor.RED + "Ресурс-пак еще не собран! Сначала пропишите /rp reload");
                    return true;
                }

                // The URL and hash are passed together to VersionAdapter, and only this player
                // receives them; other online players keep their current pack.
                String downloadUrl = ConfigManager.getDownloadUrl();
                
                player.sendMessage(ChatColor.YELLOW + "Отправляю актуальную версию ресурс-пака...");
                VersionAdapter.sendPack(player, downloadUrl, currentHash);
                break;

            case "menu":
                if (!(sender instanceof Player)) {
                    sender.sendMessage(ChatColor.RED + "Меню доступно только в игре!");
                    return true;
                }
                SettingsMenu.open((Player) sender);
                break;

            case "ip":
            // link has no body of its own and falls through to the ip output.
            case "link":
                String currentUrl = ConfigManager.getDownloadUrl();
                sender.sendMessage(ChatColor.GOLD + "=== Информация о сервере PackMT ===");
                sender.sendMessage(ChatColor.YELLOW + "HTTP Порт: " + ChatColor.WHITE + ConfigManager.getHttpPort());
                sender.sendMessage(ChatColor.YELLOW + "Ссылка раздачи: " + ChatColor.GREEN + currentUrl);
                if (packBuilder.getCurrentHash() != null && !packBuilder.getCurrentHash().isEmpty()) {
                    // At most the first 10 characters are shown: a 40-character hash prints its
                    // first 10 followed by "...", while a 6-character one prints all 6 followed by
                    // "...".
                    String hashPreview = packBuilder.getCurrentHash().substring(0, Math.min(10, packBuilder.getCurrentHash().length()));
                    sender.sendMessage(ChatColor.GRAY + "Текущий хэш: " + hashPreview + "...");
                } else {
                    sender.sendMessage(ChatColor.RED + "Внимание: Ресурс-пак еще не собран!");
                }
                break;

            default:
                sender.sendMessage(ChatColor.RED + "Неизвестная подкоманда. Используйте " + ChatColor.WHITE + "/rp");
                break;
        }

        // Every handled path returns true, so Bukkit never falls back to printing the command's
        // usage text.
        return true;
    }
}
