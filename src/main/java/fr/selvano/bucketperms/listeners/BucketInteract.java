/*
 * Handles clicks in the plugin's chest menus and turns them into screen changes or "bucket"
 * commands run as the clicking player. For each click in a view whose title holds "§8", it first
 * loads that player's group and page from two UUID-keyed maps. It then matches the clicked item's
 * coloured display name and the view title to pick an action, and builds and opens the next
 * 45-slot inventory or performs a command. Group and page are then stored back. Group names travel
 * in window titles and in "§6"-prefixed item names, so the group picked on one screen is the one
 * later screens act on. Chat input for new groups and permissions is handed off through
 * collections on the Main instance before the menu closes.
 */
package fr.selvano.bucketperms.listeners;

import fr.selvano.bucketperms.Main;
import fr.selvano.bucketperms.utils.ItemBuilder;
import fr.selvano.bucketperms.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * Drives every BucketPerms chest menu from a single click handler. rankName and page hold the
 * clicking player's group and page: they are read from that player's entries at the start of a
 * click and stored back at its end, so admins using the menus at once do not share them.
 */
public class BucketInteract implements Listener {

    private Utils utils = new Utils();
    /**
     * Fetched once when the listener object is built. Its config holds each group's permission
     * list under "Groups.<name>.Permission", and its newGroup, addPermission and rank collections
     * receive the chat-input hand-offs made below.
     */
    private Main instance = Main.getInstance();
    /**
     * Working copy for the click being handled only; it is overwritten from rankNames at the start
     * of every handled click, so its value between clicks carries nothing.
     */
    private String rankName;
    /**
     * Current page, counted from 1; page n shows list entries (n-1)*27 through n*27-1 in slots
     * 0–26, leaving the lower rows for buttons.
     */
    private Integer page = 1;
    /**
     * Saved group per player; a player who has never picked a group has no entry, so loading gives
     * null.
     */
    private HashMap<UUID, String> rankNames = new HashMap<>();
    /**
     * Saved page per player; a missing entry is read as page 1.
     */
    private HashMap<UUID, Integer> pages = new HashMap<>();

    @EventHandler
    public void onInteract(InventoryClickEvent e) {
        // A click on an empty slot or outside the window gives no current item, and the event is
        // ignored entirely.
        if (e.getCurrentItem() != null) {
            Player player = (Player) e.getWhoClicked();
            // Every inventory this class creates has a title starting with "§8". Clicks in other
            // views are not cancelled and leave the stored group and page untouched.
            if (e.getView().getTitle().contains("§8")) {
                rankName = rankNames.get(player.getUniqueId());
                page = pages.getOrDefault(player.getUniqueId(), 1);
                // The display name keeps its colour codes, so every comparison below includes
                // them, e.g. "§aYes" and not "Yes".
                String itemName = e.getCurrentItem().getItemMeta().getDisplayName();
                // These four buttons are matched on every "§8" screen, before the title-based
                // dispatch, so a button with one of these names acts the same wherever it appears.
                if (itemName.equals("§cClose")) {
                    e.setCancelled(true);
                    player.closeInventory();
                } else if (itemName.equals("§aCreate New Group")) {
                    e.setCancelled(true);
                    player.sendMessage("§8[§bBucketPerms§8]§f: §7Please enter the group name in chat.");
                    // Closing the menu lets the player type; the player is marked on the Main
                    // instance before the close.
                    instance.newGroup.add(player.getUniqueId());
                    player.closeInventory();
                } else if (itemName.equals("§aList Groups")) {
                    e.setCancelled(true);
                    // Opens the group list; its title is what the "Groups" branch below matches on
                    // the next click.
                    utils.listRank(player, "Groups");
                } else if (itemName.equals("§aDelete Group")) {
                    e.setCancelled(true);
                    // Opens the same list in delete mode, whose title is matched by the "Delete
                    // Group" branch.
                    utils.listRank(player,"Delete Group");
                }
                // The home screen only has the buttons handled above, so title dispatch is skipped
                // for it. The state is still written back at the end.
                if(!e.getView().getTitle().contains("Home Menu")) {
                    // In the group list, only "§6" items are groups; other items are left to the
                    // checks above, and a click on one of them is not cancelled here.
                    if (e.getView().getTitle().contains("Groups")) {
                        if (itemName.contains("§6")) {
                            e.setCancelled(true);
                            // substring(2) drops the two-character "§6" code to get the bare group
                            // name. The resulting title is matched exactly by the group-screen
                            // branch on later clicks.
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - " + itemName.substring(2));
                            // Lore previews the group prefix, with "&" colour codes turned into
                            // "§", followed by the viewer's own name.
                            inv.setItem(13, new ItemBuilder(Material.LIGHT_BLUE_STAINED_GLASS_PANE).setName(itemName).setLore("§fLook: " + utils.getPrefix(itemName.substring(2)).replace("&", "§") + player.getName()).toItemStack());

                            // Group screen layout: Remove at slot 20, Add at 24, List at 30, Give
                            // at 32 and Go Back at 44, the bottom-right slot of the 5-row
                            // inventory. The Go Back handlers of the sub-screens rebuild this same
                            // layout.
                            inv.setItem(20, new ItemBuilder(Material.PAPER).setName("§aRemove Permission").toItemStack());
                            inv.setItem(30, new ItemBuilder(Material.BOOK).setName("§aList Permissions").toItemStack());
                            inv.setItem(32, new ItemBuilder(Material.ENCHANTED_GOLDEN_APPLE).setName("§aGive to player").toItemStack());
                            inv.setItem(24, new ItemBuilder(Material.PAPER).setName("§aAdd Permission").toItemStack());
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            player.openInventory(inv);
                            // Set after opening the screen and saved at the end of this click, so
                            // the next click on the group screen sees this group.
                            rankName = itemName.substring(2);
                        }
                    } else if(e.getView().getTitle().contains("Delete Group")) {
                        // Only "§6" items are group entries, as on the Groups screen; the bottom
                        // buttons were handled above.
                        if (itemName.contains("§6")) {
                            e.setCancelled(true);
                            // The trailing "?" is part of the title and is cut off again when the
                            // deletion is confirmed.
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - Remove " + itemName.substring(2) + "?");
                            inv.setItem(13, new ItemBuilder(Material.LIGHT_BLUE_STAINED_GLASS_PANE).setName(itemName).setLore("§fLook: " + utils.getPrefix(itemName.substring(2)).replace("&","§") + player.getName()).toItemStack());
                            inv.setItem(20, new ItemBuilder(Material.LIME_STAINED_GLASS_PANE).setName("§aYes").toItemStack());
                            inv.setItem(24, new ItemBuilder(Material.RED_STAINED_GLASS_PANE).setName("§cNo").toItemStack());
                            utils.bottomLine(inv);
                            player.openInventory(inv);
                            // Remembered so the confirmation branch, which matches "Remove " +
                            // rankName, recognises this screen on the next click.
                            rankName = itemName.substring(2);
                        }
                    } else if(e.getView().getTitle().contains("Remove " + rankName)){
                        e.setCancelled(true);
                        if(itemName.equals("§aYes")) {
                            // The group name is read back from the title, not from rankName.
                            // "§8BucketPerm - Remove " is 22 characters, since "§8" counts as two.
                            // For "§8BucketPerm - Remove Admin?", substring(22, length-1) gives
                            // "Admin".
                            player.performCommand("bucket delete " + e.getView().getTitle().substring(22, e.getView().getTitle().length() - 1));
                            // After the delete command, the player is sent back to the group list.
                            // Choosing No returns to the same list without deleting.
                            utils.listRank(player, "Groups");
                        } else if(itemName.equals("§cNo")){
                            utils.listRank(player, "Groups");
                        }
                    } else if(e.getView().getTitle().equals("§8BucketPerm - " + rankName)){
                        // Cancelled first, so no button can be taken out of the group screen.
                        e.setCancelled(true);
                        if(itemName.equals("§aRemove Permission")){
                            // Opening the list always starts at page 1, whatever page was saved
                            // from an earlier visit.
                            page = 1;
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - Remove Permission");
                            int i = 0;
                            // Fewer than 27 permissions fit in slots 0–26, so they are placed one
                            // per slot and no paging buttons are added. An empty list gives a
                            // screen holding only Go Back.
                            if(instance.getConfig().getStringList("Groups." + rankName + ".Permission").size() < 27) {
                                for(String permission : instance.getConfig().getStringList("Groups." + rankName + ".Permission")) {
                                    inv.setItem(i, new ItemBuilder(Material.PAPER).setName("§6" + permission).setLore("§fClick to remove permission").toItemStack());
                                    i++;
                                }
                            } else {
                                // With page forced to 1, i runs 0–26 and index i doubles as the
                                // slot, so exactly the first 27 entries are shown. Example: 40
                                // permissions shows entries 0–26, and pages are then moved by the
                                // Remove Permission branch.
                                i = (page-1) * 27;
                                while(i < page*27) {
                                    inv.setItem(i, new ItemBuilder(Material.PAPER).setName("§6" + instance.getConfig().getStringList("Groups." + rankName + ".Permission").get(i)).setLore("§fClick to remove permission").toItemStack());
                                    i++;
                                }
                                // Paging buttons sit in the bottom row at slots 38 and 42. They
                                // are matched by name on the Remove Permission screen, not here.
                                inv.setItem(38, new ItemBuilder(Material.RED_WOOL).setName("§aPage Down").toItemStack());
                                inv.setItem(42, new ItemBuilder(Material.LIME_WOOL).setName("§aPage Up").toItemStack());
                            }
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            player.openInventory(inv);
                        } else if(itemName.equals("§aAdd Permission")){
                            // The target group is copied to Main before the player is marked, so the
                            // typed permission is tied to this group.
                            instance.rank.put(player.getUniqueId(), rankName);
                            player.sendMessage("§8[§bBucketPerms§8]§f: §7Please enter the permission to add.");
                            // Marking the player comes after the group is stored in Main's rank
                            // map. Closing the menu lets the typed permission arrive through chat.
                            instance.addPermission.add(player.getUniqueId());
                            // Closing ends the menu flow; this click's state is still saved
                            // afterwards.
                            player.closeInventory();
                        } else if(itemName.equals("§aList Permissions")){
                            // Same paging as Remove Permission, but the entries carry no lore and
                            // the Permission List branch gives them no action beyond cancelling
                            // the click.
                            page = 1;
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - Permission List");
                            int i = 0;
                            if(instance.getConfig().getStringList("Groups." + rankName + ".Permission").size() < 27) {
                                for(String permission : instance.getConfig().getStringList("Groups." + rankName + ".Permission")) {
                                    inv.setItem(i, new ItemBuilder(Material.PAPER).setName("§6" + permission).toItemStack());
                                    i++;
                                }
                            } else {
                                i = (page-1) * 27;
                                while(i < page*27) {
                                    inv.setItem(i, new ItemBuilder(Material.PAPER).setName("§6" + instance.getConfig().getStringList("Groups." + rankName + ".Permission").get(i)).toItemStack());
                                    i++;
                                }
                                inv.setItem(38, new ItemBuilder(Material.RED_WOOL).setName("§aPage Down").toItemStack());
                                inv.setItem(42, new ItemBuilder(Material.LIME_WOOL).setName("§aPage Up").toItemStack());
                            }
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            player.openInventory(inv);
                        } else if(itemName.equals("§aGive to player")){
                            // Like the permission lists, the player list restarts at page 1.
                            page = 1;
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - Give to player");
                            // i is the index into the online-player list and u is the slot, so on
                            // page 1 both run 0–26. Slots past the player count are left empty.
                            int i = (page-1) * 27;
                            int u = 0;
                            while(i < page*27) {
                                if(Bukkit.getOnlinePlayers().size() > i) {
                                    // The online players are copied to an array, and index i picks
                                    // the player for slot u.
                                    Object[] players = Bukkit.getOnlinePlayers().toArray();
                                    inv.setItem(u, new ItemBuilder(Material.PAPER).setName("§6" + ((Player) players[i]).getName()).toItemStack());
                                }
                                u++;
                                i++;
                            }
                            // Paging buttons appear only when more than one page of players is
                            // online, e.g. 28 players.
                            if(Bukkit.getOnlinePlayers().size() > 27) {
                                inv.setItem(42, new ItemBuilder(Material.LIME_WOOL).setName("§aPage Up").toItemStack());
                                inv.setItem(38, new ItemBuilder(Material.RED_WOOL).setName("§aPage Down").toItemStack());
                            }
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            player.openInventory(inv);
                        } else if(itemName.equals("§cGo Back")){
                            // Go Back from the group screen returns to the group list, not to the
                            // home screen.
                            utils.listRank(player, "Groups");
                        }
                    } else if(e.getView().getTitle().contains("Remove Permission")){
                        e.setCancelled(true);
                        if(itemName.equals("§cGo Back")) {
                            // Rebuilds the group screen with the same slots as when it was first
                            // opened. The title ends in rankName, so the group-screen branch
                            // matches it again on the next click.
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - " + rankName);
                            inv.setItem(13, new ItemBuilder(Material.LIGHT_BLUE_STAINED_GLASS_PANE).setName("§6" + rankName).setLore("§fLook: " + utils.getPrefix(rankName).replace("&", "§") + player.getName()).toItemStack());
                            inv.setItem(20, new ItemBuilder(Material.PAPER).setName("§aRemove Permission").toItemStack());
                            inv.setItem(30, new ItemBuilder(Material.BOOK).setName("§aList Permissions").toItemStack());
                            inv.setItem(32, new ItemBuilder(Material.ENCHANTED_GOLDEN_APPLE).setName("§aGive to player").toItemStack());
                            inv.setItem(24, new ItemBuilder(Material.PAPER).setName("§aAdd Permission").toItemStack());
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            player.openInventory(inv);
                        } else if(itemName.equals("§aPage Up")){
                            // (size-1)/27 is integer division, so page can rise to (size-1)/27 + 1,
                            // the last filled page. Example: 30 permissions gives 29/27 = 1, so page 2
                            // at most, showing entries 27–29.
                            if(page <= (instance.getConfig().getStringList("Groups." + rankName + ".Permission").size() - 1)/27) {
                                page++;
                            }
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - Remove Permission");
                            // Same window arithmetic as the other paged screens. Example: page 2
                            // reads entries 27–53 into slots 0–26, and slots whose index is at or
                            // past the list size stay empty.
                            int i = (page-1) * 27;
                            int u = 0;
                            while(i < page*27) {
                                if(instance.getConfig().getStringList("Groups." + rankName + ".Permission").size() > i) {
                                    inv.setItem(u, new ItemBuilder(Material.PAPER).setName("§6" + instance.getConfig().getStringList("Groups." + rankName + ".Permission").get(i)).setLore("§fClick to remove permission").toItemStack());
                                }
                                u++;
                                i++;
                            }
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            inv.setItem(38, new ItemBuilder(Material.RED_WOOL).setName("§aPage Down").toItemStack());
                            inv.setItem(42, new ItemBuilder(Material.LIME_WOOL).setName("§aPage Up").toItemStack());
                            player.openInventory(inv);
                        } else if(itemName.equals("§aPage Down")){
                            // Page never drops below 1, so Page Down on the first page redraws
                            // page 1.
                            if(page > 1) {
                                page--;
                            }
                            // The redraw repeats the Page Up layout, and both paging buttons are
                            // always placed once paging has started.
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - Remove Permission");
                            int i = (page-1) * 27;
                            int u = 0;
                            while(i < page*27) {
                                if(instance.getConfig().getStringList("Groups." + rankName + ".Permission").size() > i) {
                                    inv.setItem(u, new ItemBuilder(Material.PAPER).setName("§6" + instance.getConfig().getStringList("Groups." + rankName + ".Permission").get(i)).setLore("§fClick to remove permission").toItemStack());
                                }
                                u++;
                                i++;
                            }
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            inv.setItem(38, new ItemBuilder(Material.RED_WOOL).setName("§aPage Down").toItemStack());
                            inv.setItem(42, new ItemBuilder(Material.LIME_WOOL).setName("§aPage Up").toItemStack());
                            player.openInventory(inv);
                        } else if(itemName.contains("§6")) {
                            // Only "§6" items are permission entries. The prefix is stripped to
                            // get the raw permission node.
                            String permission = itemName.substring(2);
                            // The removal runs through the plugin's own "bucket take <group>
                            // <permission>" command. The config list is read again afterwards, so
                            // the redraw shows the list after the removal.
                            player.performCommand("bucket take " + rankName + " " + permission);
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - Remove Permission");
                            // Redraws the same page, so later entries shift up. Example: removing
                            // one of 30 permissions while on page 2 leaves 29, and page 2 then
                            // shows entries 27–28.
                            int i = (page-1) * 27;
                            int u = 0;
                            while(i < page*27) {
                                if(instance.getConfig().getStringList("Groups." + rankName + ".Permission").size() > i) {
                                    inv.setItem(u, new ItemBuilder(Material.PAPER).setName("§6" + instance.getConfig().getStringList("Groups." + rankName + ".Permission").get(i)).setLore("§fClick to remove permission").toItemStack());
                                }
                                u++;
                                i++;
                            }
                            // Go Back is placed on every redraw; the paging buttons depend on the
                            // size check that follows.
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            // Paging buttons appear here only above 27 permissions, while opening
                            // the list shows them from 27.
                            if(instance.getConfig().getStringList("Groups." + rankName + ".Permission").size() > 27) {
                                inv.setItem(42, new ItemBuilder(Material.LIME_WOOL).setName("§aPage Up").toItemStack());
                                inv.setItem(38, new ItemBuilder(Material.RED_WOOL).setName("§aPage Down").toItemStack());
                            }
                            player.openInventory(inv);
                        }
                    } else if(e.getView().getTitle().contains("Permission List")) {
                        e.setCancelled(true);
                        if(itemName.equals("§cGo Back")){
                            // Same rebuild of the group screen as the Go Back on the Remove
                            // Permission screen.
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - " + rankName);
                            inv.setItem(13, new ItemBuilder(Material.LIGHT_BLUE_STAINED_GLASS_PANE).setName("§6" + rankName).setLore("§fLook: " + utils.getPrefix(rankName).replace("&","§") + player.getName()).toItemStack());
                            inv.setItem(20, new ItemBuilder(Material.PAPER).setName("§aRemove Permission").toItemStack());
                            inv.setItem(30, new ItemBuilder(Material.BOOK).setName("§aList Permissions").toItemStack());
                            inv.setItem(32, new ItemBuilder(Material.ENCHANTED_GOLDEN_APPLE).setName("§aGive to player").toItemStack());
                            inv.setItem(24, new ItemBuilder(Material.PAPER).setName("§aAdd Permission").toItemStack());
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            player.openInventory(inv);
                        } else if(itemName.equals("§aPage Up")){
                            // Same page ceiling as the Remove Permission screen: at most
                            // (size-1)/27 + 1.
                            if(page <= (instance.getConfig().getStringList("Groups." + rankName + ".Permission").size() - 1)/27) {
                                page++;
                            }
                            // The redraw re-reads the config each time, so the page reflects any
                            // permissions changed since it was last shown.
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - Permission List");
                            int i = (page-1) * 27;
                            int u = 0;
                            while(i < page*27) {
                                if(instance.getConfig().getStringList("Groups." + rankName + ".Permission").size() > i) {
                                    inv.setItem(u, new ItemBuilder(Material.PAPER).setName("§6" + instance.getConfig().getStringList("Groups." + rankName + ".Permission").get(i)).toItemStack());
                                }
                                u++;
                                i++;
                            }
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            inv.setItem(38, new ItemBuilder(Material.RED_WOOL).setName("§aPage Down").toItemStack());
                            inv.setItem(42, new ItemBuilder(Material.LIME_WOOL).setName("§aPage Up").toItemStack());
                            player.openInventory(inv);
                        } else if(itemName.equals("§aPage Down")){
                            // Page floor of 1, as on the other paged screens.
                            if(page > 1) {
                                page--;
                            }
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - Permission List");
                            int i = (page-1) * 27;
                            int u = 0;
                            while(i < page*27) {
                                if(instance.getConfig().getStringList("Groups." + rankName + ".Permission").size() > i) {
                                    inv.setItem(u, new ItemBuilder(Material.PAPER).setName("§6" + instance.getConfig().getStringList("Groups." + rankName + ".Permission").get(i)).toItemStack());
                                }
                                u++;
                                i++;
                            }
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            inv.setItem(38, new ItemBuilder(Material.RED_WOOL).setName("§aPage Down").toItemStack());
                            inv.setItem(42, new ItemBuilder(Material.LIME_WOOL).setName("§aPage Up").toItemStack());
                            player.openInventory(inv);
                        }
                    } else if(e.getView().getTitle().contains("Give to player")){
                        // On the player list, a "§6" item names an online player, and clicking it
                        // applies the current group.
                        e.setCancelled(true);
                        if(itemName.equals("§aPage Up")){
                            // Page limit follows the online-player count, e.g. 28 players gives
                            // 27/27 = 1, so page 2 at most.
                            if(page <= (Bukkit.getOnlinePlayers().size() - 1)/27) {
                                page++;
                            }
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - Give to player");
                            int i = (page-1) * 27;
                            int u = 0;
                            while(i < page*27) {
                                // Players are read live on each redraw, so the page reflects who
                                // is online at the moment of the click.
                                if(Bukkit.getOnlinePlayers().size() > i) {
                                    Object[] players = Bukkit.getOnlinePlayers().toArray();
                                    inv.setItem(u, new ItemBuilder(Material.PAPER).setName("§6" + ((Player) players[i]).getName()).toItemStack());
                                }
                                u++;
                                i++;
                            }
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            inv.setItem(38, new ItemBuilder(Material.RED_WOOL).setName("§aPage Down").toItemStack());
                            inv.setItem(42, new ItemBuilder(Material.LIME_WOOL).setName("§aPage Up").toItemStack());
                            player.openInventory(inv);
                        } else if(itemName.equals("§aPage Down")){
                            // Page floor of 1 again; the saved page is what the next Page Up or
                            // Page Down starts from.
                            if(page > 1) {
                                page--;
                            }
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - Give to player");
                            int i = (page-1) * 27;
                            int u = 0;
                            while(i < page*27) {
                                if(Bukkit.getOnlinePlayers().size() > i) {
                                    Object[] players = Bukkit.getOnlinePlayers().toArray();
                                    inv.setItem(u, new ItemBuilder(Material.PAPER).setName("§6" + ((Player) players[i]).getName()).toItemStack());
                                }
                                u++;
                                i++;
                            }
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            inv.setItem(38, new ItemBuilder(Material.RED_WOOL).setName("§aPage Down").toItemStack());
                            inv.setItem(42, new ItemBuilder(Material.LIME_WOOL).setName("§aPage Up").toItemStack());
                            player.openInventory(inv);
                        } else if(itemName.equals("§cGo Back")){
                            // Go Back rebuilds the group screen for the stored group, as on the
                            // other sub-screens.
                            Inventory inv = Bukkit.createInventory(null, 45, "§8BucketPerm - " + rankName);
                            inv.setItem(13, new ItemBuilder(Material.LIGHT_BLUE_STAINED_GLASS_PANE).setName("§6" + rankName).setLore("§fLook: " + utils.getPrefix(rankName).replace("&","§") + player.getName()).toItemStack());
                            inv.setItem(20, new ItemBuilder(Material.PAPER).setName("§aRemove Permission").toItemStack());
                            inv.setItem(30, new ItemBuilder(Material.BOOK).setName("§aList Permissions").toItemStack());
                            inv.setItem(32, new ItemBuilder(Material.ENCHANTED_GOLDEN_APPLE).setName("§aGive to player").toItemStack());
                            inv.setItem(24, new ItemBuilder(Material.PAPER).setName("§aAdd Permission").toItemStack());
                            inv.setItem(44, new ItemBuilder(Material.BARRIER).setName("§cGo Back").toItemStack());
                            player.openInventory(inv);
                        } else if(itemName.contains("§6")){
                            // Runs "bucket set <player> <group>", with the player name taken from
                            // the item minus its "§6" code. The screen stays open, so several
                            // players can be given the group in a row.
                            player.performCommand("bucket set " + itemName.substring(2) + " " + rankName);
                        }
                    } else if(e.getView().getTitle().contains("Ranks")) {
                        // Every click in a view titled with "Ranks" is cancelled and does nothing
                        // else.
                        e.setCancelled(true);
                    }
                }
                // Saved after every handled click, even when nothing changed, e.g. a Home Menu
                // click writes back the values it loaded. The next click of this player resumes
                // from them.
                rankNames.put(player.getUniqueId(), rankName);
                pages.put(player.getUniqueId(), page);
            }
        }
    }
}
