package mt.pack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The build job, /rp reload, and the rules it rests on. */
class BuildTest extends ServerTestBase {

    private void source(String path, String text) throws Exception {
        File file = new File(data, "sources/" + path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private String entry(File zip, String name) throws Exception {
        try (FileSystem fs = FileSystems.newFileSystem(zip.toPath())) {
            return Files.readString(fs.getPath(name));
        }
    }

    @Test
    void reloadMergesActivePacksInOrder() throws Exception {
        source("base/pack.mcmeta", "{}");
        source("base/assets/m/models/a.json", "{\"a\":1,\"b\":{\"x\":1}}");
        source("base/assets/m/t.png", "base");
        source("base/assets/m/lang/ru.json", "{\"k1\":\"привет\"}");
        new File(data, "sources").mkdirs();
        // The create option writes a new archive whose pack root is top/, one level down, so the
        // build must search inside the archive for it.
        try (FileSystem zip = FileSystems.newFileSystem(new File(data, "sources/extra.zip").toPath(), Map.of("create", "true"))) {
            Path models = Files.createDirectories(zip.getPath("top/assets/m/models"));
            Files.writeString(models.resolve("a.json"), "{\"a\":2,\"b\":{\"y\":2}}");
            // resolveSibling puts t.png at top/assets/m/t.png, the same pack path as base's, so
            // the later pack has to win.
            Files.writeString(models.resolveSibling("t.png"), "extra");
            Files.writeString(Files.createDirectories(zip.getPath("top/assets/m/lang")).resolve("ru.json"), "{\"k2\":\"мир\"}");
        }
        // missing exists nowhere under sources/, so it is expected to be skipped with a log line
        // rather than failing the build.
        enable("active-packs: [base, extra.zip, missing]\n");

        run("rp reload");
        assertTrue(logged("Ресурс-пак успешно пересобран!"));
        assertTrue(logged("пропускаем: missing"));
        // Merge trace: base gives a=1, b={x:1} and extra gives a=2, b={y:2}, so the result takes
        // a=2 from the later pack and merges the objects key by key into b={x:1,y:2}; the lang
        // files merge the same way.
        assertEquals(JsonParser.parseString("{\"a\":2,\"b\":{\"x\":1,\"y\":2}}"),
                JsonParser.parseString(entry(finalZip, "assets/m/models/a.json")));
        assertEquals(JsonParser.parseString("{\"k1\":\"привет\",\"k2\":\"мир\"}"),
                JsonParser.parseString(entry(finalZip, "assets/m/lang/ru.json")));
        assertEquals("extra", entry(finalZip, "assets/m/t.png"));
        String hash = sha1(finalZip);
        assertEquals(List.of("resource-pack=http://127.0.0.1:" + port + "/download", "resource-pack-sha1=" + hash),
                Files.readAllLines(Path.of("server.properties")));

        // The first reload had no earlier final.zip to copy, so after this second one backups/
        // holds a single file, the first build, matched by hash.
        run("rp reload");
        File[] backups = new File(data, "backups").listFiles();
        assertEquals(1, backups.length);
        assertEquals(hash, sha1(backups[0]));

        run("rp reload", "rp reload");
        assertEquals(4, count("Ресурс-пак успешно пересобран!"));
        assertEquals("resource-pack-sha1=" + sha1(finalZip), Files.readAllLines(Path.of("server.properties")).get(1));
        assertEquals("extra", entry(finalZip, "assets/m/t.png"));
    }

    @Test
    void filesThatCannotBeDeepMergedAreReplacedAndSourcesWithoutRootSkipped() throws Exception {
        // "{" is not valid JSON and [1] is an array, so neither can merge with two's objects, and
        // two's files replace them whole.
        source("one/assets/broken.json", "{");
        source("one/assets/list.json", "[1]");
        source("two/assets/broken.json", "{\"k\":1}");
        source("two/assets/list.json", "{\"k\":2}");
        // loose has neither assets nor pack.mcmeta at any depth, so no pack root is found, yet the
        // build still succeeds.
        source("loose/readme.txt", "no pack here");
        enable("active-packs: [one, two, loose]\n");

        run("rp reload");
        assertEquals("{\"k\":1}", entry(finalZip, "assets/broken.json"));
        assertEquals("{\"k\":2}", entry(finalZip, "assets/list.json"));
        assertTrue(logged("Не найден корень ресурс-пака (assets или pack.mcmeta) в: loose"));
        assertTrue(logged("Ресурс-пак успешно пересобран!"));
    }

    @Test
    void backupAndPropertiesFollowTheirSettings() throws Exception {
        // The two leading spaces nest these keys under the settings block that enable writes
        // first.
        enable("  auto-backup: false\n  auto-update-properties: false\n");

        run("rp reload");
        run("rp reload");
        assertArrayEquals(new File[0], new File(data, "backups").listFiles());
        assertEquals(List.of(), Files.readAllLines(Path.of("server.properties")));
    }

    @Test
    void failedBuildIsReported() throws Exception {
        enable("");
        File builds = new File(data, "builds");
        // With no build on start, builds/ is still empty, so delete removes it; a plain file in
        // its place leaves the build nowhere to write.
        builds.delete();
        Files.writeString(builds.toPath(), "not a folder");

        run("rp reload");
        assertTrue(logged("Ошибка при пересборке! Проверьте консоль."));
    }
}
