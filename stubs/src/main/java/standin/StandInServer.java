// Stand-in for a Minecraft server, the plug-in's host: no world and no network. It loads each jar in
// plugins/ by its plugin.yml, enables it, and lets a person act as players from the console.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
    private final File folder;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    /** Every player who joined or was made an operator, by lower-case name, kept after quitting. */
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Map<String, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Registration> handlers = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public void sendMessage(String message) {
            out.println(message);
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };

    private record Registration(Listener listener, Method method, Plugin plugin) {
    }

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            public void flush() {
            }

            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.console(line);
        }
        server.stop();
    }

    /** Loads and enables each jar in plugins/ by its plugin.yml: name, version, main, commands. */
    public void start() throws IOException {
        // Each jar is enabled right after it loads, in listing order, with no onLoad step; Bukkit
        // loads every plugin first and orders them by depend and softdepend.
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            Map<String, Object> description;
            try (JarFile file = new JarFile(jar)) {
                description = new Yaml().load(file.getInputStream(file.getEntry("plugin.yml")));
            }
            String name = (String) description.get("name");
            try {
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
                JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
                plugin.init(this, name, new File(folder, "plugins/" + name));
                Map<?, ?> declared = (Map<?, ?>) description.get("commands");
                // Only command names are registered; Bukkit also registers the aliases declared in
                // plugin.yml.
                for (Object command : declared == null ? Set.of() : declared.keySet()) {
                    commands.put(command.toString().toLowerCase(), new PluginCommand(command.toString(), plugin));
                }
                logger.info("[" + name + "] Enabling " + name + " v" + description.get("version"));
                plugins.add(plugin);
                plugin.onEnable();
            } catch (ReflectiveOperationException | RuntimeException e) {
                logger.log(Level.SEVERE, "Error occurred while enabling " + name, e);
            }
        }
    }

    public void stop() {
        // Plugins are disabled in enabling order and their listeners stay registered; Bukkit
        // disables in reverse order and unregisters a disabled plugin's listeners.
        for (JavaPlugin plugin : plugins) {
            logger.info("[" + plugin.getName() + "] Disabling " + plugin.getName());
            plugin.onDisable();
        }
    }

    /** Runs one console line; see the README for the lines it takes. */
    public void console(String line) {
        String[] words = line.split(" ", 3);
        String rest = words.length > 2 ? words[2] : "";
        StandInPlayer actor = words.length > 1 ? online.get(words[0].toLowerCase()) : null;
        try {
            if (line.startsWith("/")) {
                dispatch(console, line.substring(1));
            } else if (words.length == 2 && (words[0].equals("join") || words[0].equals("op"))) {
                StandInPlayer player = players.computeIfAbsent(words[1].toLowerCase(), key -> new StandInPlayer(words[1]));
                if (words[0].equals("op")) {
                    player.op = true;
                    out.println("Made " + player.name + " a server operator");
                } else if (online.putIfAbsent(words[1].toLowerCase(), player) == null) {
                    out.println(player.name + " joined the game");
                    callEvent(new PlayerJoinEvent(player));
                }
            } else if (words.length == 2 && words[0].equals("quit") && online.containsKey(words[1].toLowerCase())) {
                StandInPlayer player = online.get(words[1].toLowerCase());
                callEvent(new PlayerQuitEvent(player));
                online.remove(words[1].toLowerCase());
                player.attachments.clear();
                player.view = null;
                out.println(player.name + " left the game");
            } else if (actor == null) {
                out.println("Not a console line, or not an online player: " + line);
            } else if (words[1].startsWith("/")) {
                actor.performCommand(line.substring(words[0].length() + 2));
            } else if (words[1].equals("say")) {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(actor, rest);
                // Fired on the console thread; Bukkit fires this event off the main thread for
                // player chat.
                callEvent(event);
                if (!event.isCancelled()) {
                    out.println(String.format(event.getFormat(), actor.name, event.getMessage()));
                }
            } else if (words[1].equals("click")) {
                if (actor.view == null) {
                    out.println(actor.name + " has no menu open");
                } else {
                    InventoryClickEvent event = new InventoryClickEvent(actor.view, Integer.parseInt(rest));
                    ItemStack item = event.getCurrentItem();
                    callEvent(event);
                    // A click that no handler cancels picks the item up, as on a real server.
                    if (!event.isCancelled() && item != null) {
                        out.println("[" + actor.name + " takes " + item.getItemMeta().getDisplayName() + "]");
                    }
                }
            } else if (words[1].equals("tab")) {
                String[] typed = (rest.startsWith("/") ? rest.substring(1) : rest).split(" ", -1);
                PluginCommand command = commands.get(typed[0].toLowerCase());
                List<String> completions = command == null ? null : command.tabComplete(actor, typed[0], Arrays.copyOfRange(typed, 1, typed.length));
                out.println("Completions: " + (completions == null ? "none" : String.join(" ", completions)));
            } else {
                out.println("Not a console line: " + line);
            }
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Could not run '" + line + "'", e);
        }
    }

    /** Runs a command line with the label as typed; an exception in the executor is logged. */
    private boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin " + command.getPlugin().getName(), e);
            return false;
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are found; Bukkit also registers
        // non-public @EventHandler methods declared in the listener's own class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Registration(listener, method, plugin));
            }
        }
    }

    /** Calls each handler whose parameter takes the event; an exception in one is logged. */
    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order with no priorities and match by isInstance, so one
        // taking PlayerEvent gets every player event; Bukkit orders by priority and refuses such
        // supertype handlers.
        for (Registration handler : handlers) {
            if (handler.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (InvocationTargetException e) {
                    logger.log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted and the owner is dropped; Bukkit requires a multiple of 9 and keeps
        // the holder.
        return new Menu(size, title);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot copy; Bukkit returns a live, unmodifiable view of the online players.
        return new ArrayList<>(online.values());
    }

    @Override
    public Player getPlayer(String name) {
        // Exact case-insensitive match only; Bukkit's getPlayer also falls back to a name-prefix
        // match.
        return online.get(name.toLowerCase());
    }

    @Override
    public Set<OfflinePlayer> getOperators() {
        Set<OfflinePlayer> operators = new HashSet<>();
        for (StandInPlayer player : players.values()) {
            if (player.op) {
                operators.add(player);
            }
        }
        return operators;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** A chest menu: its title and slots. */
    private static final class Menu implements Inventory {
        private final String title;
        private final ItemStack[] items;

        Menu(int size, String title) {
            this.title = title;
            this.items = new ItemStack[size];
        }

        public int getSize() {
            return items.length;
        }

        public ItemStack getItem(int index) {
            return items[index];
        }

        public void setItem(int index, ItemStack item) {
            items[index] = item;
        }
    }

    /** A player, with the same UUID for the same name across restarts; what it gets is printed. */
    private final class StandInPlayer implements Player {
        private final String name;
        private final UUID uuid;
        private final List<PermissionAttachment> attachments = new ArrayList<>();
        private boolean op;
        private InventoryView view;

        StandInPlayer(String name) {
            this.name = name;
            // Offline-mode servers hash "OfflinePlayer:" plus the name instead, so these UUIDs
            // differ from theirs.
            this.uuid = UUID.nameUUIDFromBytes(("Player:" + name).getBytes(StandardCharsets.UTF_8));
        }

        public String getName() {
            return name;
        }

        public UUID getUniqueId() {
            return uuid;
        }

        public void sendMessage(String message) {
            out.println("[to " + name + "] " + message);
        }

        /** What the player's attachments set, else true for an operator only. */
        public boolean hasPermission(String permission) {
            // The first attachment that sets the name decides; in Bukkit a later attachment
            // overrides an earlier one, and plugin.yml permission defaults are also read.
            for (PermissionAttachment attachment : attachments) {
                if (attachment.getPermissions().containsKey(permission)) {
                    return attachment.getPermissions().get(permission);
                }
            }
            return op;
        }

        public PermissionAttachment addAttachment(Plugin plugin) {
            PermissionAttachment attachment = new PermissionAttachment(plugin);
            attachments.add(attachment);
            return attachment;
        }

        public boolean performCommand(String command) {
            return dispatch(this, command);
        }

        public InventoryView openInventory(Inventory inventory) {
            // Only inventories made by createInventory can be opened here, and no open or close
            // event is fired, unlike Bukkit.
            view = new InventoryView(this, inventory, ((Menu) inventory).title);
            out.println("[" + name + " opens menu] " + view.getTitle());
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                ItemStack item = inventory.getItem(slot);
                if (item != null) {
                    List<String> lore = item.getItemMeta().getLore();
                    out.println("  " + slot + ": " + item.getItemMeta().getDisplayName() + (lore == null ? "" : " | " + String.join(" | ", lore)));
                }
            }
            return view;
        }

        public void closeInventory() {
            if (view != null) {
                out.println("[" + name + " closes menu] " + view.getTitle());
            }
            view = null;
        }
    }
}
