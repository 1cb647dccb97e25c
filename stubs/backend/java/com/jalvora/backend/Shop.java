/*
 * The e-commerce part of the replacement JalvoRa backend (wired into Backend.route): the shop API that the app
 * reaches at R.string.ecommerce_api_url = https://appserver.example:8443/ecommerce. The app is named only by
 * the header X-JalvoRa-App-Id. The data is in {dataDir}/shop/:
 *   settings_{appId}.json  the EcommerceSettings the app parses (currency, vat, shipping, countries, terms, texts)
 *   products_{appId}.json  a JSON array of products {id, created_at, updated_at, version, name, description,
 *                          amount (cents), img [{width, height, url}] (optional), tags [...] (optional)};
 *                          "sold": false marks a product that is no longer sold (never answered)
 * Endpoints (an app without a settings file gets 404 on all of them):
 *   GET  /ecommerce/settings              -> the settings file
 *   GET  /ecommerce/products[?tags=a,b]   -> the products still sold (with one of the tags), in file order
 *   POST /ecommerce/products/batch        {"action":"GET","ids":[...]} -> those of the ids still sold, current version
 *   GET|POST /ecommerce/credentials/tokenization -> {"token": "<client token>"}
 *   POST /ecommerce/orders                {contact, amount_products, amount_shipping, amount_vat,
 *                                          payment_method_nonce, products [{id, quantity, version}]}
 *                                         -> 200 {"id", "status": "paid", "amount_total"} and keeps the order,
 *                                            or an error {"code", "message"} (the codes ShoppingCartActivity.paymentFail handles):
 *      403/304 the shop takes no payments (setAcceptingPayments(false))
 *      400/102 the body is no order (not JSON, no products, an amount or a quantity or version not an integer)
 *      403/104 a product is unknown or no longer sold   403/107 a quantity below 1
 *      403/106 a product's version is not the current one
 *      403/108 amount_products is not the sum of current price x quantity
 *      403/110 amount_shipping is not shipping_cost, or amount_vat not round((products+shipping) * vat.rate / 10000),
 *              or / (10000 + vat.rate) when vat.included
 *      400/301 a contact field is missing (first_name, last_name, address_one, postal_code, city, country, email,
 *              phone; address_two and province are optional) or the e-mail is malformed
 *      400/302 the country is not one of shipping_countries
 *      500/500 the payment gateway is down (setGatewayDown(true))
 *      400/303 no payment_method_nonce        400/305 the payment was declined (a nonce "fake-processor-declined..."
 *              or "fake-gateway-rejected...", as Braintree's test nonces)
 *   A known endpoint with another method answers 405 {"code":101}.
 * Wiring: in Backend.route, "} else if (shop.handle(exchange, method, path)) {" (reads the body only for these paths).
 * For tests: orders() (the kept orders, as JSON), setPrice / removeProduct (change the catalogue: the version goes
 * up), setAcceptingPayments, setGatewayDown, reset(). answer(...) gives an answer without an HttpExchange.
 */
package com.jalvora.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Shop {
    public static final String APP_ID_HEADER = "X-JalvoRa-App-Id";

    private static final String SETTINGS = "/ecommerce/settings";
    private static final String PRODUCTS = "/ecommerce/products";
    private static final String BATCH = "/ecommerce/products/batch";
    private static final String TOKENIZATION = "/ecommerce/credentials/tokenization";
    private static final String ORDERS = "/ecommerce/orders";

    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_-]+");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String[] CONTACT_REQUIRED =
            {"first_name", "last_name", "address_one", "postal_code", "city", "country", "email", "phone"};
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** An answer: the HTTP status and the JSON body. */
    public static final class Answer {
        public final int status;
        public final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }

        @Override
        public String toString() {
            return status + " " + body;
        }
    }

    private final File shopDir;
    /** appId -> product id -> product (as in the file, with the changes made by setPrice/removeProduct) */
    private final Map<String, LinkedHashMap<String, JsonObject>> catalogues = new HashMap<>();
    private final List<String> orders = new ArrayList<>();
    private boolean acceptingPayments = true;
    private boolean gatewayDown = false;

    /** dataDir: the backend's data directory, whose shop/ holds the files (or that shop/ directory itself). */
    public Shop(File dataDir) {
        File shop = new File(dataDir, "shop");
        this.shopDir = shop.isDirectory() ? shop : dataDir;
    }

    /**
     * Answers the request if its path is one of the shop's endpoints, reading the body only then (so a later route
     * can still read it).
     *
     * @return true if answered, false if the path is none of the shop's (nothing read or sent then)
     */
    public boolean handle(HttpExchange exchange, String method, String path) throws IOException {
        return isEndpoint(path) && handle(exchange, method, path, readBody(exchange));
    }

    /** Whether the path is one of the shop's endpoints */
    public static boolean isEndpoint(String path) {
        return SETTINGS.equals(path) || PRODUCTS.equals(path) || BATCH.equals(path)
                || TOKENIZATION.equals(path) || ORDERS.equals(path);
    }

    /**
     * Answers the request if its path is one of the shop's endpoints.
     *
     * @param body the request body ("" when none); only the POSTs (batch, orders) read it
     * @return true if answered, false if the path is none of the shop's (nothing sent then)
     */
    public boolean handle(HttpExchange exchange, String method, String path, String body) throws IOException {
        Answer answer = answer(method, path, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst(APP_ID_HEADER), body);
        if (answer == null) {
            return false;
        }
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return true;
    }

    /** The answer to a request, or null if the path is none of the shop's endpoints. */
    public synchronized Answer answer(String method, String path, String rawQuery, String appId, String body) {
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        boolean allowed;
        switch (path) {
            case SETTINGS:
            case PRODUCTS:
                allowed = get;
                break;
            case BATCH:
            case ORDERS:
                allowed = post;
                break;
            case TOKENIZATION:
                allowed = get || post;
                break;
            default:
                return null;
        }
        if (!allowed) {
            return error(405, 101, method + " is not allowed on " + path);
        }
        JsonObject settings = settings(appId);
        if (settings == null) {
            return error(404, 100, appId == null ? "no " + APP_ID_HEADER + " header" : "no shop for app " + appId);
        }
        try {
            switch (path) {
                case SETTINGS:
                    return new Answer(200, settings.toString());
                case PRODUCTS:
                    return products(appId, tags(rawQuery));
                case BATCH:
                    return batch(appId, body);
                case TOKENIZATION:
                    return token(appId);
                default:
                    return order(appId, settings, body);
            }
        } catch (RuntimeException e) {
            return error(500, 500, "internal error: " + e);
        }
    }

    /** The orders kept, as JSON: the app's order with id, app_id, created_at, status, amount_total and the lines' name and amount. */
    public synchronized List<String> orders() {
        return new ArrayList<>(orders);
    }

    /** Gives the product a new price (cents); its version goes up, updated_at is now. */
    public synchronized void setPrice(String appId, String productId, long amount) {
        JsonObject product = catalogue(appId).get(productId);
        if (product == null) {
            throw new IllegalArgumentException("no product " + productId + " in app " + appId);
        }
        product.addProperty("amount", amount);
        touch(product);
    }

    /** The product is no longer sold: it leaves the list and the batch, and orders of it answer 403/104. */
    public synchronized void removeProduct(String appId, String productId) {
        JsonObject product = catalogue(appId).get(productId);
        if (product == null) {
            throw new IllegalArgumentException("no product " + productId + " in app " + appId);
        }
        product.addProperty("sold", false);
        touch(product);
    }

    /** false: the shop owner cannot receive payments, orders answer 403/304. */
    public synchronized void setAcceptingPayments(boolean accepting) {
        acceptingPayments = accepting;
    }

    /** true: the payment gateway is down, valid orders answer 500. */
    public synchronized void setGatewayDown(boolean down) {
        gatewayDown = down;
    }

    /** Back to the data files: no catalogue changes, no orders, payments accepted, gateway up. */
    public synchronized void reset() {
        catalogues.clear();
        orders.clear();
        acceptingPayments = true;
        gatewayDown = false;
    }

    /** The VAT of an amount as CheckoutFragment.calculateVatAmount computes it (rate in 1/100 %, 2100 = 21 %), its share when included. */
    public static long vat(long amountInCents, int rate, boolean included) {
        double percentageAmount = (double) rate / (included ? 10000.0f + rate : 10000.0f);
        return Math.round((double) amountInCents * percentageAmount);
    }

    // ----------------------------------------------------------------------------------------- endpoints

    private Answer products(String appId, Set<String> tags) {
        JsonArray answer = new JsonArray();
        for (JsonObject product : catalogue(appId).values()) {
            if (sold(product) && (tags.isEmpty() || hasTag(product, tags))) {
                answer.add(forApp(product));
            }
        }
        return new Answer(200, answer.toString());
    }

    private Answer batch(String appId, String body) {
        JsonObject request = object(body);
        if (request == null || !request.has("ids") || !request.get("ids").isJsonArray()) {
            return error(400, 102, "expected {\"action\":\"GET\",\"ids\":[...]}");
        }
        if (request.has("action") && !"GET".equals(string(request, "action"))) {
            return error(400, 102, "unknown action " + request.get("action"));
        }
        Map<String, JsonObject> catalogue = catalogue(appId);
        Set<String> seen = new HashSet<>();
        JsonArray answer = new JsonArray();
        for (JsonElement id : request.getAsJsonArray("ids")) {
            JsonObject product = id.isJsonPrimitive() ? catalogue.get(id.getAsString()) : null;
            if (product != null && sold(product) && seen.add(id.getAsString())) {
                answer.add(forApp(product));
            }
        }
        return new Answer(200, answer.toString());
    }

    private Answer token(String appId) {
        JsonObject token = new JsonObject();
        token.addProperty("version", 2);
        token.addProperty("environment", "sandbox");
        token.addProperty("merchantId", "jalvora_" + appId);
        token.addProperty("authorizationFingerprint", "stub-fingerprint-" + appId);
        token.addProperty("configUrl", "https://api.sandbox.braintreegateway.com:443/merchants/jalvora_" + appId
                + "/client_api/v1/configuration");
        token.addProperty("clientApiUrl", "https://api.sandbox.braintreegateway.com:443/merchants/jalvora_" + appId
                + "/client_api");
        JsonObject answer = new JsonObject();
        answer.addProperty("token", Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8)));
        return new Answer(200, answer.toString());
    }

    private Answer order(String appId, JsonObject settings, String body) {
        if (!acceptingPayments) {
            return error(403, 304, "The shop owner is unable to receive payments.");
        }
        JsonObject order = object(body);
        if (order == null || !order.has("products") || !order.get("products").isJsonArray()
                || order.getAsJsonArray("products").size() == 0) {
            return error(400, 102, "The order has no products.");
        }
        Long amountProducts = integer(order.get("amount_products"));
        Long amountShipping = integer(order.get("amount_shipping"));
        Long amountVat = integer(order.get("amount_vat"));
        if (amountProducts == null || amountShipping == null || amountVat == null) {
            return error(400, 102, "amount_products, amount_shipping and amount_vat must be amounts in cents.");
        }

        // the products: each still sold, in its current version; their sum
        Map<String, JsonObject> catalogue = catalogue(appId);
        long sum = 0;
        JsonArray lines = new JsonArray();
        for (JsonElement element : order.getAsJsonArray("products")) {
            if (!element.isJsonObject()) {
                return error(400, 102, "A product line is no object.");
            }
            JsonObject line = element.getAsJsonObject();
            String id = string(line, "id");
            Long quantity = integer(line.get("quantity"));
            Long version = integer(line.get("version"));
            if (id == null || quantity == null || version == null) {
                return error(400, 102, "A product line lacks its id, quantity or version.");
            }
            JsonObject product = catalogue.get(id);
            if (product == null || !sold(product)) {
                return error(403, 104, "The product " + id + " is no longer sold.");
            }
            if (quantity < 1) {
                return error(403, 107, "The quantity of " + id + " must be at least 1.");
            }
            long current = product.get("version").getAsLong();
            if (version != current) {
                return error(403, 106, "The product " + id + " has changed (version " + current + ").");
            }
            long amount = product.get("amount").getAsLong();
            sum += amount * quantity;
            JsonObject kept = line.deepCopy();
            kept.addProperty("name", string(product, "name"));
            kept.addProperty("amount", amount);
            lines.add(kept);
        }

        // the amounts, as the app computes them (CheckoutFragment)
        if (amountProducts != sum) {
            return error(403, 108, "amount_products is " + amountProducts + ", the products cost " + sum + ".");
        }
        long shippingCost = settings.has("shipping_cost") ? settings.get("shipping_cost").getAsLong() : 0;
        if (amountShipping != shippingCost) {
            return error(403, 110, "amount_shipping is " + amountShipping + ", shipping costs " + shippingCost + ".");
        }
        JsonObject vatSettings = settings.has("vat") && settings.get("vat").isJsonObject()
                ? settings.getAsJsonObject("vat") : new JsonObject();
        int rate = vatSettings.has("rate") ? vatSettings.get("rate").getAsInt() : 0;
        boolean included = vatSettings.has("included") && vatSettings.get("included").getAsBoolean();
        long vat = vat(amountProducts + amountShipping, rate, included);
        if (amountVat != vat) {
            return error(403, 110, "amount_vat is " + amountVat + ", the VAT is " + vat + ".");
        }

        // the contact
        JsonObject contact = order.has("contact") && order.get("contact").isJsonObject()
                ? order.getAsJsonObject("contact") : new JsonObject();
        List<String> missing = new ArrayList<>();
        for (String field : CONTACT_REQUIRED) {
            String value = string(contact, field);
            if (value == null || value.trim().isEmpty()
                    || (field.equals("email") && !EMAIL.matcher(value.trim()).matches())) {
                missing.add(field);
            }
        }
        if (!missing.isEmpty()) {
            return error(400, 301, "Please complete your contact details: " + String.join(", ", missing) + ".");
        }
        String country = string(contact, "country");
        if (!contains(settings.get("shipping_countries"), country)) {
            return error(400, 302, "We do not ship to " + country + ".");
        }

        // the payment
        if (gatewayDown) {
            return error(500, 500, "The payment service is not available.");
        }
        String nonce = string(order, "payment_method_nonce");
        if (nonce == null || nonce.trim().isEmpty()) {
            return error(400, 303, "The payment was not completed.");
        }
        if (nonce.startsWith("fake-processor-declined") || nonce.startsWith("fake-gateway-rejected")) {
            return error(400, 305, "Your payment was declined.");
        }

        long total = amountProducts + amountShipping + (included ? 0 : amountVat);
        String orderId = "order-" + (orders.size() + 1);
        JsonObject kept = order.deepCopy();
        kept.addProperty("id", orderId);
        kept.addProperty("app_id", appId);
        kept.addProperty("created_at", ISO.format(Instant.now()));
        kept.addProperty("status", "paid");
        kept.addProperty("amount_total", total);
        kept.add("products", lines);
        orders.add(kept.toString());

        JsonObject answer = new JsonObject();
        answer.addProperty("id", orderId);
        answer.addProperty("status", "paid");
        answer.addProperty("amount_total", total);
        return new Answer(200, answer.toString());
    }

    // ----------------------------------------------------------------------------------------- data

    /** The app's settings, or null for an unknown app */
    private JsonObject settings(String appId) {
        if (appId == null || !ID.matcher(appId).matches()) {
            return null;
        }
        File file = new File(shopDir, "settings_" + appId + ".json");
        if (!file.isFile()) {
            return null;
        }
        try {
            return JsonParser.parseString(read(file)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /** The app's products by id (loaded from products_{appId}.json on first use) */
    private LinkedHashMap<String, JsonObject> catalogue(String appId) {
        LinkedHashMap<String, JsonObject> catalogue = catalogues.get(appId);
        if (catalogue == null) {
            catalogue = new LinkedHashMap<>();
            File file = new File(shopDir, "products_" + appId + ".json");
            if (ID.matcher(appId).matches() && file.isFile()) {
                try {
                    for (JsonElement product : JsonParser.parseString(read(file)).getAsJsonArray()) {
                        catalogue.put(product.getAsJsonObject().get("id").getAsString(), product.getAsJsonObject());
                    }
                } catch (IOException | RuntimeException e) {
                    throw new IllegalStateException("cannot read " + file, e);
                }
            }
            catalogues.put(appId, catalogue);
        }
        return catalogue;
    }

    private static boolean sold(JsonObject product) {
        return !product.has("sold") || product.get("sold").getAsBoolean();
    }

    private static boolean hasTag(JsonObject product, Set<String> tags) {
        if (!product.has("tags") || !product.get("tags").isJsonArray()) {
            return false;
        }
        for (JsonElement tag : product.getAsJsonArray("tags")) {
            if (tag.isJsonPrimitive() && tags.contains(tag.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The product as the app reads it: name and description always there (the app's getString needs them), no "sold" */
    private static JsonObject forApp(JsonObject product) {
        JsonObject copy = product.deepCopy();
        copy.remove("sold");
        if (!copy.has("name")) {
            copy.addProperty("name", "");
        }
        if (!copy.has("description")) {
            copy.addProperty("description", "");
        }
        return copy;
    }

    private static void touch(JsonObject product) {
        product.addProperty("version", product.get("version").getAsInt() + 1);
        product.addProperty("updated_at", ISO.format(Instant.now()));
    }

    // ----------------------------------------------------------------------------------------- helpers

    /** The tags of "?tags=a,b" (as ProductQueryBuilder writes them), empty when none */
    static Set<String> tags(String rawQuery) {
        Set<String> tags = new HashSet<>();
        if (rawQuery == null) {
            return tags;
        }
        for (String parameter : rawQuery.split("&")) {
            if (parameter.startsWith("tags=")) {
                for (String tag : decode(parameter.substring("tags=".length())).split(",")) {
                    if (!tag.trim().isEmpty()) {
                        tags.add(tag.trim());
                    }
                }
            }
        }
        return tags;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static JsonObject object(String body) {
        try {
            JsonElement element = JsonParser.parseString(body == null ? "" : body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /** The whole number of a JSON number (or null when it is none) */
    private static Long integer(JsonElement element) {
        if (element == null || !element.isJsonPrimitive() || !((JsonPrimitive) element).isNumber()) {
            return null;
        }
        try {
            return new BigDecimal(element.getAsString()).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return null;
        }
    }

    private static boolean contains(JsonElement array, String value) {
        if (array == null || !array.isJsonArray()) {
            return false;
        }
        for (JsonElement element : array.getAsJsonArray()) {
            if (element.isJsonPrimitive() && element.getAsString().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static Answer error(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return new Answer(status, error.toString());
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
