// Stands in for the game's content server (pictures and thumbnails) and its search server (GET /api/search), for runs
// on this machine: an HTTPS server on port 443 of loopback, where the run's hosts file (stubs/server/hosts, passed
// as -Djdk.net.hosts.file) sends search.example and content.example. Its files and catalogue are test resources
// under gameserver/ (stubs/server-data).
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class GameServer {

    private static final String STARTED = "gameserver.started";
    private static final char[] PASSWORD = "gameserver".toCharArray();

    /**
     * Starts the server once per JVM and makes the JVM trust its certificate. Robolectric loads this class once per
     * sandbox, so the mark that it runs is a system property. Its threads are daemons.
     */
    public static void start() {
        synchronized (System.getProperties()) {
            if (Boolean.getBoolean(STARTED)) {
                return;
            }

            try {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = resource("gameserver.p12")) {
                    keyStore.load(in, PASSWORD);
                }
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, PASSWORD);
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(keyStore);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
                SSLContext.setDefault(context);
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

                HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(context));
                server.createContext("/pictures/", GameServer::file);
                server.createContext("/thumbs/", GameServer::file);
                server.createContext("/api/search", GameServer::search);

                // The dispatcher thread takes its daemon state from the thread that starts it.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.setProperty(STARTED, "true");
            } catch (Exception e) {
                throw new IllegalStateException("game server stand-in did not start", e);
            }
        }
    }

    private static InputStream resource(String name) {
        return GameServer.class.getClassLoader().getResourceAsStream("gameserver/" + name);
    }

    /** /pictures/<file> and /thumbs/<file>: the resource of that path, or 404. */
    private static void file(HttpExchange exchange) throws IOException {
        try (InputStream in = resource(exchange.getRequestURI().getPath().substring(1))) {
            if (in == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/png", in.readAllBytes());
            }
        }
    }

    /** {"templates":[{"firebaseKey":key},...]}: the catalogue entries whose picture name or a tag holds the term. */
    private static void search(HttpExchange exchange) throws IOException {
        String term = "";
        String query = exchange.getRequestURI().getRawQuery();

        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("term=")) {
                    term = URLDecoder.decode(parameter.substring(5), StandardCharsets.UTF_8);
                }
            }
        }
        term = term.toLowerCase(Locale.ROOT);

        JsonArray templates = new JsonArray();

        try (InputStream in = resource("catalogue.json")) {
            for (JsonElement element : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject picture = element.getAsJsonObject();
                String sourceUrl = picture.get("sourceUrl").getAsString();
                boolean found = sourceUrl.substring(sourceUrl.lastIndexOf('/') + 1).split("\\.")[0].toLowerCase(Locale.ROOT).contains(term);

                if (picture.has("tags")) {
                    for (JsonElement tag : picture.getAsJsonArray("tags")) {
                        found |= tag.getAsString().toLowerCase(Locale.ROOT).contains(term);
                    }
                }

                if (found) {
                    JsonObject template = new JsonObject();
                    template.addProperty("firebaseKey", picture.get("key").getAsString());
                    templates.add(template);
                }
            }
        }

        JsonObject answer = new JsonObject();
        answer.add("templates", templates);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
