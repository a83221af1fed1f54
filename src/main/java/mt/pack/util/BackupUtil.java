package mt.pack.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.bukkit.Bukkit;

public class BackupUtil {

    /**
     * Hyphens replace the colons in the time so the name stays valid on file systems that forbid
     * colons. The zone is required because an Instant cannot be formatted without one.
     */
    private static final DateTimeFormatter FILE_NAME_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss'Z'").withZone(ZoneOffset.UTC);

    /**
     * Перемещает существующий final.zip в папку бэкапов с датой в названии.
     */
    public static void createBackup(File finalZip, File backupsDir) {
        if (!finalZip.exists()) return; // Если бэкапить нечего, выходим

        if (!backupsDir.exists()) {
            backupsDir.mkdirs();
        }

        String timestamp = FILE_NAME_FORMATTER.format(Instant.now());
        // Two backups in the same second get the same name, and the later one replaces the
        // earlier.
        String backupFileName = "final_" + timestamp + ".zip";
        File backupFile = new File(backupsDir, backupFileName);

        try {
            // Переносим старый архив в папку бэкапов (существующий файл с тем же именем заменяется)
            Files.move(finalZip.toPath(), backupFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Bukkit.getLogger().info("[PackMT] Старая сборка успешно перенесена в бэкап: " + backupFileName);
        } catch (IOException e) {
            Bukkit.getLogger().severe("[PackMT] Не удалось создать бэкап старого ресурс-пака!");
            e.printStackTrace();
        }
    }
}
