/*
 * Keeps the plugin's settings in static fields, fills them from the plugin config in load, and
 * exposes them through static getters. Each setter updates its field and writes the value back to
 * config.yml. load rereads the file on every call, so it also acts as a reload. Until load has
 * run, the fields hold their declared defaults and setters change only memory.
 */
package mt.pack.util;

import java.util.ArrayList;
import java.util.List;

import mt.pack.PackMT;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private static PackMT pluginInstance;
    private static int httpPort = 8080;
    private static String downloadUrl = "http://127.0.0.1:8080/download";
    private static boolean autoBackup = true;
    private static boolean autoBuildOnStart = true;
    private static boolean autoUpdateProperties = true;
    private static boolean safeIoMode = false;
    private static List<String> activePacks = new ArrayList<>();

    public static void load(PackMT plugin) {
        pluginInstance = plugin;
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        // Загрузка настроек сервера
        httpPort = config.getInt("settings.http-port", 8080);
        // The URL is host-url with the port and path appended. With the default host and a port of
        // 9000, the result ends in ":9000/download". It is rebuilt only here, so a port change
        // takes effect after the next load.
        downloadUrl = config.getString("settings.host-url", "http://127.0.0.1") + ":" + httpPort + "/download";

        // Загрузка настроек авто-сборки (по умолчанию включено всё, кроме Safe I/O)
        autoBackup = config.getBoolean("settings.auto-backup", true);
        autoBuildOnStart = config.getBoolean("settings.auto-build-on-start", true);
        autoUpdateProperties = config.getBoolean("settings.auto-update-properties", true);
        safeIoMode = config.getBoolean("settings.safe-io-mode", false);

        // Загрузка списка активных паков
        List<String> packs = config.getStringList("active-packs");
        // The null fallback means getActivePacks never returns null after load.
        if (packs != null) {
            activePacks = packs;
        } else {
            activePacks = new ArrayList<>();
            plugin.getLogger().warning("[PackMT] Список 'active-packs' пуст или настроен неверно!");
        }
    }

    public static int getHttpPort() { return httpPort; }
    public static String getDownloadUrl() { return downloadUrl; }
    public static boolean isAutoBackupEnabled() { return autoBackup; }
    public static boolean isAutoBuildOnStart() { return autoBuildOnStart; }
    public static boolean isAutoUpdateProperties() { return autoUpdateProperties; }
    public static boolean isSafeIoMode() { return safeIoMode; }
    /**
     * The field itself is returned, so a caller that changes this list changes the state held
     * here.
     */
    public static List<String> getActivePacks() { return activePacks; }

    // --- СОХРАНЕНИЕ ИЗМЕНЕНИЙ ИЗ МЕНЮ ---
    public static void setAutoBackup(boolean value) {
        autoBackup = value;
        saveProperty("settings.auto-backup", value);
    }

    public static void setAutoBuildOnStart(boolean value) {
        autoBuildOnStart = value;
        saveProperty("settings.auto-build-on-start", value);
    }

    public static void setAutoUpdateProperties(boolean value) {
        autoUpdateProperties = value;
        saveProperty("settings.auto-update-properties", value);
    }

    public static void setSafeIoMode(boolean value) {
        safeIoMode = value;
        saveProperty("settings.safe-io-mode", value);
    }

    // Вспомогательный метод для физического сохранения в config.yml
    private static void saveProperty(String path, Object value) {
        // Before load sets the plugin, the value is changed only in memory and is not saved.
        if (pluginInstance != null) {
            pluginInstance.getConfig().set(path, value);
            // Every toggle writes the whole config file to disk.
            pluginInstance.saveConfig();
        }
    }
}
