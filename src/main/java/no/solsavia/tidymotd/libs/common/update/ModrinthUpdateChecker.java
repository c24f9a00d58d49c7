package no.solsavia.tidymotd.libs.common.update;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.bukkit.plugin.java.JavaPlugin;

/** Tells the log when Modrinth has a newer version of a plug-in than the one running. */
public final class ModrinthUpdateChecker {

    /** The API's base address; the system property modrinth.api points it elsewhere. */
    private static final String API = "https://api.modrinth.com";

    private ModrinthUpdateChecker() {
    }

    /**
     * Asks Modrinth for the project's versions, newest first, without waiting: the HTTP client's
     * own threads do the work, so the main thread is never held up. A failure is logged once and
     * changes nothing else.
     */
    public static void check(JavaPlugin plugin, String slug) {
        String current = plugin.getDescription().getVersion();
        URI versions = URI.create(System.getProperty("modrinth.api", API) + "/v2/project/" + slug + "/version");
        HttpRequest request = HttpRequest.newBuilder(versions)
                .header("User-Agent", plugin.getDescription().getName() + "/" + current)
                .timeout(Duration.ofSeconds(10))
                .build();
        HttpClient.newHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(response -> {
                    if (response.statusCode() != 200) {
                        throw new IllegalStateException("HTTP " + response.statusCode());
                    }
                    JsonArray list = JsonParser.parseString(response.body()).getAsJsonArray();
                    String newest = list.isEmpty() ? current
                            : list.get(0).getAsJsonObject().get("version_number").getAsString();
                    if (compare(newest, current) > 0) {
                        plugin.getLogger().info("A newer version is available: " + newest + " (running "
                                + current + ") - https://modrinth.com/plugin/" + slug);
                    }
                })
                .exceptionally(e -> {
                    plugin.getLogger().warning("Update check failed: "
                            + (e.getCause() == null ? e : e.getCause()));
                    return null;
                });
    }

    /** Compares dotted version numbers part by part as numbers, so 1.10.0 is above 1.9.2. */
    static int compare(String a, String b) {
        String[] left = a.replaceFirst("^\\D+", "").split("\\D+");
        String[] right = b.replaceFirst("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int order = Long.compare(part(left, i), part(right, i));
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? Long.parseLong(parts[i]) : 0;
    }
}
