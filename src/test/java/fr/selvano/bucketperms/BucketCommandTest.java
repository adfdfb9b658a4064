/*
 * Drives the /bucket command through console lines sent to the harness, with the operator admin1
 * and the plain player bob joined before each test. Each test checks the chat replies, what the
 * plug-in saved to config.yml, or the tab completions.
 */
package fr.selvano.bucketperms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BucketCommandTest extends ServerHarness {
    @BeforeEach
    void joinPlayers() {
        run("join admin1", "op admin1", "join bob");
    }

    @Test
    void createAddsTrailingSpaceOnlyForExactTrue() throws Exception {
        // The optional third word of create decides the trailing space: only the exact lower-case
        // "true" stores "&c " with a space, while "True" leaves "&a" as typed.
        String answer = run("admin1 /bucket create Admin &c true", "admin1 /bucket create Mod &a True");
        assertTrue(answer.contains("Group Admin has been successfully created!"), answer);
        assertEquals("&c ", config().getString("Groups.Admin.Prefix"));
        assertEquals("&a", config().getString("Groups.Mod.Prefix"));
    }

    @Test
    void putAddsPermissionAndInheritCopiesEveryPermission() throws Exception {
        // inherit:Admin as the permission puts every permission Admin has into Mod, in Admin's
        // order, rather than storing the word itself.
        String answer = run("admin1 /bucket put Admin a.b", "admin1 /bucket put Admin c.d", "admin1 /bucket put Mod inherit:Admin");
        assertTrue(answer.contains("Permission a.b has been successfully added!"), answer);
        assertEquals(List.of("a.b", "c.d"), permissions("Admin"));
        assertEquals(List.of("a.b", "c.d"), permissions("Mod"));
    }

    @Test
    void takeRemovesPermission() throws Exception {
        run("admin1 /bucket put Admin a.b", "admin1 /bucket put Admin c.d");
        String answer = run("admin1 /bucket take Admin a.b");
        assertTrue(answer.contains("Permission a.b has been successfully revoked!"), answer);
        assertEquals(List.of("c.d"), permissions("Admin"));
    }

    @Test
    void deleteRemovesGroup() throws Exception {
        run("admin1 /bucket create Admin &c");
        String answer = run("admin1 /bucket delete Admin");
        assertTrue(answer.contains("Group Admin has been successfully deleted!"), answer);
        assertNull(config().getConfigurationSection("Groups.Admin"));
    }

    @Test
    void listShowsPanePerGroupOrNoGroupsMessage() {
        run("admin1 /bucket create Admin &c true");
        String menu = run("admin1 /bucket list");
        // Default exists from the start and comes first at slot 0. Each pane's Look line shows the
        // group's prefix in front of the viewer's name: Default's "&7" gives "§7admin1", and
        // Admin's "&c " from the true flag gives "§c admin1".
        assertTrue(menu.contains("[admin1 opens menu] §8BucketPerm - Ranks\n  0: §6Default | §fLook: §7admin1\n  1: §6Admin | §fLook: §c admin1\n"), menu);

        // Default has to be deleted too before no group is left. Only then does list send the
        // message and open no menu.
        String empty = run("admin1 /bucket delete Admin", "admin1 /bucket delete Default", "admin1 /bucket list");
        assertTrue(empty.contains("No groups has been detected!"), empty);
        assertFalse(empty.contains("opens menu"), empty);
    }

    @Test
    void setStoresGroupUnderOnlinePlayersUuidOnly() throws Exception {
        String answer = run("admin1 /bucket set bob Admin");
        assertTrue(answer.contains("Group Admin has been given to bob"), answer);
        // The group is stored under Players.<bob's UUID>.Group, not under his name.
        assertEquals("Admin", config().getString("Players." + Bukkit.getPlayer("bob").getUniqueId() + ".Group"));
        // A name with no online player gets exactly one reply, sent only to the sender, and
        // nothing is saved.
        assertEquals("[to admin1] §8[§cBucketPerms§8]§f: §7Player ghost is not online!\n", run("admin1 /bucket set ghost Admin"));
    }

    @Test
    void refusesWrongWordCountUnknownWordMissingPermissionAndConsole() {
        // Refusals are checked in turn: put with one argument is the wrong word count, and grant
        // is no sub-command. bob, not being an operator, lacks the command's permission. The
        // console gets a warning in the log instead of a chat reply.
        assertTrue(run("admin1 /bucket put Admin").contains("Too many/few arguments!"));
        assertTrue(run("admin1 /bucket grant Admin").contains("The first argument in the command is invalid."));
        assertTrue(run("bob /bucket").contains("[to bob] §8[§cBucketPerms§8]§f: §7You don't have permission to use this command."));
        assertEquals("[WARNING] You need to be a player to use this command!\n", run("/bucket list"));
    }

    @Test
    void tabCompletesSubCommandsGroupsAndPlayers() {
        run("admin1 /bucket create Admin &c");
        // The first word completes to the six sub-commands, and put, take and delete offer the
        // groups in config order. set offers the online players first, then the groups for its
        // second word.
        assertEquals("Completions: put take create delete list set\n", run("admin1 tab /bucket "));
        assertEquals("Completions: Default Admin\n", run("admin1 tab /bucket put "));
        assertEquals("Completions: Default Admin\n", run("admin1 tab /bucket take "));
        assertEquals("Completions: Default Admin\n", run("admin1 tab /bucket delete "));
        assertEquals("Completions: admin1 bob\n", run("admin1 tab /bucket set "));
        assertEquals("Completions: Default Admin\n", run("admin1 tab /bucket set bob "));
    }
}
