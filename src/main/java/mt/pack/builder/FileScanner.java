package mt.pack.builder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileScanner {

    /**
     * Распаковывает .zip архив в папку destDir
     */
    public static void unzipArchive(File zip, File destDir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : zipFile.stream().toList()) {
                File destFile = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    destFile.mkdirs();
                    continue;
                }
                destFile.getParentFile().mkdirs();
                Files.copy(zipFile.getInputStream(entry), destFile.toPath());
            }
        }
    }

    /**
     * Ищет корень ресурс-пака: dir или ближайшую папку внутри него, где лежит assets или
     * pack.mcmeta. Returns null when there is none.
     */
    public static File findPackRoot(File dir) {
        // Breadth-first, so the shallowest folder with a marker wins.
        Deque<File> queue = new ArrayDeque<>();
        queue.add(dir);
        while (!queue.isEmpty()) {
            File current = queue.poll();
            if (new File(current, "assets").exists() || new File(current, "pack.mcmeta").exists()) {
                return current;
            }
            File[] children = current.listFiles(File::isDirectory);
            if (children != null) {
                queue.addAll(Arrays.asList(children));
            }
        }
        return null;
    }
}
