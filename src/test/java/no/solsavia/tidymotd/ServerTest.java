package no.solsavia.tidymotd;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import paper.PaperStandIn;

/** Runs the plug-in from target/classes in the stand-in server on a temporary server folder. */
abstract class ServerTest {

    @TempDir
    Path root;
    PaperStandIn server;
    Path folder;
    final List<String> log = new CopyOnWriteArrayList<>();
    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void start() throws Exception {
        Logger.getLogger("TidyMOTD").addHandler(capture);
        boot();
        folder = root.resolve("plugins/TidyMOTD");
        // The update check logs asynchronously; waiting for it keeps later log checks exact.
        awaitLog("Update check failed");
    }

    /** Starts a stand-in server on the server folder and loads the plug-in from target/classes. */
    void boot() throws Exception {
        server = new PaperStandIn(root.toFile());
        server.load(Path.of("target/classes").toUri().toURL());
    }

    @AfterEach
    void stop() {
        server.stop();
        Logger.getLogger("TidyMOTD").removeHandler(capture);
    }

    List<String> run(String line) throws Exception {
        return server.run(line);
    }

    /** Waits up to ten seconds for a log line containing the text. */
    void awaitLog(String text) throws InterruptedException {
        for (int i = 0; i < 100 && log.stream().noneMatch(line -> line.contains(text)); i++) {
            Thread.sleep(100);
        }
        assertTrue(log.stream().anyMatch(line -> line.contains(text)), text + " not in " + log);
    }

    /** Writes config.yml (with `order: sequential` unless it names an order) and reloads. */
    List<String> config(String yaml) throws Exception {
        Files.writeString(folder.resolve("config.yml"), yaml.contains("order:") ? yaml : "order: sequential\n" + yaml);
        log.clear();
        return run("tidymotd reload");
    }
}
