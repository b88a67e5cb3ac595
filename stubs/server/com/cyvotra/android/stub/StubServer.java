/*
 * Replacement for the servers the app talks to (feeds and live config at dsp_host, the login,
 * message and device-registration URLs), run on this machine. It serves and stores for real from
 * files: feeds from data/feeds, live configs from data/config, media from data/media, users from
 * data/users.properties; posted messages and registration ids go to the store folder.
 */
package com.cyvotra.android.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StubServer {

    public static final int PORT = 18089;

    private final HttpServer server;
    private final File data;
    private final File store;

    public StubServer(int port, File data, File store) throws IOException {
        this.data = data;
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                route(exchange);
            } catch (Exception e) {
                respond(exchange, 500, "text/plain", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    /** The server on its usual port, serving stubs/server/data and storing under target/stub-store. */
    public static StubServer standard() throws IOException {
        return new StubServer(PORT, new File("stubs/server/data"), new File("target/stub-store"));
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public File getStore() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        standard().start();
        System.out.println("Stub server on http://localhost:" + PORT + "/");
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (path.equals("/feed")) {
            serveFile(exchange, new File(data, "feeds/" + safe(query.get("name")) + ".xml"), "application/rss+xml");
        } else if (path.equals("/app_manager/edit_app/mashup/get_app_config/")) {
            serveFile(exchange, new File(data, "config/" + safe(query.get("build")) + ".json"), "application/json");
        } else if (path.startsWith("/media/")) {
            String name = safe(path.substring("/media/".length()));
            serveFile(exchange, new File(data, "media/" + name), name.endsWith(".png") ? "image/png" : "image/jpeg");
        } else if (post && path.equals("/login")) {
            login(exchange);
        } else if (post && path.equals("/message")) {
            message(exchange, query.get("section"));
        } else if (post && path.equals("/android/gcm/getdevice.php")) {
            register(exchange);
        } else {
            respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Keeps a requested name inside its folder. */
    private static String safe(String name) {
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    private void serveFile(HttpExchange exchange, File file, String type) throws IOException {
        if (!file.isFile()) {
            respond(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            respond(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(readBody(exchange), StandardCharsets.UTF_8));
        String username = form.get("username");
        String password = form.get("password");
        if (username == null || password == null) {
            respond(exchange, 400, "text/plain", "username and password required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Properties users = new Properties();
        try (InputStream in = new FileInputStream(new File(data, "users.properties"))) {
            users.load(in);
        }
        boolean ok = password.equals(users.getProperty(username));
        respond(exchange, 200, "application/json", ("{\"authenticated\": " + ok + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** Stores a multipart message (fields and an optional photo) in a folder of its own. */
    private void message(HttpExchange exchange, String section) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            respond(exchange, 415, "text/plain", "multipart/form-data expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        Map<String, byte[]> parts = parseMultipart(readBody(exchange), boundary);
        byte[] message = parts.get("message");
        if (message == null || new String(message, StandardCharsets.UTF_8).trim().isEmpty()) {
            respond(exchange, 400, "text/plain", "message required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File dir = new File(store, "messages/" + safe(section) + "-" + System.nanoTime());
        if (!dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            Files.write(new File(dir, safe(part.getKey())).toPath(), part.getValue());
        }
        respond(exchange, 201, "text/plain", ("stored " + dir.getName()).getBytes(StandardCharsets.UTF_8));
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(readBody(exchange), StandardCharsets.UTF_8));
        String regid = form.get("regid");
        if (regid == null || regid.isEmpty()) {
            respond(exchange, 400, "text/plain", "regid required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        store.mkdirs();
        String line = regid + "\t" + form.get("package") + "\t" + form.get("app_version") + "\t"
                + form.get("device_model") + "\t" + form.get("os_version") + "\n";
        Files.write(new File(store, "registrations.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        respond(exchange, 200, "text/plain", "success".getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String encoded) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Splits a multipart body into its parts' contents, keyed by the parts' names. */
    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                byte[] content = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name, content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
