/*
 * Checks what the plug-in does on join, quit, chat and server stop. On join it stores the player's
 * group and attaches that group's permissions, kept per UUID in Main's playerPermissions. On quit
 * and stop those entries are dropped. Chat is sent as one line built from the group prefix, the
 * name and the message.
 */
package fr.selvano.bucketperms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;

class PlayerEventTest extends ServerHarness {
    @Test
    void joinStoresDefaultGroupAndAttachesItsPermissionsReadAgainFromFile() throws Exception {
        // bob joins without an entry, so he is stored in Default, which gives him no bucket.use.
        assertTrue(run("join bob", "bob /bucket").contains("[to bob] §8[§cBucketPerms§8]§f: §7You don't have permission to use this command."));
        assertEquals("Default", config().getString("Players." + Bukkit.getPlayer("bob").getUniqueId() + ".Group"));

        FileConfiguration edited = config();
        // The file is edited behind the plug-in's back.
        edited.set("Groups.Default.Permission", List.of("bucket.use"));
        edited.save(folder.resolve("plugins/BucketPerms/config.yml").toFile());
        // After bob rejoins, /bucket answers, so the join read Default's permissions from the
        // file.
        String allowed = run("quit bob", "join bob", "bob /bucket");
        assertTrue(allowed.contains("[to bob] §6Version: §70.4a"), allowed);
    }

    @Test
    void quitDropsPlayersAttachment() {
        run("join bob");
        UUID bob = Bukkit.getPlayer("bob").getUniqueId();
        assertTrue(Main.getInstance().playerPermissions.containsKey(bob));
        run("quit bob");
        assertFalse(Main.getInstance().playerPermissions.containsKey(bob));
    }

    @Test
    void chatShowsGroupPrefixNameAndMessageWithColourCodes() {
        run("join admin1", "op admin1", "admin1 /bucket create Default &c&l");
        // The line is built from the prefix with & codes turned into §, the name, "§7: ", "§r",
        // and then the message, also with codes turned. A % in the message comes through
        // unchanged.
        assertEquals("§c§ladmin1§7: §rhi §aall\n", run("admin1 say hi &aall"));
        assertEquals("§c§ladmin1§7: §r100% sure\n", run("admin1 say 100% sure"));
        run("admin1 /bucket delete Default");
        // Once Default is deleted admin1 has no group, so the line starts with the bare name.
        assertEquals("admin1§7: §rno group\n", run("admin1 say no group"));
    }

    @Test
    void chatPromptTakesOnlyTheAskingPlayersLines() throws Exception {
        run("join admin1", "op admin1", "join bob", "admin1 /gbucket", "admin1 click 37");
        // While admin1's name prompt waits, bob's line is broadcast normally and not taken as the
        // group name.
        assertEquals("§7bob§7: §rhello\n", run("bob say hello"));
        run("admin1 say Mod", "admin1 say &a");
        assertEquals("&a ", config().getString("Groups.Mod.Prefix"));
        assertNull(config().getConfigurationSection("Groups.hello"));
    }

    @Test
    void stopClearsAttachments() {
        run("join bob");
        server.stop();
        assertTrue(Main.getInstance().playerPermissions.isEmpty());
    }
}
