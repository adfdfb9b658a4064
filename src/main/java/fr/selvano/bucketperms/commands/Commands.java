/*
 * Handles the /bucket and /gbucket commands for players. /bucket branches on its first argument,
 * passes group and permission changes to Utils, and fills a 45-slot inventory that lists the
 * groups. /gbucket opens a separate 45-slot menu. Console senders are refused, and a sender who
 * lacks the matching permission gets a single refusal message.
 */
package fr.selvano.bucketperms.commands;

import fr.selvano.bucketperms.Main;
import fr.selvano.bucketperms.utils.ItemBuilder;
import fr.selvano.bucketperms.utils.Utils;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class Commands implements CommandExecutor {
    /**
     * A new Utils is built on every call, and the shared plugin state is read through
     * Main.getInstance().
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        Utils utils = new Utils();
        Main instance = Main.getInstance();

        // Returning false here makes Bukkit also print the command's usage text to the console
        // sender.
        if (!(sender instanceof Player)) {
            Bukkit.getLogger().log(Level.WARNING, "You need to be a player to use this command!");
            return false;
        }
        Player player = (Player) sender;

        // The label is the name the sender typed, and it is checked together with the permission.
        // A player without bucket.use who types /bucket therefore falls through to the refusal
        // message at the end.
        if (label.equalsIgnoreCase("bucket") && player.hasPermission("bucket.use")) {
            // Command: /bucket
            if (args.length == 0) {
                player.sendMessage("§a=== §6§lBucketPerms §a===");
                player.sendMessage("");
                player.sendMessage("§6Created by: §7Maple_");
                player.sendMessage("§6Version: §7" + instance.pluginVersion);
            }
            // Command: (/bucket .....)
            if (args.length > 0) {
                // Command: /bucket put (group) (permission) -- To add a permission to a group.
                if (args[0].equalsIgnoreCase("put")) {
                    // Exactly three arguments are needed, for example "put admin essentials.fly".
                    if (args.length == 3) {
                        String group = args[1];
                        String permission = args[2];

                        // "inherit:<group>" copies every permission of that group
                        if (permission.startsWith("inherit:")) {
                            // substring(8) removes the eight characters of "inherit:", so
                            // "inherit:mod" reads Groups.mod.Permission. A group that has no such
                            // list yields an empty list, which adds nothing, but the success
                            // message still follows and echoes the raw argument, prefix included.
                            String inheritFrom = permission.substring(8);
                            for (String inheritedPermission : instance.getConfig().getStringList("Groups." + inheritFrom + ".Permission")) {
                                utils.addPermission(group, inheritedPermission);
                            }
                        } else {
                            utils.addPermission(group, permission);
                        }

                        player.sendMessage("§8[§bBucketPerms§8]§f: §7Permission " + permission + " has been successfully added!");
                    // Command: too many/few arguments.
                    } else {
                        player.sendMessage("§8[§cBucketPerms§8]§f: §7Too many/few arguments!");
                    }
                // Command: /bucket take (group) (permission) -- To revoke a permission from a group.
                } else if (args[0].equalsIgnoreCase("take")) {
                    if (args.length == 3) {
                        String group = args[1];
                        String permission = args[2];

                        // The success message is sent without checking any outcome from
                        // removePermission.
                        utils.removePermission(group, permission);

                        player.sendMessage("§8[§bBucketPerms§8]§f: §7Permission " + permission + " has been successfully revoked!");
                    // Command: too many/few arguments.
                    } else {
                        player.sendMessage("§8[§cBucketPerms§8]§f: §7Too many/few arguments!");
                    }
                // Command: /bucket create (group) (prefix) [true] -- To create a group in the configuration.
                } else if (args[0].equalsIgnoreCase("create")) {
                    // Three or four arguments are accepted. A fourth argument sets hasSpace only
                    // when it is exactly "true", so "True" or "yes" leaves it false.
                    if (args.length == 3 || args.length == 4) {
                        String name = args[1];
                        String prefix = args[2];
                        Boolean hasSpace = false;

                        if (args.length == 4) {
                            if(args[3].equals("true")) {
                                hasSpace = true;
                            }
                        }

                        utils.createGroup(name, prefix, hasSpace);

                        player.sendMessage("§8[§bBucketPerms§8]§f: §7Group " + name + " has been successfully created!");
                    // Command: too many/few arguments.
                    } else {
                        player.sendMessage("§8[§cBucketPerms§8]§f: §7Too many/few arguments!");
                    }
                // Command: /bucket delete (group) -- To remove a group from the configuration.
                } else if (args[0].equalsIgnoreCase("delete")) {
                    if (args.length == 2) {
                        String name = args[1];

                        utils.deleteGroup(name);

                        player.sendMessage("§8[§bBucketPerms§8]§f: §7Group " + name + " has been successfully deleted!");
                    // Command: too many/few arguments.
                    } else {
                        player.sendMessage("§8[§cBucketPerms§8]§f: §7Too many/few arguments!");
                    }
                // Command: /bucket list -- A GUI that shows all groups in the configuration.
                } else if (args[0].equalsIgnoreCase("list")) {
                    // Command: too many/few arguments.
                    if (args.length != 1) {
                        player.sendMessage("§8[§cBucketPerms§8]§f: §7Too many/few arguments!");
                        return false;
                    }
                    // Command: no groups given in the configuration.
                    if (instance.getConfig().getConfigurationSection("Groups").getKeys(false).isEmpty()) {
                        player.sendMessage("§8[§cBucketPerms§8]§f: §7No groups has been detected!");
                        return false;
                    }

                    Inventory inv = Bukkit.createInventory(null,45, "§8BucketPerm - Ranks");
                    int i = 0;
                    for (String key : instance.getConfig().getConfigurationSection("Groups").getKeys(false)) {
                        // Slots 0 to 44 are filled in key order, so a 46th group and any after it
                        // are not shown.
                        if (i == 45) {
                            break;
                        }
                        // The lore previews the player's display: the group prefix with & turned
                        // into §, followed by the player's name. For example, "&7" becomes
                        // "§7Steve".
                        inv.setItem(i, new ItemBuilder(Material.LIGHT_BLUE_STAINED_GLASS_PANE).setName("§6" +key).setLore("§fLook: " + utils.getPrefix(key).replace("&", "§") + player.getName()).toItemStack());
                        i++;
                    }
                    player.openInventory(inv);
                // Command: /bucket set (player) (group) -- To set a group to a player.
                } else if (args[0].equalsIgnoreCase("set")){
                    if (args.length == 3) {
                        String playerName = args[1];
                        String group = args[2];

                        // A false result from setGroup is always reported as the player being
                        // offline.
                        if (utils.setGroup(playerName, group)) {
                            player.sendMessage("§8[§bBucketPerms§8]§f: §7Group " + group + " has been given to " + playerName);
                        } else {
                            player.sendMessage("§8[§cBucketPerms§8]§f: §7Player " + playerName + " is not online!");
                        }
                    // Command: too many/few arguments.
                    } else {
                        player.sendMessage("§8[§cBucketPerms§8]§f: §7Too many/few arguments!");
                    }
                // Command: invalid argument.
                } else {
                    player.sendMessage("§8[§cBucketPerms§8]§f: §7The first argument in the command is invalid.");
                    player.sendMessage("§8[§cBucketPerms§8]§f: §7Please use §b'put'§7, §b'take'§7, §b'create'§7, §b'delete'§7, §b'set'§7 or §b'list'§7.");
                }
            }
        // Command to open GUI
        } else if (label.equalsIgnoreCase("gbucket") && player.hasPermission("gbucket.use")) {
            // 9*5 is 45 slots, the same size as the list view; bottomLine fills it before the menu
            // is shown.
            Inventory inv = Bukkit.createInventory(null, 9*5, "§8BucketPerm - Home Menu");
            utils.bottomLine(inv);
            player.openInventory(inv);
        } else {
            player.sendMessage("§8[§cBucketPerms§8]§f: §7You don't have permission to use this command.");
        }
        // Handled lines return true, so Bukkit sends no usage text after them.
        return true;
    }
}
