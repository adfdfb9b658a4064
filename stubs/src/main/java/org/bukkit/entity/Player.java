// Stand-in for the Bukkit API: a player who is online.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    boolean performCommand(String command);

    PermissionAttachment addAttachment(Plugin plugin);
}
