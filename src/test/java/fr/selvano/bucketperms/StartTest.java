/*
 * Checks start-up alone. It reads the enable output, including the "Could not make connection"
 * line, and the Default group with prefix &7 written to config.yml. It also checks the author and
 * version lines that a bare /bucket sends an operator.
 */
package fr.selvano.bucketperms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ServerHarness {
    @Test
    void enablesWithDefaultGroupAndAnswersBucket() throws Exception {
        String started = run();
        assertTrue(started.contains("Could not make connection"), started);
        assertTrue(started.contains("BucketPerms v0.4a enabled!"), started);
        assertEquals("&7", config().getString("Groups.Default.Prefix"));

        String answer = run("join admin1", "op admin1", "admin1 /bucket");
        assertTrue(answer.contains("[to admin1] §6Created by: §7Maple_"), answer);
        assertTrue(answer.contains("[to admin1] §6Version: §70.4a"), answer);
    }
}
