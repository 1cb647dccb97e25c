/*
 * Replacement of the JalvoRa backend, for running and testing the app without the real server.
 *
 * HTTPS on 127.0.0.1 with the key in stubs/backend/appserver.p12 (the certificate the app pins); the app
 * reaches it as https://appserver.example:8443/api. It answers from a data directory:
 *   GET /api/apps/{appId}           -> apps/{appId}.json
 *   GET /api/modules/batch/{appId}  -> JSON array of the modules/*.json whose "app_id" is appId
 *   GET /api/modules/{moduleId}     -> modules/{moduleId}.json
 *   GET /api/version                -> {"value": the newest viewer version} (setAppVersion)
 *   GET /feeds/{name}.xml           -> feeds/{name}.xml (RSS feeds of the sample app's modules)
 *   GET /api/mods_data/{moduleId}/messages?where={"topic_id":[...]}
 *                                   -> the messages of messages/{moduleId}.json with one of those topic_ids
 *   POST /api/forms/submit          -> keeps the form's JSON, 200 (the sample forms' post_url)
 *   POST /forms/email               -> the mail relay (mail-service.example, port 443): keeps the mail,
 *                                      200, or 400 when it lacks to, from, subject or form
 *   the e-commerce calls (settings, products, cart check, payment token, orders): see Shop
 *   the end-user, social and translation calls: see Social
 * and, for the directions service (maps.googleapis.com, port 443):
 *   GET /maps/api/directions/json?origin=..&destination=.. -> a route computed by Directions
 * and, for the cat-image service (thecatapi.com, on port 443 with alsoListenOn(443)):
 *   GET /api/images/get?results_per_page=N -> XML with N image urls, taken in turn from cats/
 *   GET /images/{name}.png          -> cats/{name}.png
 * Anything else is 404. The query (the app sends ?platform=android) is ignored.
 * setMenuLayout(layout) serves the apps with another design.menu.layout ("gridmenu", "swipetabs", ...).
 * The live-preview web socket is on the next port (wss://appserver.example:8444/live): see Live. setApp(appId, json)
 * serves an app's data as the editor changed it (null: its file again) and tells that app's clients; setModule(moduleId,
 * json) does the same for a module and tells the clients that show it.
 *
 * Tests: Backend.start(port, dataDir), then requests() / lastHeader(name), then stop().
 * On its own: java com.jalvora.backend.Backend [port [dataDir]] (8443 and stubs/backend/data by default).
 */
package com.jalvora.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
    private static final String MODS_DATA = "/api/mods_data/";
    private static final String CAT_IMAGES = "/images/";

    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_-]+");
    private static final Pattern APP_ID = Pattern.compile("\"app_id\"\\s*:\\s*\"?([A-Za-z0-9_-]+)");

    private final File dataDir;
    private final HttpsServer server;
    private final List<HttpsServer> moreServers = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private Headers lastHeaders = new Headers();
    private volatile String menuLayout;
    private volatile String appVersion = "3.3.3.56";
    private final Social social;
    private final Shop shop;
    private final List<String> forms = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private final Map<String, String> changedApps = new ConcurrentHashMap<>();
    private final Map<String, String> changedModules = new ConcurrentHashMap<>();
    private final Live live;

    private Backend(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        social = new Social(dataDir);
        shop = new Shop(dataDir);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        SSLContext sslContext = sslContext();
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        live = new Live(port + 1, sslContext);
    }

    public static Backend start(int port, File dataDir) throws IOException {
        Backend backend = new Backend(port, dataDir);
        backend.server.start();
        backend.live.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
        try {
            live.stop(0);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (HttpsServer more : moreServers) {
            more.stop(0);
        }
    }

    /** Serves the same on another port too (443 for the hosts whose urls the app has without a port). */
    public void alsoListenOn(int port) throws IOException {
        HttpsServer more = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        more.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        more.createContext("/", this::handle);
        more.start();
        moreServers.add(more);
    }

    /** The requests received so far, as "METHOD path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The end-user and social part, with what a test needs of it (verification links, reset codes) */
    public Social social() {
        return social;
    }

    /** The e-commerce part: its orders and switches for tests */
    public Shop shop() {
        return shop;
    }

    /** The bodies of the forms posted to /api/forms/submit, and of the mails the relay took */
    public synchronized List<String> forms() {
        return new ArrayList<>(forms);
    }

    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    /** A header of the last request (e.g. X-JalvoRa-App-Id, X-JalvoRa-Viewer), or null. */
    public synchronized String lastHeader(String name) {
        return lastHeaders.getFirst(name);
    }

    /** The newest version of the viewer app, which GET /api/version answers */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /** Serves the apps with this design.menu.layout instead of their own; null: their own. */
    public void setMenuLayout(String menuLayout) {
        this.menuLayout = menuLayout;
    }

    /** Serves this data for the app (null: its file again), as the editor saves it, and tells its live clients */
    public void setApp(String appId, String json) {
        if (json == null) {
            changedApps.remove(appId);
        } else {
            changedApps.put(appId, json);
        }
        live.changed(appId);
    }

    /** Serves this data for the module (null: its file again), as the editor saves it, and tells the clients showing it */
    public void setModule(String moduleId, String json) {
        if (json == null) {
            changedModules.remove(moduleId);
        } else {
            changedModules.put(moduleId, json);
        }
        live.moduleChanged(moduleId);
    }

    /** How many live-preview clients said they show this app or module */
    public int liveClients(String id) {
        return live.clients(id);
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
        if (method.equals("GET") && path.equals("/api/version")) {
            send(exchange, 200, "{\"value\": \"" + appVersion + "\"}");
        } else if (method.equals("GET") && isId(path, MODULES_BATCH)) {
            moduleBatch(exchange, id(path, MODULES_BATCH));
        } else if (method.equals("GET") && isId(path, MODULES) && changedModules.containsKey(id(path, MODULES))) {
            send(exchange, 200, changedModules.get(id(path, MODULES)));
        } else if (method.equals("GET") && isId(path, MODULES)) {
            sendFile(exchange, new File(dataDir, "modules/" + id(path, MODULES) + ".json"));
        } else if (method.equals("GET") && isId(path, APPS)) {
            sendApp(exchange, id(path, APPS));
        } else if (method.equals("POST") && path.equals("/api/forms/submit")) {
            String form = readBody(exchange);
            synchronized (this) {
                forms.add(form);
            }
            send(exchange, 200, "{}");
        } else if (method.equals("POST") && path.equals("/forms/email")) {
            mail(exchange, readBody(exchange));
        } else if (method.equals("GET") && path.startsWith(MODS_DATA) && path.endsWith("/messages")) {
            messages(exchange, path.substring(MODS_DATA.length(), path.length() - "/messages".length()),
                    exchange.getRequestURI().getQuery());
        } else if (method.equals("GET") && path.equals("/maps/api/directions/json")) {
            send(exchange, 200, Directions.answer(exchange.getRequestURI().getRawQuery()));
        } else if (method.equals("GET") && path.equals("/api/images/get")) {
            catImages(exchange, exchange.getRequestURI().getQuery());
        } else if (method.equals("GET") && path.endsWith(".png") && isId(path.substring(0, path.length() - 4), CAT_IMAGES)) {
            File image = new File(dataDir, "cats/" + path.substring(CAT_IMAGES.length()));
            byte[] bytes = image.isFile() ? Files.readAllBytes(image.toPath()) : null;
            if (bytes == null) {
                notFound(exchange);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else if (method.equals("GET") && path.endsWith(".xml") && isId(path.substring(0, path.length() - 4), FEEDS)) {
            sendFile(exchange, new File(dataDir, path.substring(1)), "application/rss+xml");
        } else if (shop.handle(exchange, method, path)) {
            return;
        } else if (social.handle(exchange, method, path, exchange.getRequestURI().getRawQuery(), readBody(exchange))) {
            return;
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
            String module = changedModules.getOrDefault(file.getName().replace(".json", ""), read(file));
            Matcher m = APP_ID.matcher(module);
            if (m.find() && m.group(1).equals(appId)) {
                modules.add(module.trim());
            }
        }
        send(exchange, 200, "[" + String.join(",\n", modules) + "]");
    }

    private void mail(HttpExchange exchange, String body) throws IOException {
        JsonObject mail;
        try {
            mail = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            mail = new JsonObject();
        }
        for (String needed : new String[]{"to", "from", "subject", "form"}) {
            if (!mail.has(needed)) {
                send(exchange, 400, "{\"error\": \"" + needed + " missing\"}");
                return;
            }
        }
        synchronized (this) {
            mails.add(body);
        }
        send(exchange, 200, "{}");
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The module's messages whose topic_id is one of the where query's {"topic_id": [...]} */
    private void messages(HttpExchange exchange, String moduleId, String query) throws IOException {
        File file = new File(dataDir, "messages/" + moduleId + ".json");
        if (!ID.matcher(moduleId).matches() || !file.isFile() || query == null || !query.startsWith("where=")) {
            notFound(exchange);
            return;
        }
        JsonArray topics = JsonParser.parseString(query.substring("where=".length())).getAsJsonObject().getAsJsonArray("topic_id");
        JsonArray found = new JsonArray();
        for (JsonElement message : JsonParser.parseString(read(file)).getAsJsonObject().getAsJsonArray("messages")) {
            if (topics.contains(message.getAsJsonObject().get("topic_id"))) {
                found.add(message);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", found);
        send(exchange, 200, answer.toString());
    }

    /** As the cat-image service answers: results_per_page image urls, the images of cats/ in turn */
    private void catImages(HttpExchange exchange, String query) throws IOException {
        Matcher count = Pattern.compile("results_per_page=([0-9]+)").matcher(query == null ? "" : query);
        int n = count.find() ? Integer.parseInt(count.group(1)) : 1;
        String[] names = new File(dataDir, "cats").list((dir, name) -> name.endsWith(".png"));
        Arrays.sort(names);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><response><data><images>");
        for (int i = 0; i < n; i++) {
            xml.append("<image><url>https://thecatapi.com/images/").append(names[i % names.length])
                    .append("</url><id>").append(i).append("</id></image>");
        }
        send(exchange, 200, xml.append("</images></data></response>").toString(), "text/xml");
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

    private void sendApp(HttpExchange exchange, String appId) throws IOException {
        File file = new File(dataDir, "apps/" + appId + ".json");
        if (changedApps.containsKey(appId)) {
            send(exchange, 200, changedApps.get(appId));
        } else if (file.isFile() && menuLayout != null) {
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
