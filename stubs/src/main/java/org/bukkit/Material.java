// Stand-in for the Bukkit API: the materials that the plug-in names.
package org.bukkit;

public enum Material {
    BARRIER,
    BLUE_STAINED_GLASS_PANE,
    BOOK,
    ENCHANTED_GOLDEN_APPLE,
    LIGHT_BLUE_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE,
    LIME_WOOL,
    PAPER,
    RED_STAINED_GLASS_PANE,
    RED_WOOL
}
