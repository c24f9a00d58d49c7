package no.solsavia.tidymotd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.sun.net.httpserver.HttpServer;

import modrinth.ModrinthStandIn;
import org.junit.jupiter.api.Test;

/** Job 18: the update check on enable, against the Modrinth stand-in (ServerTest waits for its failure). */
class UpdateCheckTest extends ServerTest {

    @Test
    void logsOnlyAVersionNewerThanTheRunningOne() throws Exception {
        String unreachable = System.getProperty("modrinth.api");
        HttpServer same = ModrinthStandIn.start(0, "tidymotd=1.1.0");
        HttpServer newer = ModrinthStandIn.start(0, "tidymotd=1.2.0,1.1.0");
        try {
            // The check with nothing newer starts first, so it is done once the second has logged.
            restartAgainst(same);
            restartAgainst(newer);
            awaitLog("newer version");
            assertEquals(List.of("A newer version is available: 1.2.0 (running 1.1.0) - "
                    + "https://modrinth.com/plugin/tidymotd"),
                    log.stream().filter(line -> line.contains("newer")).toList());
        } finally {
            same.stop(0);
            newer.stop(0);
            System.setProperty("modrinth.api", unreachable);
        }
    }

    private void restartAgainst(HttpServer modrinth) throws Exception {
        System.setProperty("modrinth.api", "http://127.0.0.1:" + modrinth.getAddress().getPort());
        server.stop();
        boot();
    }
}
