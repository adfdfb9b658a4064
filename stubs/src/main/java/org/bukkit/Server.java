// Stand-in for the Bukkit API: the server's side of the calls that Bukkit hands on.
package org.bukkit;

import java.util.Collection;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public interface Server {
    Logger getLogger();

    PluginManager getPluginManager();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Set<OfflinePlayer> getOperators();

    PluginCommand getPluginCommand(String name);
}
