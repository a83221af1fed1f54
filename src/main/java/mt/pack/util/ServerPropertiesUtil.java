package mt.pack.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;

public class ServerPropertiesUtil {

    /**
     * Обновляет или добавляет ссылку и хэш ресурс-пака в server.properties
     */
    public static void updateProperties(String url, String hash) {
        // Relative path, resolved against the working directory of the server process.
        File propertiesFile = new File("server.properties");
        
        if (!propertiesFile.exists()) {
            Bukkit.getLogger().warning("[PackMT] Файл server.properties не найден! Отмена записи.");
            return;
        }

        try {
            Path path = propertiesFile.toPath();
            
            // Читаем все строки в список
            List<String> lines = Files.readAllLines(path);
            boolean urlUpdated = false;
            boolean hashUpdated = false;

            // Ищем нужные ключи и заменяем значения
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                // The trailing "=" keeps this from matching resource-pack-sha1= or other
                // resource-pack-* keys.
                if (line.startsWith("resource-pack=")) {
                    // Every matching line is rewritten, so duplicate keys all get the new value.
                    lines.set(i, "resource-pack=" + url);
                    urlUpdated = true;
                } else if (line.startsWith("resource-pack-sha1=")) {
                    lines.set(i, "resource-pack-sha1=" + hash);
                    hashUpdated = true;
                }
            }

            // Если в файле не было таких строк, добавляем их в конец
            if (!urlUpdated) {
                // Appended only when no existing line matched, so repeated runs never add a second
                // copy.
                lines.add("resource-pack=" + url);
            }
            if (!hashUpdated) {
                lines.add("resource-pack-sha1=" + hash);
            }

            // Записываем обновленный список обратно в файл
            Files.write(path, lines);
            Bukkit.getLogger().info("[PackMT] Ссылка и хэш успешно записаны в server.properties!");

        } catch (IOException e) {
            Bukkit.getLogger().severe("[PackMT] Ошибка при чтении/записи server.properties!");
            e.printStackTrace();
        }
    }
}
