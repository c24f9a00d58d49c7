// The Paper stand-in's console server (stubs/, not Paper): loads one plug-in jar the way Paper does and
// reads console lines: ping, join NAME, as NAME COMMAND..., tab COMMAND ARGS..., stop, or a command.
package paper;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.util.CachedServerIcon;
import org.yaml.snakeyaml.Yaml;

/** The stand-in server: a main thread ticking 20 times a second, players, commands and pings. */
public class PaperStandIn implements Server {

    private static final String VERSION = "1.21.4";
    private static final int PROTOCOL = 769;
    private static final int MAX_PLAYERS = 20;
    private static final int[] TPS_MINUTES = {1, 5, 15};

    private final File root;
    private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Server thread");
        thread.setDaemon(true);
        return thread;
    });
    private final BukkitScheduler scheduler = new StandInScheduler(mainThread);
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    /** Everyone who has joined; nobody leaves, so all of them are online. */
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    /** What the current console line printed. */
    private final List<String> out = Collections.synchronizedList(new ArrayList<>());
    private final double[] tps = {20, 20, 20};
    private long lastSecond = System.nanoTime();
    private int ticks;
    /** The console holds every permission. */
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            out.add(legacy(message));
        }
    };

    public PaperStandIn(File root) {
        this.root = root;
        Bukkit.setServer(this);
        mainThread.scheduleAtFixedRate(this::tick, 50, 50, TimeUnit.MILLISECONDS);
    }

    /** java -jar paper-stand-in.jar PLUGIN.jar, run in the server folder. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s] [%3$s] %5$s%6$s%n");
        if (args.length != 1) {
            System.err.println("Usage: java -jar paper-stand-in.jar PLUGIN.jar");
            System.exit(2);
        }
        PaperStandIn server = new PaperStandIn(new File("."));
        server.load(new File(args[0]).toURI().toURL());
        System.out.println("Done. Type ping, join NAME, as NAME COMMAND, tab COMMAND ARGS, a command, or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank()) {
                // Only leading blanks go: a trailing space asks tab for the next argument.
                server.run(line.stripLeading()).forEach(System.out::println);
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Reads plugin.yml from the jar (or classes folder), registers its commands and enables it. */
    public JavaPlugin load(URL jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar}, PaperStandIn.class.getClassLoader());
        Map<?, ?> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        if (yml.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(name -> commands.put(String.valueOf(name), new PluginCommand()));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(yml.get("main")))
                .getDeclaredConstructor().newInstance();
        String name = String.valueOf(yml.get("name"));
        plugin.init(this, new PluginDescriptionFile(name, String.valueOf(yml.get("version"))),
                new File(root, "plugins/" + name), loader);
        plugin.getLogger().info("Enabling " + name + " v" + plugin.getDescription().getVersion());
        onMain(Executors.callable(plugin::enable));
        return plugin;
    }

    /** Runs one console line and returns what it printed. */
    public List<String> run(String line) throws Exception {
        out.clear();
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "ping" -> ping();
            case "join" -> join(rest);
            case "as" -> {
                String[] as = rest.split(" ", 2);
                Player player = players.get(as[0]);
                if (player == null) {
                    out.add(as[0] + " is not online.");
                } else {
                    dispatch(player, as.length > 1 ? as[1] : "");
                }
            }
            case "tab" -> out.add(String.join(", ", complete(console, rest)));
            default -> dispatch(console, line);
        }
        return List.copyOf(out);
    }

    /** Runs a command line for the sender on the main thread, as Paper does. */
    public void dispatch(CommandSender sender, String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            out.add("Unknown command: " + words[0]);
            return;
        }
        // The boolean the executor returns is dropped here, whereas Paper sends the command's
        // usage text to the sender when it returns false and a usage is declared.
        onMain(() -> command.getExecutor().onCommand(sender, command, words[0],
                Arrays.copyOfRange(words, 1, words.length)));
    }

    /** The sender's completions for a line; a trailing space asks for the next argument. */
    public List<String> complete(CommandSender sender, String line) throws Exception {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // A null result gives no completions here, whereas Paper falls back to the names of online
        // players that match the last argument.
        List<String> completions = command == null ? null : onMain(() -> command.getTabCompleter()
                .onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)));
        return completions == null ? List.of() : completions;
    }

    /** A client's server-list ping: the event is fired off the main thread, as Paper does. */
    private void ping() throws Exception {
        // The MOTD is fixed here and is not read from the server's motd setting as in Paper.
        PaperServerListPingEvent event = new PaperServerListPingEvent(Component.text("A Minecraft Server"),
                players.size(), MAX_PLAYERS, VERSION, PROTOCOL);
        for (Player player : players.values()) {
            event.getListedPlayers().add(new PaperServerListPingEvent.ListedPlayerInfo(player.getName(),
                    UUID.nameUUIDFromBytes(("OfflinePlayer:" + player.getName()).getBytes(StandardCharsets.UTF_8))));
        }
        CompletableFuture.runAsync(() -> pluginManager.callEvent(event)).get();
        for (String line : legacy(event.motd()).split("\n", -1)) {
            out.add("motd: " + line);
        }
        if (event.shouldHidePlayers()) {
            out.add("players: hidden");
        } else {
            out.add("players: " + event.getNumPlayers() + "/" + event.getMaxPlayers());
            event.getListedPlayers().forEach(info -> out.add("hover: " + info.name().replace('§', '&')));
        }
        out.add("version: " + event.getVersion().replace('§', '&') + " (protocol " + event.getProtocolVersion() + ")");
        out.add("icon: " + (event.getServerIcon() == null ? "default" : event.getServerIcon().fileName()));
    }

    private void join(String name) throws Exception {
        StandInPlayer player = players.computeIfAbsent(name, key -> new StandInPlayer(key,
                message -> out.add("(to " + key + ") " + legacy(message))));
        onMain(Executors.callable(() -> pluginManager.callEvent(new PlayerJoinEvent(player))));
        player.playedBefore = true;
        out.add(name + " joined the game.");
    }

    /** One tick; once a second the 1, 5 and 15 minute averages take in the last second's rate. */
    private void tick() {
        if (++ticks % 20 == 0) {
            long now = System.nanoTime();
            double current = 20e9 / (now - lastSecond);
            lastSecond = now;
            for (int i = 0; i < tps.length; i++) {
                tps[i] += (current - tps[i]) / (60 * TPS_MINUTES[i]);
            }
        }
    }

    /** Runs the task on the main thread and waits; what it throws is logged, as Paper does. */
    private <T> T onMain(Callable<T> task) throws InterruptedException {
        try {
            return mainThread.submit(task).get();
        } catch (ExecutionException e) {
            // Here a failure only reaches the log, whereas for a failing command Paper also tells
            // the sender that an internal error occurred.
            Logger.getLogger("").log(Level.SEVERE, "Unhandled exception on the main thread", e.getCause());
            return null;
        }
    }

    public void stop() {
        mainThread.shutdownNow();
    }

    private static String legacy(Component component) {
        return LegacyComponentSerializer.legacyAmpersand().serialize(component);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return players.values().toArray(new OfflinePlayer[0]);
    }

    @Override
    public int getMaxPlayers() {
        // Fixed at 20 here, whereas Paper takes the limit from the max-players setting of the
        // server.
        return MAX_PLAYERS;
    }

    @Override
    public double[] getTPS() {
        return tps.clone();
    }

    /** Refuses a file that is not an image of 64x64 pixels, as Paper does. */
    @Override
    public CachedServerIcon loadServerIcon(File file) throws Exception {
        BufferedImage image = ImageIO.read(file);
        if (image == null || image.getWidth() != 64 || image.getHeight() != 64) {
            throw new IllegalArgumentException(image == null ? "not an image"
                    : "is " + image.getWidth() + "x" + image.getHeight());
        }
        return new CachedServerIcon(file.getName());
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public String getVersion() {
        return VERSION + " (stand-in)";
    }

    @Override
    public String getName() {
        return "Paper stand-in";
    }
}
