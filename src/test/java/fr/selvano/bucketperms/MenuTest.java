/*
 * Walks the chest menus opened by /gbucket with clicks on slot numbers and lines said in chat. It
 * checks each menu's printout, which shows the title and then one "slot: name" line per item,
 * against what was saved to config.yml. Before each test a Staff group is created with prefix &d.
 * openStaff and fillStaff set up the common path to Staff's own menu, and the group menu's Go Back
 * leads to the Groups list.
 */
package fr.selvano.bucketperms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MenuTest extends ServerHarness {
    /**
     * Staff's group menu as printed: its pane at slot 13 and five buttons, with Go Back at 44.
     */
    private static final String GROUP_MENU = "[admin1 opens menu] §8BucketPerm - Staff\n  13: §6Staff | §fLook: §d admin1\n"
            + "  20: §aRemove Permission\n  24: §aAdd Permission\n  30: §aList Permissions\n  32: §aGive to player\n  44: §cGo Back\n";
    /**
     * The Groups list: group panes from slot 0 in config order, followed by the same four buttons
     * as the home menu at 37 to 43.
     */
    private static final String GROUPS = "[admin1 opens menu] §8BucketPerm - Groups\n  0: §6Default | §fLook: §7admin1\n  1: §6Staff | §fLook: §d admin1\n"
            + "  37: §aCreate New Group\n  39: §aList Groups\n  41: §aDelete Group\n  43: §cClose\n";

    @BeforeEach
    void joinPlayersAndCreateStaff() {
        // With &d and true, Staff's Look line reads "§d admin1", with the space.
        run("join admin1", "op admin1", "join bob", "admin1 /bucket create Staff &d true");
    }

    /** Gives Staff the permissions p0 to p27, one more than a page holds. */
    private void fillStaff() {
        // A page holds 27 entries in slots 0 to 26. So p0 to p26 fill the first page and p27 lands
        // alone on the second.
        for (int i = 0; i < 28; i++) {
            run("admin1 /bucket put Staff p" + i);
        }
    }

    private String openStaff() {
        // List Groups is at 39, and slot 1 is Staff because Default is listed first at 0.
        return run("admin1 /gbucket", "admin1 click 39", "admin1 click 1");
    }

    @Test
    void homeMenuOpensForPermittedPlayerAndCloses() {
        String home = run("admin1 /gbucket");
        assertTrue(home.contains("[admin1 opens menu] §8BucketPerm - Home Menu\n  37: §aCreate New Group\n  39: §aList Groups\n  41: §aDelete Group\n  43: §cClose\n"), home);
        assertTrue(run("bob /gbucket").contains("[to bob] §8[§cBucketPerms§8]§f: §7You don't have permission to use this command."));
        // Close at 43 prints only the close line, so no other menu opens.
        assertEquals("[admin1 closes menu] §8BucketPerm - Home Menu\n", run("admin1 click 43"));
    }

    @Test
    void createNewGroupAsksNameThenPrefixInChat() throws Exception {
        // Clicking 37 closes the menu. The next two chat lines from admin1 are taken as the name
        // and then the prefix.
        String asked = run("admin1 /gbucket", "admin1 click 37");
        assertTrue(asked.contains("Please enter the group name in chat.\n[admin1 closes menu]"), asked);
        String chat = run("admin1 say Mod", "admin1 say &a");
        assertTrue(chat.contains("Please enter the group prefix in chat."), chat);
        assertTrue(chat.contains("Group Mod§7 with prefix &a§7 has been successfully created!"), chat);
        // Neither line is broadcast as chat, since no "admin1§7: " line appears.
        assertFalse(chat.contains("admin1§7: "), chat);
        // Groups made from the menu get the trailing space even without true.
        assertEquals("&a ", config().getString("Groups.Mod.Prefix"));
    }

    @Test
    void groupMenuOpensFromListAndGoesBack() {
        String menu = openStaff();
        assertTrue(menu.contains(GROUPS), menu);
        assertTrue(menu.endsWith(GROUP_MENU), menu);
        // Go Back from the group menu leads to the Groups list, not the home menu.
        assertEquals(GROUPS, run("admin1 click 44"));
    }

    @Test
    void addPermissionTakesNextChatLineOrInherits() throws Exception {
        run("admin1 /bucket put Default a.b");
        openStaff();
        // Add Permission takes admin1's next chat line as the permission.
        String added = run("admin1 click 24", "admin1 say x.y");
        assertTrue(added.contains("Please enter the permission to add."), added);
        assertTrue(added.contains("Permission added to rank Staff"), added);
        openStaff();
        // inherit:Default here appends Default's a.b after the x.y already present.
        run("admin1 click 24", "admin1 say inherit:Default");
        assertEquals(List.of("x.y", "a.b"), permissions("Staff"));
    }

    @Test
    void removePermissionPagesAndRemovesClickedEntry() throws Exception {
        fillStaff();
        openStaff();
        String first = run("admin1 click 20");
        // The first page ends at p26 in slot 26. Page Down is at 38, Page Up at 42, and Go Back at
        // 44.
        assertTrue(first.contains("  26: §6p26 | §fClick to remove permission\n  38: §aPage Down\n  42: §aPage Up\n  44: §cGo Back\n"), first);
        // Page Up moves to the second page, which holds only p27 at slot 0. Page Down brings back
        // the first page.
        assertTrue(run("admin1 click 42").contains("  0: §6p27 | §fClick to remove permission\n  38: §aPage Down\n"));
        assertTrue(run("admin1 click 38").contains("  0: §6p0 | §fClick to remove permission\n"));

        // Clicking slot 0 revokes p0 and reopens the page, so p1 moves up to slot 0.
        String removed = run("admin1 click 0");
        assertTrue(removed.contains("Permission p0 has been successfully revoked!"), removed);
        assertTrue(removed.contains("  0: §6p1 | §fClick to remove permission\n"), removed);
        assertFalse(permissions("Staff").contains("p0"));
        assertEquals(GROUP_MENU, run("admin1 click 44"));
    }

    @Test
    void twoAdminsEachRemoveFromTheirOwnGroup() throws Exception {
        run("join admin2", "op admin2", "admin1 /bucket put Staff s.one", "admin1 /bucket put Default d.one");
        openStaff();
        // admin2 opens Default's group menu from slot 0 while admin1 sits on Staff's remove page.
        run("admin1 click 20", "admin2 /gbucket", "admin2 click 39", "admin2 click 0");
        // admin1's click still removes s.one from Staff, not from Default, which leaves a page
        // with only Go Back. So each admin's open menu keeps its own group.
        String removed = run("admin1 click 0");
        assertTrue(removed.contains("[admin1 opens menu] §8BucketPerm - Remove Permission\n  44: §cGo Back\n"), removed);
        assertEquals(List.of(), permissions("Staff"));
        assertEquals(List.of("d.one"), permissions("Default"));
    }

    @Test
    void menuButtonsAndEntriesCannotBeTakenOut() {
        run("admin1 /bucket put Staff s.one");
        openStaff();
        // These clicks visit the remove page, the give page, the delete picker and the group menu.
        // None of them may print a " takes " line.
        String clicks = run("admin1 click 20", "admin1 click 0", "admin1 click 44", "admin1 click 32", "admin1 click 44",
                "admin1 /gbucket", "admin1 click 41", "admin1 click 1", "admin1 click 24");
        assertFalse(clicks.contains(" takes "), clicks);
    }

    @Test
    void listPermissionsIsReadOnlyWithPaging() throws Exception {
        fillStaff();
        openStaff();
        String first = run("admin1 click 30");
        assertTrue(first.contains("[admin1 opens menu] §8BucketPerm - Permission List\n  0: §6p0\n"), first);
        // An entry on the list page reacts to a click with no output, and all 28 permissions
        // remain.
        assertEquals("", run("admin1 click 0"));
        assertEquals(28, permissions("Staff").size());
        assertTrue(run("admin1 click 42").contains("  0: §6p27\n  38: §aPage Down\n"));
        // Page Up and then Page Down lead back to the first page, which again ends with p26 at
        // slot 26.
        assertTrue(run("admin1 click 38").contains("  26: §6p26\n"));
        assertEquals(GROUP_MENU, run("admin1 click 44"));
    }

    @Test
    void giveToPlayerStartsAtFirstPageAndGivesGroup() throws Exception {
        fillStaff();
        openStaff();
        // The list page is left on page two before going back.
        run("admin1 click 30", "admin1 click 42", "admin1 click 44");
        // Give to player still opens at its first page, with the online players from slot 0 in
        // join order.
        String players = run("admin1 click 32");
        assertTrue(players.contains("[admin1 opens menu] §8BucketPerm - Give to player\n  0: §6admin1\n  1: §6bob\n  44: §cGo Back\n"), players);
        // Slot 1 is bob, so the click stores Staff under bob's UUID.
        assertTrue(run("admin1 click 1").contains("Group Staff has been given to bob"));
        assertEquals("Staff", config().getString("Players." + Bukkit.getPlayer("bob").getUniqueId() + ".Group"));
        assertEquals(GROUP_MENU, run("admin1 click 44"));
    }

    @Test
    void deleteGroupAsksBeforeDeleting() throws Exception {
        run("admin1 /gbucket", "admin1 click 41");
        // Delete Group first opens a picker. Clicking List Groups there opens the plain Groups
        // list and deletes nothing.
        assertEquals(GROUPS, run("admin1 click 39"));

        run("admin1 click 41");
        // Picking Staff in the picker asks first, in a menu titled with the group name. Yes is at
        // 20 and No at 24.
        assertTrue(run("admin1 click 1").contains("[admin1 opens menu] §8BucketPerm - Remove Staff?\n  13: §6Staff | §fLook: §d admin1\n  20: §aYes\n  24: §cNo\n"));
        // No leads back to the Groups list and Staff is kept.
        assertEquals(GROUPS, run("admin1 click 24"));
        assertNotNull(config().getConfigurationSection("Groups.Staff"));

        run("admin1 click 41", "admin1 click 1");
        String deleted = run("admin1 click 20");
        // Yes deletes the group, then reopens the Groups list without it.
        assertTrue(deleted.contains("Group Staff has been successfully deleted!\n[admin1 opens menu] §8BucketPerm - Groups\n  0: §6Default"), deleted);
        assertNull(config().getConfigurationSection("Groups.Staff"));
    }
}
