/*
 * Stores groups and player assignments in the plugin config and applies them as Bukkit
 * permissions. Groups live under Groups.<name> with a Prefix string and a Permission list, and
 * players under Players.<uuid>.Group. Each write calls saveConfig at once. checkPlayer leads to
 * setupPermissions and then permissionsSetter, which attaches the group's permissions through a
 * PermissionAttachment kept in the shared playerPermissions map. listRank draws a 45-slot menu of
 * groups with four action buttons.
 */
package fr.selvano.bucketperms.utils;

import fr.selvano.bucketperms.Main;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.permissions.PermissionAttachment;

public class Utils {

    private Main instance = Main.getInstance();

    /**
     * hasSpace appends one space so the prefix stays apart from the player name in chat; a null
     * Boolean would throw when unboxed.
     */
    public void createGroup(String name, String prefix, Boolean hasSpace) {
        if (hasSpace) {
            instance.getConfig().set("Groups." + name + ".Prefix", prefix + " ");
            instance.saveConfig();
        } else {
            instance.getConfig().set("Groups." + name + ".Prefix", prefix);
            instance.saveConfig();
        }
    }

    public void deleteGroup(String name) {
        // Setting the section to null removes the group's prefix and permissions together; players
        // assigned to it keep the name.
        instance.getConfig().set("Groups." + name, null);
        instance.saveConfig();
    }

    public String getPrefix(String name) {
        // A group with no prefix, or a player's group that was deleted, shows no prefix.
        return instance.getConfig().getString("Groups." + name + ".Prefix", "");
    }

    public void setupPermissions(Player player) {
        PermissionAttachment attachment = player.addAttachment(instance);
        instance.playerPermissions.put(player.getUniqueId(), attachment);
        // Must run after the put, because permissionsSetter reads the attachment back from
        // playerPermissions.
        permissionsSetter(player.getUniqueId());
    }

    public void permissionsSetter(UUID uuid) {
        PermissionAttachment attachment = instance.playerPermissions.get(uuid);
        // Permissions are only granted (set true) here; nothing already on the attachment is
        // unset.
        for (String permission : instance.getConfig().getStringList("Groups." + getGroup(uuid) + ".Permission")) {
            attachment.setPermission(permission, true);
        }
    }

    public void addPermission(String group, String permission) {
        // getStringList gives an empty list when the path is missing, so the first add creates the
        // list; an existing entry is appended again.
        List<String> permissions = instance.getConfig().getStringList("Groups." + group + ".Permission");
        permissions.add(permission);
        instance.getConfig().set("Groups." + group + ".Permission", permissions);
        instance.saveConfig();
    }

    public void removePermission(String group, String permission) {
        List<String> permissions = instance.getConfig().getStringList("Groups." + group + ".Permission");
        // List.remove(Object) drops only the first matching entry; if none matches, the unchanged
        // list is still written and saved.
        permissions.remove(permission);
        instance.getConfig().set("Groups." + group + ".Permission", permissions);
        instance.saveConfig();
    }

    public String getGroup(UUID uuid) {
        // Returns null when the player has no stored group, which checkPlayer relies on.
        return instance.getConfig().getString("Players." + uuid + ".Group");
    }

    public boolean setGroup(String playerName, String group) {
        // Only an online player is found by name; false tells the caller nothing was stored.
        Player target = Bukkit.getPlayer(playerName);
        if (target == null) {
            return false;
        }
        instance.getConfig().set("Players." + target.getUniqueId() + ".Group", group);
        instance.saveConfig();
        return true;
    }

    public void checkPlayer(Player player) {
        // Players without a stored group get the default one
        if (getGroup(player.getUniqueId()) == null) {
            // The literal "Default" must match a group name under Groups for its prefix and
            // permissions to apply.
            instance.getConfig().set("Players." + player.getUniqueId() + ".Group", "Default");
            instance.saveConfig();
        }
        // Runs on every check, so returning players also get a fresh attachment.
        setupPermissions(player);
    }

    public void listRank(Player player, String title) {
        // 45 slots make five rows of nine.
        Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - " +title);
        int i = 0;
        for (String key : instance.getConfig().getConfigurationSection("Groups").getKeys(false)) {
            // Stops at slot 45 so at most 45 group items are placed.
            if (i == 45) {
                break;
            }
            // The lore previews the chat look: the prefix with '&' turned into '§', followed by
            // the viewer's own name.
            inv.setItem(i, new ItemBuilder(Material.LIGHT_BLUE_STAINED_GLASS_PANE).setName("§6"+key).setLore("§fLook: " + getPrefix(key).replace("&", "§") + player.getName()).toItemStack());
            i ++;
        }
        // Called after the group items, so the buttons in slots 37, 39, 41 and 43 of the last row
        // replace whatever was placed there.
        bottomLine(inv);
        player.openInventory(inv);
    }

    public void bottomLine(Inventory inv) {
        inv.setItem(37, new ItemBuilder(Material.BOOK).setName("§aCreate New Group").toItemStack());
        inv.setItem(39, new ItemBuilder(Material.BLUE_STAINED_GLASS_PANE).setName("§aList Groups").toItemStack());
        inv.setItem(41, new ItemBuilder(Material.RED_STAINED_GLASS_PANE).setName("§aDelete Group").toItemStack());
        inv.setItem(43, new ItemBuilder(Material.BARRIER).setName("§cClose").toItemStack());
    }

    public void getPermission(String group, Integer value) {

    }

}
