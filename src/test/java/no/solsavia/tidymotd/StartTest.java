/*
 * Boots on an empty folder and checks the files the plug-in creates on enable, bStats included.
 * The ping shows one of the default entries and the default list holds two entries in random
 * order.
 */
package no.solsavia.tidymotd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Job 1: the server loads the plug-in from plugin.yml and enables it. */
class StartTest extends ServerTest {

    @Test
    void enablesOnAnEmptyFolderWithTheDefaultConfig() throws Exception {
        assertTrue(Files.isRegularFile(folder.resolve("config.yml")));
        assertTrue(Files.isDirectory(folder.resolve("icons")));
        assertTrue(Files.isRegularFile(root.resolve("plugins/bStats/config.yml")), "bStats started");
        String motd = run("ping").get(0);
        // Random order may pick either default entry, so either text is accepted.
        assertTrue(motd.contains("Welcome to the server!") || motd.contains("TPS "), motd);
        assertEquals("&6MOTDs (2, random):", run("tidymotd list").get(0));
    }
}
