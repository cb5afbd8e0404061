package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's servers, which can't be had: the config and update server, the message
 * center, the activation server and the keyword server, on loopback. It answers from the data it is
 * given (see server.properties) and records every request it gets.
 *
 * <pre>
 * GET  /config?m=MODULE      the module's "config.MODULE.KEY" values, as a JSON object
 * GET  /update               {"version": the "version" value}
 * GET  /keywords             the "keyword.KEY" values, as a JSON object
 * POST /push/register        {"ok": true} when the body holds a reg_id
 * POST /activation/report    {"activated": the "activate" value}
 * POST /activation/startup   {}
 * </pre>
 */
public class StandInServer {
    public static final int PORT = 18765;

    private final Properties data = new Properties();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public StandInServer(Properties data) {
        this.data.putAll(data);
    }

    /** Loads a data file; the project's own is stubs/host/stubs/server.properties. */
    public static Properties load(String file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    /** Starts a server on the project's data file. */
    public static StandInServer startWithData() throws IOException {
        return new StandInServer(load("stubs/host/stubs/server.properties")).start();
    }

    public void set(String key, String value) {
        data.setProperty(key, value);
    }

    /** Every request so far, as "METHOD /path?query body". */
    public List<String> requests() {
        return requests;
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : " " + body));
        Map<String, String> query = new TreeMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String answer;
        switch (uri.getPath()) {
            case "/config":
                answer = object("config." + query.get("m") + ".");
                break;
            case "/update":
                answer = "{\"version\":" + Integer.parseInt(data.getProperty("version", "0")) + "}";
                break;
            case "/keywords":
                answer = object("keyword.");
                break;
            case "/push/register":
                answer = "{\"ok\":" + body.contains("\"reg_id\"") + "}";
                break;
            case "/activation/report":
                answer = "{\"activated\":" + Boolean.parseBoolean(data.getProperty("activate", "true")) + "}";
                break;
            case "/activation/startup":
                answer = "{}";
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The values whose names start with the prefix, as a JSON object keyed by the rest. */
    private String object(String prefix) {
        StringBuilder json = new StringBuilder("{");
        for (String name : new TreeSet<>(data.stringPropertyNames())) {
            if (name.startsWith(prefix)) {
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append(quote(name.substring(prefix.length()))).append(':').append(quote(data.getProperty(name)));
            }
        }
        return json.append('}').toString();
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
