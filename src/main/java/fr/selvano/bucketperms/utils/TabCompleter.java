/*
 * Supplies tab-completion suggestions for the /bucket command, only for players. The first
 * argument offers the six subcommands. Later positions depend on the subcommand in args[0]:
 * placeholder hints for create, group names read live from the config's Groups section for put,
 * take, set and delete, and online player names for the target of set. Any sender that is not a
 * player, or any other command, gets null.
 */
package fr.selvano.bucketperms.utils;

import fr.selvano.bucketperms.Main;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TabCompleter implements org.bukkit.command.TabCompleter {

    private Main instance = Main.getInstance();
    private Utils utils = new Utils();

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        // Console and command-block senders fall through to the null return.
        if (sender instanceof Player && cmd.getName().equalsIgnoreCase("bucket")) {
            List<String> result = new ArrayList<>();
            // Subcommand names are only offered at the first position; later positions are decided
            // by args[0] below.
            if (args.length == 1) {
                result.add("put");
                result.add("take");
                result.add("create");
                result.add("delete");
                result.add("list");
                result.add("set");
            }
            // args[0] is matched case-insensitively, so "CREATE" completes the same as "create".
            if (args[0].equalsIgnoreCase("create")) {
                if (args.length == 2) {
                    // "name" and "prefix" are hint words describing what to type, not real values.
                    result.add("name");
                } else if (args.length == 3) {
                    result.add("prefix");
                } else if (args.length == 4) {
                    // Fixed boolean choices for the fourth argument.
                    result.add("true");
                    result.add("false");
                }
            } else if (args[0].equalsIgnoreCase("take")) {
                if (args.length == 2) {
                    // getKeys(false) lists only the top-level group names, not their nested Prefix
                    // and Permission keys.
                    for (String group : instance.getConfig().getConfigurationSection("Groups").getKeys(false)) {
                        result.add(group);
                    }
                } else if (args.length == 3) {
                    result.add("permission");
                }
            } else if (args[0].equalsIgnoreCase("put")) {
                if (args.length == 2) {
                    for (String group : instance.getConfig().getConfigurationSection("Groups").getKeys(false)) {
                        result.add(group);
                    }
                } else if (args.length == 3) {
                    result.add("permission");
                }
            } else if (args[0].equalsIgnoreCase("set")) {
                if (args.length == 2) {
                    // Only online players are offered, matching setGroup, which can only find a
                    // player who is online.
                    for (Player player : Bukkit.getOnlinePlayers()) {
                        result.add(player.getName());
                    }
                } else if (args.length == 3) {
                    for (String group : instance.getConfig().getConfigurationSection("Groups").getKeys(false)) {
                        result.add(group);
                    }
                }
            } else if (args[0].equalsIgnoreCase("delete")) {
                if (args.length == 2) {
                    for (String group : instance.getConfig().getConfigurationSection("Groups").getKeys(false)) {
                        result.add(group);
                    }
                }
            }
            // The list is returned whole; it is not narrowed by the text already typed in the last
            // argument.
            return result;
        }
        // Returning null lets Bukkit use its default completion of online player names.
        return null;
    }
}
