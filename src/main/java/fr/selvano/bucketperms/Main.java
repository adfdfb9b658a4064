/*
 * Starts the plugin: on enable it asks a remote update endpoint for the latest version string,
 * writes default config keys, publishes the static instance, and registers the listeners and the
 * command executors. The public collections are shared state that other classes reach through
 * getInstance(), tracking per-player permission attachments and which players are in a pending
 * chat prompt. getInstance() returns null until setup() has run.
 */
package fr.selvano.bucketperms;

import fr.selvano.bucketperms.commands.Commands;
import fr.selvano.bucketperms.listeners.BucketInteract;
import fr.selvano.bucketperms.listeners.PlayerEvent;
import fr.selvano.bucketperms.utils.TabCompleter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    /**
     * Assigned in setup(), so it is still null while versionChecker() and loadConfiguration() run.
     */
    private static Main instance;
    public String pluginVersion = "0.4a";
    /**
     * A plain HashMap, unlike the concurrent collections below; it is keyed by player UUID and
     * emptied on disable.
     */
    public HashMap<UUID, PermissionAttachment> playerPermissions = new HashMap<>();
    // Players in the middle of a chat prompt; chat events come on many threads, hence concurrent.
    public Set<UUID> newGroup = ConcurrentHashMap.newKeySet();
    public Set<UUID> newPrefix = ConcurrentHashMap.newKeySet();
    public Set<UUID> addPermission = ConcurrentHashMap.newKeySet();
    public Map<UUID, String> rank = new ConcurrentHashMap<>();
    /**
     * Set to true only by versionChecker(), when the remote string differs from pluginVersion; it
     * stays false if the request fails.
     */
    public boolean isOld = false;

    /**
     * versionChecker() runs first and makes a blocking network call, so plugin startup waits for
     * it to finish or fail.
     */
    public void onEnable() {
        versionChecker();
        loadConfiguration();
        setup();
        Bukkit.getLogger().log(Level.INFO, "[BucketPerms] BucketPerms v" + pluginVersion + " enabled!");
    }

    public void onDisable() {
        playerPermissions.clear();
    }

    /**
     * copyDefaults(true) writes only the missing keys, so groups already in the file are kept, and
     * saveConfig() persists the result.
     */
    public void loadConfiguration() {
        getConfig().addDefault("Groups.Default.Prefix", "&7");
        getConfig().addDefault("Players", "");
        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    public static Main getInstance() {
        return instance;
    }

    private void setup() {
        // The instance is set before the listeners and executors are registered, so their handlers
        // can call getInstance().
        instance = this;
        registerEvents();
        registerCommands();

        getConfig().options().copyDefaults(true);
        saveConfig();
    }

    private void registerEvents() {
        PluginManager pm = Bukkit.getPluginManager();
        pm.registerEvents(new PlayerEvent(), this);
        pm.registerEvents(new BucketInteract(), this);
    }

    private void registerCommands() {
        // getCommand returns null for a command not declared in the plugin descriptor, so "bucket"
        // and "gbucket" must be declared there; only "bucket" gets a tab completer.
        getCommand("bucket").setExecutor(new Commands());
        getCommand("gbucket").setExecutor(new Commands());
        getCommand("bucket").setTabCompleter(new TabCompleter());
    }

    /**
     * Only the first response line is compared with pluginVersion, and the match must be exact. An
     * empty body makes readLine return null, which takes the warning branch and logs "Latest:
     * null".
     */
    private void versionChecker() {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=67946").openConnection();

            con.setDoOutput(true);
            con.setRequestMethod("POST");

            final BufferedReader reader = new BufferedReader(new InputStreamReader (con.getInputStream()));
            final String version = reader.readLine();
            reader.close();

            if(!pluginVersion.equals(version)) {
                getServer().getLogger().log(Level.WARNING, " ");
                getServer().getLogger().log(Level.WARNING, "         -= BucketPerm =-");
                getServer().getLogger().log(Level.WARNING, "You do not have the latest version!");
                getServer().getLogger().log(Level.WARNING, " ");
                getServer().getLogger().log(Level.WARNING, "Current: " + pluginVersion);
                getServer().getLogger().log(Level.WARNING, "Latest: " + version);
                getServer().getLogger().log(Level.WARNING, " ");
                getServer().getLogger().log(Level.WARNING, "Download link: https://www.spigotmc.org/resources/bucketperms.67946/updates");
                getServer().getLogger().log(Level.WARNING, " ");
                isOld = true;
            } else {
                getServer().getLogger().log(Level.INFO, " ");
                getServer().getLogger().log(Level.INFO, "         -= BucketPerm =-");
                getServer().getLogger().log(Level.INFO, "You are running the latest version!");
                getServer().getLogger().log(Level.INFO, " ");
            }
        } catch (IOException e) {
            getServer().getLogger().log(Level.SEVERE, " ");
            getServer().getLogger().log(Level.SEVERE, "         -= BucketPerm =-");
            getServer().getLogger().log(Level.SEVERE, "Could not make connection to SpigotMC.org!");
            getServer().getLogger().log(Level.SEVERE, " ");
            e.printStackTrace();
        }
    }
}
