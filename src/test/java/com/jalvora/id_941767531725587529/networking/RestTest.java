/*
 * Runs Rest requests and RssReader against a JDK HttpServer or HttpsServer bound to the loopback
 * address on a free port. start() installs one handler that routes by path: a fixed RSS feed, a
 * bare 302, an echo of the method, selected headers and the body as JSON, and a JSON 404 for
 * anything else. Each test starts its own server, kept in a field so the @After method can stop
 * it, and builds URLs from a scheme plus the host and port start() returns. The assertions check
 * status codes, bodies, what was saved to the app's files, and which headers reached the server.
 */
package com.jalvora.id_941767531725587529.networking;

import android.content.ContentValues;
import android.content.Context;

import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.application.util.rssReader.RssItem;
import com.jalvora.id_941767531725587529.application.util.rssReader.RssReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rest and RssReader against servers on loopback
 */
@RunWith(RobolectricTestRunner.class)
public class RestTest {

    /**
     * The two items cover two sources each for image and author: the first has content:encoded
     * with an img tag, dc:creator and a pubDate; the second has an enclosure and a plain author
     * but no date.
     */
    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
            + "<channel><title>News</title><link>https://example.org</link>"
            + "<item><title>First</title><link>https://example.org/1</link><description>Short</description>"
            + "<content:encoded><![CDATA[<p><img src=\"https://example.org/1.png\"/>Long</p>]]></content:encoded>"
            + "<dc:creator>Ada</dc:creator><pubDate>Tue, 02 May 2017 10:00:00 +0000</pubDate></item>"
            + "<item><title>Second</title><link>https://example.org/2</link><description>Other</description>"
            + "<enclosure url=\"https://example.org/2.jpg\" type=\"image/jpeg\"/><author>bob@example.org</author></item>"
            + "</channel></rss>";

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stop() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private String start(HttpServer s) throws Exception {
        server = s;
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The \A delimiter makes the whole body a single token; an empty body leaves no token,
            // hence the hasNext check.
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String request = scanner.hasNext() ? scanner.next() : "";
            switch (path) {
                case "/feed":
                    answer(exchange, 200, FEED);
                    break;
                case "/moved":
                    answer(exchange, 302, "");
                    break;
                case "/echo":
                    // getFirst gives null for a missing header, and string concatenation turns
                    // that into the text "null"; the request body is spliced in as raw JSON, or as
                    // null when it is empty.
                    answer(exchange, 201, "{\"method\":\"" + exchange.getRequestMethod() + "\",\"type\":\""
                            + exchange.getRequestHeaders().getFirst("Content-Type") + "\",\"token\":\""
                            + exchange.getRequestHeaders().getFirst("Authorization") + "\",\"app\":\""
                            + exchange.getRequestHeaders().getFirst("X-JalvoRa-App-Id") + "\",\"body\":" + (request.isEmpty() ? "null" : request) + "}");
                    break;
                default:
                    answer(exchange, 404, "{\"code\":404,\"message\":\"not found\"}");
            }
        });
        server.start();
        // Port 0 was requested, so the actual port is read from the bound address.
        return "://" + (server instanceof HttpsServer ? "appserver.example" : "127.0.0.1") + ":" + server.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is sent before the body; for an empty body it is 0, which HttpExchange treats
        // as chunked encoding that then carries no data.
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Response call(Rest.Builder builder) {
        return builder.build().call();
    }

    @Test
    public void answersWithStatusAndBodyAndSavesOnlyWhenAsked() throws Exception {
        String base = "http" + start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));

        ContentValues headers = new ContentValues();
        headers.put("Authorization", "Bearer t1");
        // saveData("echo") asks Rest to keep the answer under app "42" as the file "echo"; the
        // only header given is a bearer token.
        Response posted = call(new Rest.Builder(context, base + "/echo", "42").method("POST")
                .body(new JSONObject().put("post_id", "7")).headers(headers).saveData("echo"));
        assertEquals(201, posted.getResponseCode());
        JSONObject echo = new JSONObject(posted.getBody());
        assertEquals("POST", echo.getString("method"));
        // The content type reaches the server as application/json, although only Authorization was
        // passed in the headers.
        assertEquals("application/json", echo.getString("type"));
        assertEquals("Bearer t1", echo.getString("token"));
        assertEquals("7", echo.getJSONObject("body").getString("post_id"));
        // the app headers go only to the app's own backend
        assertEquals("null", echo.getString("app"));
        // The saved file matches the response body once trimmed.
        assertEquals(posted.getBody(), Util.getStringFromFile(Util.getFile(context, "42", "echo")).trim());

        // A 404 still yields its JSON error body, but nothing is saved even though saveData was
        // given.
        Response missing = call(new Rest.Builder(context, base + "/nothing", "42").saveData("nothing"));
        assertEquals(404, missing.getResponseCode());
        assertEquals("not found", new JSONObject(missing.getBody()).getString("message"));
        assertTrue(!Util.getFile(context, "42", "nothing").exists());

        // a redirect that is not followed has no error body
        Response moved = call(new Rest.Builder(context, base + "/moved", "42"));
        assertEquals(302, moved.getResponseCode());
        assertNull(moved.getBody());
    }

    @Test
    public void failedRequestHasNoCodeAndNoBody() throws Exception {
        String base = "http" + start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        server.stop(0);
        // The server is already stopped, so the connection fails; code -1 with a null body marks a
        // request that got no answer, and an empty URL also gives -1.
        Response failed = call(new Rest.Builder(context, base + "/echo", "42"));
        assertEquals(-1, failed.getResponseCode());
        assertNull(failed.getBody());
        assertEquals(-1, call(new Rest.Builder(context, "", "42")).getResponseCode());
    }

    @Test
    public void ownBackendGetsTheAppHeadersOverThePinnedCertificate() throws Exception {
        // The server side of TLS: the PKCS12 store under stubs/backend supplies the key and
        // certificate the server presents.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/backend/appserver.p12")) {
            keys.load(in, "jalvora".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "jalvora".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the defaults; the server only needs
        // its own key.
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));

        // The builder gets the served app's id and the HTTPS host name from start(), and for this
        // request the app id header reaches the server.
        Response response = call(new Rest.Builder(context, "https" + start(https) + "/echo", "941767531725587529"));
        assertEquals(201, response.getResponseCode());
        assertEquals("941767531725587529", new JSONObject(response.getBody()).getString("app"));
    }

    @Test
    public void rssReaderReadsTheItemsOfAFeed() throws Exception {
        String base = "http" + start(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        // Items come back in feed order.
        List<RssItem> items = new RssReader(base + "/feed").getItems();
        assertEquals(2, items.size());
        RssItem first = items.get(0);
        assertEquals("First", first.getTitle());
        assertEquals("https://example.org/1", first.getLink());
        assertEquals("Short", first.getDescription());
        assertTrue(first.getContent().contains("Long"));
        assertEquals("https://example.org/1.png", first.getImageUrl());
        assertEquals("Ada", first.getAuthor());
        // The pubDate, with its offset, is parsed into epoch milliseconds; the second item has no
        // pubDate and gives null.
        assertEquals(1493719200000L, first.getPubDate().getTime());
        assertEquals("https://example.org/2.jpg", items.get(1).getImageUrl());
        assertEquals("bob@example.org", items.get(1).getAuthor());
        assertNull(items.get(1).getPubDate());

        // A 404 from the server yields an empty list rather than an exception.
        assertTrue(new RssReader(base + "/nothing").getItems().isEmpty());
    }
}
