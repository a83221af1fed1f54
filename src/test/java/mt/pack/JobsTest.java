package mt.pack;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The jobs of PackMT, each through the plug-in as the stand-in server enables it. */
class JobsTest extends ServerTestBase {

    /**
     * Each call opens a fresh connection; nothing is sent until getResponseCode, which is also
     * where a refused connection throws.
     */
    private HttpURLConnection request(String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/download").openConnection();
        connection.setRequestMethod(method);
        return connection;
    }

    @Test
    void startWritesDefaultsAndBuildsInBackground() throws Exception {
        // Loads and enables the plug-in without enable(), so no config.yml exists beforehand and
        // the bundled defaults must be written, compared byte for byte below.
        server.enable(server.load(getClass().getClassLoader()));
        run("rp");

        assertArrayEquals(getClass().getResourceAsStream("/config.yml").readAllBytes(),
                Files.readAllBytes(new File(data, "config.yml").toPath()));
        // temp/ is created too, and removed by the finished build.
        for (String folder : new String[] {"sources", "builds", "backups"}) {
            assertTrue(new File(data, folder).isDirectory(), folder);
        }
        assertTrue(logged("Фоновая сборка ресурс-пака при запуске успешно завершена!"));
        assertTrue(finalZip.exists());
        assertTrue(logged("=== Управление PackMT ==="));
    }

    @Test
    void downloadServesFinalZipUntilStop() throws Exception {
        enable("");
        HttpURLConnection missing = request("GET");
        assertEquals(404, missing.getResponseCode());
        assertTrue(new String(missing.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).contains("еще не собран"));
        assertEquals(405, request("POST").getResponseCode());

        run("rp reload");
        HttpURLConnection download = request("GET");
        assertEquals(200, download.getResponseCode());
        assertEquals("application/zip", download.getContentType());
        assertArrayEquals(Files.readAllBytes(finalZip.toPath()), download.getInputStream().readAllBytes());

        server.stop();
        // After stop the HTTP server no longer accepts connections, so the request throws.
        assertThrows(IOException.class, () -> request("GET").getResponseCode());
    }

    @Test
    void rpNeedsAdminAndKnowsItsSubcommands() throws Exception {
        enable("");
        // Bob has no permissions, and his leading slash is stripped by the command lookup; Ann
        // holds packmt.admin.
        run("join Bob", "as Bob /rp", "join Ann packmt.admin", "as Ann rp", "as Ann rp nope");

        assertEquals(List.of("message: §cУ вас недостаточно прав для этой команды!"), received("Bob"));
        assertEquals("message: §6=== Управление PackMT ===", received("Ann").get(0));
        // The help for plain rp fills indexes 0 to 4, so index 5 is the reply to rp nope.
        assertEquals("message: §cНеизвестная подкоманда. Используйте §f/rp", received("Ann").get(5));
    }

    @Test
    void updateOffersTheBuiltPackToPlayersOnly() throws Exception {
        enable("");
        // Ann asks before any build, while the console's rp update is refused because the console
        // is not a player.
        run("join Ann packmt.admin", "as Ann rp update", "rp update");
        assertTrue(received("Ann").contains("message: §cРесурс-пак еще не собран! Сначала пропишите /rp reload"));
        assertTrue(logged("Эту команду может выполнить только игрок в игре!"));

        run("rp reload");
        run("as Ann rp update");
        assertTrue(received("Ann").contains("pack: http://127.0.0.1:" + port + "/download " + sha1(finalZip) + " §aРесурс-пак сервера"));
    }

    @Test
    void menuClicksFlipSettingsAndClose() throws Exception {
        enable("");
        run("rp menu", "join Ann packmt.admin", "as Ann rp menu");
        assertTrue(logged("Меню доступно только в игре!"));
        List<String> ann = received("Ann");
        assertEquals("inventory: §8PackMT: Настройки", ann.get(0));
        // LIME_DYE marks an enabled setting and GRAY_DYE a disabled one; enable() turned the build
        // on start off.
        assertTrue(ann.get(1).startsWith("slot 10: LIME_DYE §6Авто-бэкап"));
        assertTrue(ann.get(2).startsWith("slot 12: GRAY_DYE §6Сборка при старте"));
        assertTrue(ann.get(3).startsWith("slot 14: LIME_DYE §6Обновлять server.properties"));
        assertTrue(ann.get(4).startsWith("slot 16: GRAY_DYE §6Safe I/O Режим"));
        assertTrue(ann.get(5).startsWith("slot 26: BARRIER §cЗакрыть меню"));

        ann.clear();
        // Slot 5 holds no item and slot 40 lies past all items, so neither click may send
        // anything.
        run("click Ann 5", "click Ann 40");
        assertEquals(List.of(), ann);

        run("click Ann 10", "click Ann 12", "click Ann 14", "click Ann 16");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(data, "config.yml"));
        // Each default is the value before the clicks, so a key that was never saved would fail
        // the check.
        assertEquals(List.of(false, true, false, true), List.of(config.getBoolean("settings.auto-backup", true),
                config.getBoolean("settings.auto-build-on-start", false), config.getBoolean("settings.auto-update-properties", true),
                config.getBoolean("settings.safe-io-mode", false)));
        // Each click replies with the sound and then reopens the menu: index 1 is the title and
        // index 2 the redrawn slot 10, and the last redraw ends with slots 16 and 26.
        assertEquals("sound: UI_BUTTON_CLICK", ann.get(0));
        assertTrue(ann.get(2).startsWith("slot 10: GRAY_DYE"));
        assertTrue(ann.get(ann.size() - 2).startsWith("slot 16: LIME_DYE"));

        run("click Ann 26");
        assertEquals("inventory closed", ann.get(ann.size() - 1));
    }

    @Test
    void ipAndLinkShowPortUrlAndHash() throws Exception {
        enable("");
        run("join Ann packmt.admin", "as Ann rp ip");
        assertEquals(List.of("message: §6=== Информация о сервере PackMT ===", "message: §eHTTP Порт: §f" + port,
                "message: §eСсылка раздачи: §ahttp://127.0.0.1:" + port + "/download",
                "message: §cВнимание: Ресурс-пак еще не собран!"), received("Ann"));

        run("rp reload");
        run("as Ann rp link");
        // ip gave four lines, indexes 0 to 3, so index 7 is the fourth line of link's reply,
        // showing the first 10 hash characters.
        assertEquals("message: §7Текущий хэш: " + sha1(finalZip).substring(0, 10) + "...", received("Ann").get(7));
    }

    @Test
    void joinOffersThePackASecondLater() throws Exception {
        enable("");
        run("join Ann");
        assertEquals(List.of(), received("Ann"));

        run("rp reload");
        // server.run, unlike run, does not wait for scheduled tasks, so the delayed offer is still
        // pending when Bob's list is checked.
        server.run("join Bob");
        server.run("join Dan");
        // Dan is kept before he quits, since quit drops him from the server's lookup; the offer
        // task that runs later sends him nothing.
        Player dan = server.getPlayer("Dan");
        server.run("quit Dan");
        assertEquals(List.of(), received("Bob"));
        server.getScheduler().waitIdle();
        assertTrue(received("Bob").get(0).startsWith("pack: http://127.0.0.1:" + port + "/download " + sha1(finalZip)));
        assertEquals(List.of(), dan.received);
    }

    @Test
    void worldChangePicksThePackType() throws Exception {
        enable("");
        run("rp reload");
        run("join Ann packmt.vip", "join Bob");
        run("world Ann minigames", "world Ann vip_world", "world Bob vip_world", "world Bob nether");

        assertTrue(logged("Игрок Ann перешел в мир: minigames"));
        assertTrue(logged("Отправляем [minigames] ресурс-пак игроку Ann"));
        assertTrue(logged("Отправляем [vip] ресурс-пак игроку Ann"));
        // Ann holds packmt.vip, so minigames gets the minigames pack and vip_world the vip pack,
        // leaving her one global offer from joining; Bob lacks it, so join, vip_world and nether
        // each give global.
        assertEquals(1, count("Отправляем [global] ресурс-пак игроку Ann"));
        assertEquals(3, count("Отправляем [global] ресурс-пак игроку Bob"));
        assertEquals(3, received("Bob").stream().filter(line -> line.startsWith("pack: ")).count());
    }
}
