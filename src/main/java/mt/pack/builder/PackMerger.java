package mt.pack.builder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;

/**
 * Merges one source into the build folder. Existing JSON objects are deep-merged, and any other
 * file is replaced.
 */
public class PackMerger {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final JsonParser JSON_PARSER = new JsonParser();

    /**
     * Сливает источник (папку или .zip архив) в папку сборки
     *
     * @param sourceItem папка или .zip архив
     * @param destDir временная папка для сборки
     */
    public static void mergeInto(File sourceItem, File destDir) {
        File workDir = sourceItem;
        // Only a name ending in lowercase ".zip" is unpacked; anything else is treated as a
        // folder.
        boolean isZip = sourceItem.getName().endsWith(".zip");
        // Переменная для хранения пути к распакованной папке, чтобы удалить её после мерджа
        File extractTemp = null;

        try {
            if (isZip) {
                // Unpacks next to the source as "<name>_extracted"; the finally block deletes it
                // whether or not the merge succeeded.
                extractTemp = new File(sourceItem.getParentFile(), sourceItem.getName() + "_extracted");
                FileScanner.unzipArchive(sourceItem, extractTemp);
                workDir = extractTemp;
            }

            // Ищем корень
            File packRoot = FileScanner.findPackRoot(workDir);

            // With no root found, this source adds nothing to the build.
            if (packRoot != null) {
                // Проходим по всем файлам и сливаем
                mergeDirectories(packRoot, destDir);
            } else {
                Bukkit.getLogger().warning("[PackMT] Не найден корень ресурс-пака (assets или pack.mcmeta) в: " + sourceItem.getName());
            }
        } catch (Exception e) {
            // Errors are logged, not rethrown, so the build continues with the next source.
            Bukkit.getLogger().severe("[PackMT] Ошибка при слиянии: " + sourceItem.getName());
            e.printStackTrace();
        } finally {
            // Очищаем распакованную папку
            if (isZip && extractTemp != null && extractTemp.exists()) {
                try {
                    FileUtils.deleteDirectory(extractTemp);
                } catch (IOException ex) {
                    Bukkit.getLogger().warning("Не удалось удалить временную папку: " + extractTemp.getName());
                }
            }
        }
    }

    /**
     * Рекурсивно копирует файлы, соблюдая правила перезаписи JSON
     */
    private static void mergeDirectories(File sourceDir, File destDir) throws IOException {
        try (Stream<Path> paths = Files.walk(sourceDir.toPath())) {
            paths.forEach(sourcePath -> {
                try {
                    File sourceFile = sourcePath.toFile();

                    if (sourceFile.isDirectory()) {
                        return; // Папки пропускаем, они создаются вместе с файлами
                    }

                    // Вычисляем путь относительно корня ресурс-пака
                    String relativePath = sourceDir.toPath().relativize(sourcePath).toString();
                    File destFile = new File(destDir, relativePath);

                    // Создаем папки назначения, если их нет
                    if (!destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }

                    // Если файл существует и это JSON - мержим
                    if (destFile.exists() && destFile.getName().endsWith(".json")) {
                        mergeJson(sourceFile, destFile);
                    } else {
                        // В любом другом случае (файл не JSON, или пока еще на назначении нет)
                        // просто перезаписываем/копируем
                        Files.copy(sourcePath, destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException e) {
                    Bukkit.getLogger().severe("Ошибка при копировании файла: " + sourcePath.toString());
                }
            });
        }
    }

    /**
     * Глубоко объединяет два JSON файла
     */
    private static void mergeJson(File sourceFile, File destFile) {
        // Objects on both sides are deep-merged. Any other pairing, or a parse or read error, lets
        // the source file replace the destination whole.
        try (FileReader destReader = new FileReader(destFile, StandardCharsets.UTF_8);
             FileReader sourceReader = new FileReader(sourceFile, StandardCharsets.UTF_8)) {

            JsonElement destElement = JSON_PARSER.parse(destReader);
            JsonElement sourceElement = JSON_PARSER.parse(sourceReader);

            if (destElement.isJsonObject() && sourceElement.isJsonObject()) {
                JsonObject destObj = destElement.getAsJsonObject();
                JsonObject sourceObj = sourceElement.getAsJsonObject();

                // Рекурсивно вливаем sourceObj в destObj
                deepMerge(destObj, sourceObj);

                // Перезаписываем итоговый файл красиво отформатированным JSON
                try (FileWriter writer = new FileWriter(destFile, StandardCharsets.UTF_8)) {
                    // The merged file is rewritten pretty-printed, so its formatting no longer
                    // matches either input.
                    GSON.toJson(destObj, writer);
                }
            } else {
                Files.copy(sourceFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            Bukkit.getLogger().warning("Ошибка при слиянии JSON файла: " + destFile.getName() + " -> Перезаписываю целиком.");
            try {
                Files.copy(sourceFile.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                Bukkit.getLogger().severe("Ошибка при копировании файла: " + sourceFile.getPath());
            }
        }
    }

    /**
     * Рекурсивный механизм слияния
     */
    private static void deepMerge(JsonObject target, JsonObject source) {
        // Source wins on scalars and arrays; arrays are replaced, not joined. Example: target
        // {"a":{"x":1,"y":2},"b":[1]} with source {"a":{"y":3},"b":[2]} gives
        // {"a":{"x":1,"y":3},"b":[2]}.
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            String key = entry.getKey();
            JsonElement sourceValue = entry.getValue();

            if (!target.has(key)) {
                // Ключа нет - просто добавляем
                target.add(key, sourceValue);
            } else {
                JsonElement targetValue = target.get(key);
                // Nested objects are merged key by key, so keys the source lacks survive at every
                // depth.
                if (sourceValue.isJsonObject() && targetValue.isJsonObject()) {
                    // Оба объекты - продолжаем рекурсию
                    deepMerge(targetValue.getAsJsonObject(), sourceValue.getAsJsonObject());
                } else {
                    // Значения не оба объекты, ключ уже есть
                    // Перезаписываем значением из Source
                    target.add(key, sourceValue);
                }
            }
        }
    }
}
