package fr.selvano.bucketperms.listeners;

import fr.selvano.bucketperms.Main;
import fr.selvano.bucketperms.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerEvent implements Listener {

    private String group;
    private Utils utils = new Utils();
    private Main instance = Main.getInstance();


    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        instance.reloadConfig();
        Player player = event.getPlayer();
        utils.checkPlayer(player);
        if (Bukkit.getOperators().contains(player) && instance.isOld) player.sendMessage("§8[§aBucketPerms§8]§f: §7A new version is now available!");
    }

    @EventHandler
    public void onLeave(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        instance.playerPermissions.remove(player.getUniqueId());
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player player = e.getPlayer();
        if (instance.newPrefix) {
            utils.createGroup(group, e.getMessage(), true);
            instance.newPrefix = false;
            player.sendMessage("§8[§bBucketPerms§8]§f: §7Group "+ group+"§7 with prefix "+ e.getMessage() + "§7 has been successfully created!");
            e.setCancelled(true);
        } else if (instance.newGroup) {
            group = e.getMessage();
            player.sendMessage("§8[§bBucketPerms§8]§f: §7Please enter the group prefix in chat.");
            instance.newGroup = false;
            instance.newPrefix = true;
            e.setCancelled(true);
        } else if (instance.addPermission) {
            if (e.getMessage().contains("inherit:")) {
                // Skip the "inherit:" marker to get the source group name
                String inheritFrom = e.getMessage().substring(8);
                for (String permission : instance.getConfig().getStringList("Groups." + inheritFrom + ".Permission")) {
                    utils.addPermission(instance.rank, permission);
                }
            } else {
                utils.addPermission(instance.rank, e.getMessage());
            }
            player.sendMessage("§8[§bBucketPerms§8]§f: §7Permission added to rank "+instance.rank);
            instance.addPermission = false;
            e.setCancelled(true);
        } else {
            String message = e.getMessage().replace("&", "§");
            String prefix = utils.getPrefix(utils.getGroup(player.getUniqueId())).replace("&", "§");
            e.setFormat(prefix + player.getName() + "§7: §r" + message);
        }
    }

}
