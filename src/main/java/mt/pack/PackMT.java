/*
 * Plugin entry point that prepares the config and data folders, creates one PackBuilder and starts
 * LocalHttpServer for downloads. The same builder is wired into PackCommand for /rp and into
 * PlayerListener, next to the SettingsMenu listener. When auto-build-on-start is set, a first
 * build runs off the main thread; until a build succeeds the hash is empty, so joining players get
 * no pack. On disable only the HTTP server is stopped.
 */
package mt.pack;

import java.io.File;

import mt.pack.builder.PackBuilder;
import mt.pack.gui.SettingsMenu;
import mt.pack.util.ConfigManager;
import mt.pack.util.LocalHttpServer;

import org.bukkit.plugin.java.JavaPlugin;

public class PackMT extends JavaPlugin {

    private LocalHttpServer httpServer;
    private PackBuilder packBuilder;

    @Override
    public void onEnable() {
        // 1. Создание папок и конфигов
        saveDefaultConfig();
        // saveDefaultConfig writes config.yml only when it is missing, so the load that follows
        // has a file to read.
        ConfigManager.load(this);
        createFolders();

        // 2. Инициализация билдера
        packBuilder = new PackBuilder(this);
        
        // 3. Запуск веб-сервера для скачивания пака
        httpServer = new LocalHttpServer(this);
        httpServer.start();

        // 4. Регистрация команд и событий
        getCommand("rp").setExecutor(new PackCommand(this, packBuilder));
        getServer().getPluginManager().registerEvents(new SettingsMenu(), this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this, packBuilder), this);

        // 5. Проверка настройки "сборка при запуске сервера"
        if (ConfigManager.isAutoBuildOnStart()) {
            getLogger().info("Настройка auto-build-on-start включена. Запускаю фоновую сборку...");
            // The result only reaches the log; no player is told, and players who are already
            // online are not sent the new pack.
            getServer().getScheduler().runTaskAsynchronously(this, () -> {
                boolean success = packBuilder.buildPack();
                if (success) {
                    getLogger().info("Фоновая сборка ресурс-пака при запуске успешно завершена!");
                } else {
                    getLogger().severe("Ошибка при фоновой сборке ресурс-пака при запуске!");
                }
            });
        }

        getLogger().info("PackMT успешно запущен! Acme Labs работает.");
    }

    @Override
    public void onDisable() {
        // httpServer is still null if onEnable threw before creating it.
        if (httpServer != null) {
            httpServer.stop();
        }
        getLogger().info("PackMT выключен.");
    }

    private void createFolders() {
        // Created under the plugin's data folder; folders that already exist are left untouched.
        String[] folders = {"sources", "builds", "backups", "temp"};
        for (String folder : folders) {
            File f = new File(getDataFolder(), folder);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }
}
