package mt.pack.util;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import mt.pack.PackMT;

/**
 * Serves builds/final.zip over plain HTTP at /download on the configured port.
 */
public class LocalHttpServer {

    private final PackMT plugin;
    private HttpServer server;

    public LocalHttpServer(PackMT plugin) {
        this.plugin = plugin;
    }

    /**
     * Запускает встроенный HTTP-сервер для раздачи .zip файла клиентам
     */
    public void start() {
        // Получаем порт из ConfigManager (например, 8080)
        int port = ConfigManager.getHttpPort();

        try {
            // Создаем сервер, слушающий порт на всех сетевых интерфейсах (0.0.0.0)
            server = HttpServer.create(new InetSocketAddress(port), 0);

            // Создаем маршрут (контекст): любой запрос на /download направляем в наш Handler
            server.createContext("/download", new ResourcePackHandler());

            // Исполнитель по умолчанию: запросы обрабатываются в потоке самого HTTP-сервера
            server.setExecutor(null);
            server.start();

            plugin.getLogger().info("[PackMT] Встроенный HTTP-сервер успешно запущен на порту " + port);
            // The placeholder is printed as is. It is not the configured host-url.
            plugin.getLogger().info("[PackMT] Ссылка для клиентов: http://<IP_СЕРВЕРА>:" + port + "/download");

        } catch (IOException e) {
            plugin.getLogger().severe("[PackMT] Не удалось запустить встроенный HTTP-сервер на порту " + port + "!");
            plugin.getLogger().severe("[PackMT] Проверь, не занят ли этот порт другим приложением.");
            e.printStackTrace();
        }
    }

    /**
     * Остановка сервера при выключении плагина (onDisable)
     */
    public void stop() {
        if (server != null) {
            // Ждем до 1 секунды, чтобы закрыть текущие загрузки плавно, затем отключаем порт
            server.stop(1);
            plugin.getLogger().info("[PackMT] Встроенный HTTP-сервер остановлен.");
        }
    }

    /**
     * Внутренний обработчик запросов (Zero-Dependency)
     */
    private class ResourcePackHandler implements HttpHandler {
        /**
         * Contexts match by path prefix, so paths below /download also reach this handler.
         */
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            // Реагируем только на GET-запросы
            if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                // A length of -1 means the response has no body.
                exchange.sendResponseHeaders(405, -1); // 405 Method Not Allowed
                exchange.close();
                return;
            }

            // Ищем наш собранный файл final.zip в папке плагина
            File packFile = new File(plugin.getDataFolder(), "builds/final.zip");

            if (!packFile.exists()) {
                String response = "Ресурс-пак еще не собран. Пожалуйста, подождите или обратитесь к администратору.";
                byte[] bytes = response.getBytes("UTF-8");
                
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                // The length is the UTF-8 byte count, which is larger than the character count for
                // Cyrillic text.
                exchange.sendResponseHeaders(404, bytes.length); // 404 Not Found
                
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(bytes);
                }
                exchange.close();
                return;
            }

            // Заголовки для корректной загрузки ZIP-архива браузером
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"final.zip\"");
            
            // Отправляем код 200 (OK) и точную длину файла в байтах
            exchange.sendResponseHeaders(200, packFile.length());

            // Потоковая передача файла напрямую в сеть (меньше нагрузки на RAM)
            try (FileInputStream fis = new FileInputStream(packFile)) {
                try (OutputStream os = exchange.getResponseBody()) {
                    // Copies in 8 KB chunks, so memory use does not depend on archive size.
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = fis.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                }
            } finally {
                // Closes the exchange even when reading or writing fails midway.
                exchange.close();
            }
        }
    }
}
