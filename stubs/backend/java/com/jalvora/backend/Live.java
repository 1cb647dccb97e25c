/*
 * Replacement of the backend's live-preview web socket (the viewer's EmptyAppActivity waits on it while an app
 * has nothing to show): wss on 127.0.0.1 with the backend's key, on the port after the backend's.
 * A client first sends the id of the app it shows; "?" (its heartbeat) is answered "42"; changed(appId) sends
 * "changed" to every client of that app.
 */
package com.jalvora.backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

class Live extends WebSocketServer {
    private final Map<WebSocket, String> appIds = new ConcurrentHashMap<>();

    Live(int port, SSLContext sslContext) {
        super(new InetSocketAddress("127.0.0.1", port));
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (message.equals("?")) {
            conn.send("42");
        } else {
            appIds.putIfAbsent(conn, message);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        appIds.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
    }

    @Override
    public void onStart() {
    }

    /** The clients that said they show this app */
    int clients(String appId) {
        int n = 0;
        for (String id : appIds.values()) {
            n += id.equals(appId) ? 1 : 0;
        }
        return n;
    }

    void changed(String appId) {
        for (Map.Entry<WebSocket, String> client : appIds.entrySet()) {
            if (client.getValue().equals(appId) && client.getKey().isOpen()) {
                client.getKey().send("changed");
            }
        }
    }
}
