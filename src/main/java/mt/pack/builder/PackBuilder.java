/*
 * Builds one resource-pack archive. buildPack optionally backs up the old final.zip, then empties
 * the temp folder and merges each active source into it in config order. PackMerger overwrites
 * plain files and deep-merges JSON objects, so later sources win. It then zips temp into
 * final.zip, stores the archive's SHA-1 in currentHash and can push the URL and hash to server
 * properties. Any exception is logged and reported as false.
 */
package mt.pack.builder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mt.pack.PackMT;
import mt.pack.util.BackupUtil;
import mt.pack.util.ConfigManager;
import mt.pack.util.HashUtil;
import mt.pack.util.ServerPropertiesUtil;

import org.apache.commons.io.FileUtils;

public class PackBuilder {

    private final PackMT plugin;
    private String currentHash; // SHA-1 of the last built archive

    public PackBuilder(PackMT plugin) {
        this.plugin = plugin;
        // Stays empty until a build reaches the hashing step, so callers must handle an empty
        // hash.
        this.currentHash = "";
    }

    /**
     * Start build resourcepack. Builds run one at a time, since they share temp and final.zip.
     *
     * @return true if build is OK.
     */
    public synchronized boolean buildPack() {
        plugin.getLogger().info("Начинаем процесс сборки ресурс-пака...");

        File dataFolder = plugin.getDataFolder();
        File sourcesDir = new File(dataFolder, "sources");
        File buildsDir = new File(dataFolder, "builds");
        File finalZip = new File(buildsDir, "final.zip");
        File tempDir = new File(dataFolder, "temp");

        try {
            // 1. (Опционально) Создаем Backup
            if (finalZip.exists() && ConfigManager.isAutoBackupEnabled()) {
                BackupUtil.createBackup(finalZip, new File(dataFolder, "backups"));
            }

            // Emptying temp stops files left by an earlier failed build from leaking into this
            // archive.
            if (tempDir.exists()) {
                FileUtils.cleanDirectory(tempDir);
            } else {
                tempDir.mkdirs();
            }

            // 2. Сливаем паки по приоритету
            List<String> activePacks = ConfigManager.getActivePacks();

            // The order of the list matters: for a file that two sources both contain, the later
            // source's copy replaces the earlier one, or is deep-merged over it if both are JSON
            // objects.
            for (String packName : activePacks) {
                File sourceItem = new File(sourcesDir, packName);

                // A missing source is only warned about; the build continues with the remaining
                // ones.
                if (!sourceItem.exists()) {
                    plugin.getLogger().warning("Источник не найден, пропускаем: " + packName);
                    continue;
                }

                plugin.getLogger().info("Мердж источника: " + packName);
                // mergeInto catches and logs its own exceptions, so a broken source does not make
                // buildPack return false.
                PackMerger.mergeInto(sourceItem, tempDir);
            }

            // 3. Упаковываем tempDir в final.zip
            packToZip(tempDir, finalZip);

            // 4. Хэш
            currentHash = HashUtil.calculateSHA1(finalZip);
            // The hash is taken only after packToZip has closed the zip stream, so it covers the
            // complete archive.
            plugin.getLogger().info("Сборка успешно завершена! SHA-1: " + currentHash);

            // 5. Очистка
            FileUtils.deleteDirectory(tempDir);

            // 6. Обновление server.properties
            if (ConfigManager.isAutoUpdateProperties()) {
                String downloadUrl = ConfigManager.getDownloadUrl();
                ServerPropertiesUtil.updateProperties(downloadUrl, currentHash);
            }

            return true;

        } catch (Exception e) {
            plugin.getLogger().severe("Критическая ошибка при сборке ресурс-пака!");
            e.printStackTrace();
            return false;
        }
    }

    public String getCurrentHash() {
        return currentHash;
    }

    private void packToZip(File sourceDir, File zipFile) throws IOException {
        if (!zipFile.getParentFile().exists()) {
            zipFile.getParentFile().mkdirs();
        }
        boolean safeIo = ConfigManager.isSafeIoMode();
        AtomicInteger fileCounter = new AtomicInteger(0);

        // Opening the stream truncates any existing final.zip, which is why the backup step runs
        // first.
        try (FileOutputStream fos = new FileOutputStream(zipFile);
             ZipOutputStream zos = new ZipOutputStream(fos)) {
            Path sourcePath = sourceDir.toPath();

            // Пишем файлы потоково через Files.walk
            try (Stream<Path> paths = Files.walk(sourcePath)) {
                // Directories get no entries of their own, so empty folders are absent from the
                // archive.
                paths.filter(path -> !Files.isDirectory(path))
                        .forEach(path -> {
                            // Backslashes from Windows paths become forward slashes, the separator
                            // zip entry names use.
                            String zipEntryName = sourcePath.relativize(path).toString().replace("\\", "/");
                            try {
                                ZipEntry zipEntry = new ZipEntry(zipEntryName);
                                zos.putNextEntry(zipEntry);

                                Files.copy(path, zos);
                                zos.closeEntry();

                                // The counter only advances in safe IO mode. With 120 files, the
                                // loop pauses 15 ms after the 50th file and again after the 100th.
                                if (safeIo && fileCounter.incrementAndGet() % 50 == 0) {
                                    try {
                                        Thread.sleep(15L);
                                    } catch (InterruptedException ignored) {
                                    }
                                }
                            } catch (IOException e) {
                                // A file that fails is logged and fails the build.
                                plugin.getLogger().severe("Ошибка при упаковке файла в архив: " + path.toString());
                                // forEach cannot throw checked exceptions, so the error is wrapped
                                // to escape the stream and reach buildPack.
                                throw new UncheckedIOException(e);
                            }
                        });
            }
        }
    }
}
