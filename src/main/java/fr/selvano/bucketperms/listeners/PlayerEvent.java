/*
 * Handles player join, quit and chat events, and turns chat into a step-by-step input channel for
 * the admin menu. On join the config is re-read, the player gets a group if they have none, and
 * their group's permissions are attached. On quit their entry in playerPermissions is dropped.
 * While a player's UUID sits in newGroup, newPrefix or addPermission on the shared Main instance,
 * their next chat line is consumed as input and cancelled. Otherwise the line is shown with the
 * player's group prefix.
 */
package fr.selvano.bucketperms.listeners;

import fr.selvano.bucketperms.Main;
import fr.selvano.bucketperms.utils.Utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerEvent implements Listener {

    /**
     * Holds the group name typed at the name step until the prefix step arrives; a concurrent map
     * because chat events can fire off the main server thread.
     */
    private Map<UUID, String> group = new ConcurrentHashMap<>();
    private Utils utils = new Utils();
    private Main instance = Main.getInstance();


    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Re-reads the config file so edits made on disk apply before the player's group is looked
        // up.
        instance.reloadConfig();
        Player player = event.getPlayer();
        // Assigns the Default group if none is stored, then builds and fills the permission
        // attachment.
        utils.checkPlayer(player);
        if (Bukkit.getOperators().contains(player) && instance.isOld) player.sendMessage("§8[§aBucketPerms§8]§f: §7A new version is now available!");
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Only the map entry is removed here; any later permissionsSetter call for this UUID would
        // find no attachment.
        instance.playerPermissions.remove(player.getUniqueId());
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player player = e.getPlayer();
        UUID uuid = player.getUniqueId();
        // newPrefix is tested before newGroup because the name step moves a player from newGroup
        // into newPrefix, so each step consumes exactly one message.
        if (instance.newPrefix.contains(uuid)) {
            // Passing true stores the prefix with a trailing space, so "&c[Admin]" is saved as
            // "&c[Admin] ".
            utils.createGroup(group.get(uuid), e.getMessage(), true);
            instance.newPrefix.remove(uuid);
            player.sendMessage("§8[§bBucketPerms§8]§f: §7Group "+ group.get(uuid)+"§7 with prefix "+ e.getMessage() + "§7 has been successfully created!");
            e.setCancelled(true);
        } else if (instance.newGroup.contains(uuid)) {
            group.put(uuid, e.getMessage());
            player.sendMessage("§8[§bBucketPerms§8]§f: §7Please enter the group prefix in chat.");
            instance.newGroup.remove(uuid);
            instance.newPrefix.add(uuid);
            e.setCancelled(true);
        } else if (instance.addPermission.contains(uuid)) {
            if (e.getMessage().startsWith("inherit:")) {
                // Skip the "inherit:" marker to get the source group name
                String inheritFrom = e.getMessage().substring(8);
                // "inherit:" is 8 characters, so "inherit:Mod" yields "Mod" and every permission
                // listed under Groups.Mod is copied; an unknown group gives an empty list and
                // copies nothing.
                for (String permission : instance.getConfig().getStringList("Groups." + inheritFrom + ".Permission")) {
                    utils.addPermission(instance.rank.get(uuid), permission);
                }
            } else {
                utils.addPermission(instance.rank.get(uuid), e.getMessage());
            }
            player.sendMessage("§8[§bBucketPerms§8]§f: §7Permission added to rank "+instance.rank.get(uuid));
            instance.addPermission.remove(uuid);
            e.setCancelled(true);
        } else {
            // The line becomes a format string, so a '%' in the text is doubled to stay literal.
            String message = e.getMessage().replace("&", "§").replace("%", "%%");
            String prefix = utils.getPrefix(utils.getGroup(uuid)).replace("&", "§").replace("%", "%%");
            // Both prefix and message have '&' turned into '§' colour codes, e.g. prefix
            // "&c[Admin] " and message "&ahi" show as a red "[Admin] Steve" then green "hi".
            e.setFormat(prefix + player.getName() + "§7: §r" + message);
        }
    }

}
