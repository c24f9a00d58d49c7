// Stand-in for Modrinth's API (stubs/, not Modrinth): answers GET /v2/project/SLUG/version with the
// versions it was started with, newest first, and 404 for a slug it does not hold.
package modrinth;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

/** A local stand-in for the project-versions call of Modrinth's API. */
public final class ModrinthStandIn {

    private ModrinthStandIn() {
    }

    /** java -cp paper-stand-in.jar modrinth.ModrinthStandIn PORT SLUG=V1,V2,... (newest first). */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Modrinth stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Serves the projects on the loopback address; port 0 takes a free port. */
    public static HttpServer start(int port, String... projects) throws IOException {
        Map<String, JsonArray> versions = new HashMap<>();
        for (String project : projects) {
            String[] slugAndVersions = project.split("=", 2);
            JsonArray list = new JsonArray();
            for (String number : slugAndVersions[1].split(",")) {
                JsonObject version = new JsonObject();
                version.addProperty("version_number", number.trim());
                list.add(version);
            }
            versions.put(slugAndVersions[0], list);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/project/", exchange -> {
            // "/v2/project/SLUG/version" splits into "", "v2", "project", SLUG, "version".
            String[] path = exchange.getRequestURI().getPath().split("/");
            JsonArray list = path.length == 5 && path[4].equals("version") ? versions.get(path[3]) : null;
            byte[] body = (list == null ? "{\"error\":\"not_found\"}" : list.toString())
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(list == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
