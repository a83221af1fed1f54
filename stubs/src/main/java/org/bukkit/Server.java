// Stand-in of the Bukkit API and of a server that loads plug-ins, for building and running PackMT
// here; it is no Minecraft server, and a real server replaces it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts in the working directory, loads plugins/*.jar and runs console lines on its main thread:
 * join NAME [PERMISSION...], world NAME WORLD, as NAME COMMAND..., click NAME SLOT, quit NAME, stop,
 * or a console command.
 */
public class Server {
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            getLogger().info(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    public Server() throws Exception {
        new File("plugins").mkdirs();
        new File("server.properties").createNewFile();
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
        Server server = new Server();
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
            URL[] urls = {jar.toURI().toURL()};
            server.enable(server.load(new URLClassLoader(urls, Server.class.getClassLoader())));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                server.run(line);
            }
        }
        server.stop();
    }

    public Logger getLogger() {
        return Bukkit.getLogger();
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Exact, case-sensitive lookup in this stub; Bukkit's getPlayer also matches a name prefix,
     * ignoring case.
     */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    /** Creates the plug-in that the loader's plugin.yml names, with the data folder plugins/NAME. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()
                .forEach(name -> own.put(name.toString(), new PluginCommand()));
        commands.putAll(own);
        plugin.init(this, new File("plugins", (String) description.get("name")), own);
        plugins.add(plugin);
        return plugin;
    }

    public void enable(JavaPlugin plugin) throws Exception {
        scheduler.runAndWait(plugin::onEnable);
    }

    /**
     * Only onDisable runs here; Bukkit's plugin manager, when disabling a plug-in, also cancels
     * its scheduled tasks and unregisters its listeners.
     */
    public void stop() throws Exception {
        for (JavaPlugin plugin : plugins) {
            scheduler.runAndWait(plugin::onDisable);
        }
        plugins.clear();
    }

    /** Runs one console line on the main thread and waits for it; scheduled tasks may still run. */
    public void run(String line) throws Exception {
        scheduler.runAndWait(() -> handle(line.trim().split("\\s+")));
    }

    private void handle(String[] words) {
        String[] rest = Arrays.copyOfRange(words, Math.min(2, words.length), words.length);
        Player player = players.get(words.length > 1 ? words[1] : "");
        switch (words[0]) {
            case "join" -> {
                player = new Player(words[1], new World("world"), Set.of(rest));
                players.put(words[1], player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "world" -> {
                player.setWorld(new World(rest[0]));
                pluginManager.callEvent(new PlayerChangedWorldEvent(player));
            }
            case "as" -> command(player, rest);
            case "click" -> {
                InventoryView view = player.getOpenInventory();
                int slot = Integer.parseInt(rest[0]);
                Inventory top = view.getTopInventory();
                pluginManager.callEvent(new InventoryClickEvent(view, slot, slot < top.getSize() ? top.getItem(slot) : null));
            }
            // No PlayerQuitEvent is fired in this stub, unlike Bukkit; the player is only dropped
            // from the lookup and marked offline.
            case "quit" -> players.remove(words[1]).setOnline(false);
            default -> command(console, words);
        }
    }

    private void command(CommandSender sender, String[] words) {
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else {
            command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
