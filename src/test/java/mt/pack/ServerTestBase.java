package mt.pack;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.HexFormat;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the stand-in server in the working directory (target/run) with plugins/PackMT cleared, and
 * keeps every log line, console messages included.
 */
abstract class ServerTestBase {
    final File data = new File("plugins/PackMT");
    final File finalZip = new File(data, "builds/final.zip");
    /**
     * Synchronized because tasks may log from other threads; count must still lock it while
     * streaming.
     */
    final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Only the raw message is kept, without the level.
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    Server server;
    int port;

    @BeforeEach
    void startServer() throws Exception {
        FileUtils.deleteDirectory(data);
        new File("server.properties").delete();
        // Port 0 lets the system pick a free port; the socket closes at once so the plug-in can
        // bind the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // On the root logger, so the Server logger and any plug-in logger that passes records up
        // are caught.
        Logger.getLogger("").addHandler(handler);
        server = new Server();
    }

    @AfterEach
    void stopServer() throws Exception {
        server.stop();
        Logger.getLogger("").removeHandler(handler);
    }

    /** Enables PackMT with a free port, no build on start, and these lines added to config.yml. */
    void enable(String config) throws Exception {
        data.mkdirs();
        Files.writeString(new File(data, "config.yml").toPath(),
                "settings:\n  http-port: " + port + "\n  auto-build-on-start: false\n" + config);
        server.enable(server.load(getClass().getClassLoader()));
    }

    /** Runs console lines of the stand-in server, then waits for the tasks they scheduled. */
    void run(String... lines) throws Exception {
        for (String line : lines) {
            server.run(line);
        }
        server.getScheduler().waitIdle();
    }

    long count(String text) {
        synchronized (log) {
            return log.stream().filter(line -> line.contains(text)).count();
        }
    }

    boolean logged(String text) {
        return count(text) > 0;
    }

    List<String> received(String player) {
        // The player must have joined, else getPlayer gives null and this throws.
        return server.getPlayer(player).received;
    }

    static String sha1(File file) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath())));
    }
}
