// Stand-in for the server (Paper is not rebuilt here): one in-memory world, a scheduler ticked 20
// times a second, events, and a console that reads the lines listed in the README.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandinServer implements Server, BukkitScheduler, PluginManager {
    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
    }

    public final File pluginsFolder;
    public final StandinWorld world = new StandinWorld("world");
    public final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    /** Everything printed to the console, for tests to read. */
    public final StringBuilder output = new StringBuilder();
    public String pluginName;
    public JavaPlugin plugin;
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    /** The scheduled tasks, for tests to read. */
    public final List<Task> tasks = new ArrayList<>();
    private long tick;
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { print(message); }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };

    private StandinServer(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    /** Loads plugin.yml from the class path, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public static StandinServer start(File pluginsFolder) throws Exception {
        StandinServer server = new StandinServer(pluginsFolder);
        Bukkit.setServer(server);
        Map<String, Object> description;
        try (InputStream in = StandinServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        server.pluginName = (String) description.get("name");
        // Only the command names are read from plugin.yml; unlike Bukkit, their aliases,
        // permissions and usage text are ignored.
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) server.commands.put(name, new Command(name) {});
        server.plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        // onLoad is never called here, while Bukkit calls it before enabling a plug-in.
        server.setEnabled(true);
        return server;
    }

    public void stop() {
        setEnabled(false);
        tasks.clear();
    }

    private void setEnabled(boolean enabled) {
        try {
            Method method = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(plugin, enabled);
        } catch (InvocationTargetException error) {
            throw new IllegalStateException("Could not " + (enabled ? "enable " : "disable ") + pluginName, error.getCause());
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException(error);
        }
    }

    public void print(String text) {
        System.out.println(text);
        output.append(text).append('\n');
    }

    @Override public List<World> getWorlds() { return List.of(world); }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public PluginManager getPluginManager() { return this; }

    @Override
    public int broadcastMessage(String message) {
        // The message is only printed to the console and never sent to any player. The count is
        // simply the number of joined players.
        print("[Broadcast] " + message);
        return players.size();
    }

    @Override
    public Plugin getPlugin(String name) {
        return name.equals(pluginName) ? plugin : null;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        listeners.add(listener);
    }

    public void callEvent(Event event) {
        // Handlers run in listener registration order, ignoring EventPriority and ignoreCancelled.
        // A handler's exception is thrown on as IllegalStateException and stops the remaining
        // handlers, whereas Bukkit logs it and carries on.
        for (Listener listener : listeners)
            for (Method method : listener.getClass().getMethods())
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException error) {
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), error);
                    }
                }
    }

    public static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long next;
        private boolean cancelled;

        private Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override public void cancel() { cancelled = true; }
    }

    private Task schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, tick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /**
     * The plugin argument is ignored in all three methods, so a null or disabled plug-in can still
     * schedule tasks. Bukkit refuses such tasks.
     */
    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 1, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(task, delay, Math.max(1, period)); }

    /** One server tick: runs every task that is due; tasks scheduled meanwhile wait for the next. */
    public void tick() {
        tick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.next > tick) continue;
            if (task.period > 0) task.next += task.period;
            else task.cancelled = true;
            try {
                task.runnable.run();
            } catch (RuntimeException error) {
                error.printStackTrace();
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    /** Runs one console line. */
    public void console(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> {
                    players.put(words[1], new StandinPlayer(this, words[1], world.getSpawnLocation()));
                    print(words[1] + " joined the game");
                }
                case "deop" -> player(words[1]).op = false;
                case "as" -> dispatch(player(words[1]), line.trim().split("\\s+", 3)[2], false);
                case "tab" -> dispatch(player(words[1]), line.replaceFirst("^\\s*tab\\s+\\S+\\s+", ""), true);
                case "move" -> {
                    StandinPlayer player = player(words[1]);
                    Location from = player.getLocation();
                    player.location = at(words, 2);
                    callEvent(new PlayerMoveEvent(player, from, player.getLocation()));
                }
                case "click" -> callEvent(new PlayerInteractEvent(player(words[1]), Action.RIGHT_CLICK_BLOCK, null, at(words, 2).getBlock(), BlockFace.UP));
                case "block" -> print(at(words, 1).getBlock().getType().name());
                case "entities" -> world.entities.forEach(entity -> print(entity.toString()));
                case "kill" -> new ArrayList<>(world.entities).forEach(Entity::remove);
                case "effects" -> {
                    world.effects.forEach((effect, count) -> print(effect + " (" + count + "x)"));
                    world.effects.clear();
                }
                case "wait" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) tick();
                }
                default -> dispatch(console, line.trim(), false);
            }
        } catch (RuntimeException error) {
            print("Error: " + error);
        }
    }

    private StandinPlayer player(String name) {
        StandinPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException("No player " + name + "; type join " + name);
        return player;
    }

    private Location at(String[] words, int first) {
        return new Location(world, Double.parseDouble(words[first]), Double.parseDouble(words[first + 1]), Double.parseDouble(words[first + 2]));
    }

    private void dispatch(CommandSender sender, String commandLine, boolean tab) {
        String[] parts = commandLine.split(" ", -1);
        Command command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (command == null) sender.sendMessage("Unknown command: " + parts[0]);
        else if (tab) print(String.valueOf(plugin.onTabComplete(sender, command, parts[0], args)));
        else plugin.onCommand(sender, command, parts[0], args);
    }

    /** The console: the plug-in from plugins/, ticks every 50 ms, one line at a time from standard input. */
    public static void main(String[] args) throws Exception {
        StandinServer server = start(new File("plugins"));
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String command = line;
            thread.submit(() -> server.console(command)).get();
        }
        thread.submit(server::stop).get();
        thread.shutdownNow();
    }
}
