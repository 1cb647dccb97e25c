/*
 * Replacement of the JalvoRa backend, for running and testing the app without the real server.
 *
 * HTTPS on 127.0.0.1 with the key in stubs/backend/appserver.p12 (the certificate the app pins); the app
 * reaches it as https://appserver.example:8443/api. It answers from a data directory:
 *   GET /api/apps/{appId}           -> apps/{appId}.json
 *   GET /api/modules/batch/{appId}  -> JSON array of the modules/*.json whose "app_id" is appId
 *   GET /api/modules/{moduleId}     -> modules/{moduleId}.json
 *   GET /feeds/{name}.xml           -> feeds/{name}.xml (RSS feeds of the sample app's modules)
 * Anything else is 404. The query (the app sends ?platform=android) is ignored.
 * setMenuLayout(layout) serves the apps with another design.menu.layout ("gridmenu", "swipetabs", ...).
 *
 * Tests: Backend.start(port, dataDir), then requests() / lastHeader(name), then stop().
 * On its own: java com.jalvora.backend.Backend [port [dataDir]] (8443 and stubs/backend/data by default).
 */
package com.jalvora.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    public static final File KEY_STORE = new File("stubs/backend/appserver.p12");
    private static final char[] PASSWORD = "jalvora".toCharArray();

    private static final String APPS = "/api/apps/";
    private static final String MODULES_BATCH = "/api/modules/batch/";
    private static final String MODULES = "/api/modules/";
    private static final String FEEDS = "/feeds/";

    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_-]+");
    private static final Pattern APP_ID = Pattern.compile("\"app_id\"\\s*:\\s*\"?([A-Za-z0-9_-]+)");

    private final File dataDir;
    private final HttpsServer server;
    private final List<String> requests = new ArrayList<>();
    private Headers lastHeaders = new Headers();
    private volatile String menuLayout;

    private Backend(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
    }

    public static Backend start(int port, File dataDir) throws IOException {
        Backend backend = new Backend(port, dataDir);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received so far, as "METHOD path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** A header of the last request (e.g. X-JalvoRa-App-Id, X-JalvoRa-Viewer), or null. */
    public synchronized String lastHeader(String name) {
        return lastHeaders.getFirst(name);
    }

    /** Serves the apps with this design.menu.layout instead of their own; null: their own. */
    public void setMenuLayout(String menuLayout) {
        this.menuLayout = menuLayout;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/backend/data");
        start(port, dataDir);
        System.out.println("JalvoRa backend on https://127.0.0.1:" + port + "/api, data in " + dataDir);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            synchronized (this) {
                requests.add(method + " " + path + (query == null ? "" : "?" + query));
                lastHeaders = exchange.getRequestHeaders();
            }
            route(exchange, method, path);
        } finally {
            exchange.close();
        }
    }

    /** The routes: one line each, most specific prefix first. */
    private void route(HttpExchange exchange, String method, String path) throws IOException {
        if (method.equals("GET") && isId(path, MODULES_BATCH)) {
            moduleBatch(exchange, id(path, MODULES_BATCH));
        } else if (method.equals("GET") && isId(path, MODULES)) {
            sendFile(exchange, new File(dataDir, "modules/" + id(path, MODULES) + ".json"));
        } else if (method.equals("GET") && isId(path, APPS)) {
            sendApp(exchange, new File(dataDir, "apps/" + id(path, APPS) + ".json"));
        } else if (method.equals("GET") && path.endsWith(".xml") && isId(path.substring(0, path.length() - 4), FEEDS)) {
            sendFile(exchange, new File(dataDir, path.substring(1)), "application/rss+xml");
        } else {
            notFound(exchange);
        }
    }

    private void moduleBatch(HttpExchange exchange, String appId) throws IOException {
        if (!new File(dataDir, "apps/" + appId + ".json").isFile()) {
            notFound(exchange);
            return;
        }
        File[] files = new File(dataDir, "modules").listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        List<String> modules = new ArrayList<>();
        for (File file : files) {
            String module = read(file);
            Matcher m = APP_ID.matcher(module);
            if (m.find() && m.group(1).equals(appId)) {
                modules.add(module.trim());
            }
        }
        send(exchange, 200, "[" + String.join(",\n", modules) + "]");
    }

    private static boolean isId(String path, String prefix) {
        return path.startsWith(prefix) && ID.matcher(id(path, prefix)).matches();
    }

    private static String id(String path, String prefix) {
        return path.substring(prefix.length());
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        sendFile(exchange, file, "application/json");
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, read(file), type);
        } else {
            notFound(exchange);
        }
    }

    private void sendApp(HttpExchange exchange, File file) throws IOException {
        if (file.isFile() && menuLayout != null) {
            send(exchange, 200, read(file).replaceFirst("\"layout\"\\s*:\\s*\"[^\"]*\"", "\"layout\": \"" + menuLayout + "\""));
        } else {
            sendFile(exchange, file);
        }
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "{\"error\": \"not found\"}");
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, json, "application/json");
    }

    private static void send(HttpExchange exchange, int code, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load " + KEY_STORE, e);
        }
    }
}
