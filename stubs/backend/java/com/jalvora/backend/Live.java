/*
 * Replacement of the backend's live-preview web socket (the viewer's EmptyAppActivity waits on it while an app
 * has nothing to show, its navigation screen while it shows one): wss on 127.0.0.1 with the backend's key, on the
 * port after the backend's. Its plain-text messages:
 *   from a client: first the id of the app it shows; "?" (its heartbeat), answered "42";
 *                  "subscribe <moduleId>" and "unsubscribe <moduleId>": a module it shows, or no longer shows
 *   to a client:   "app <appId>" when the editor saved the app (changed), to every client of that app;
 *                  "module <moduleId>" when it saved a module (moduleChanged), to every client that shows it
 */
package com.jalvora.backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

class Live extends WebSocketServer {
    private final Map<WebSocket, String> appIds = new ConcurrentHashMap<>();
    private final Map<WebSocket, Set<String>> shownModules = new ConcurrentHashMap<>();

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
        } else if (message.startsWith("subscribe ")) {
            shownModules(conn).add(message.substring("subscribe ".length()));
        } else if (message.startsWith("unsubscribe ")) {
            shownModules(conn).remove(message.substring("unsubscribe ".length()));
        } else {
            appIds.putIfAbsent(conn, message);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        appIds.remove(conn);
        shownModules.remove(conn);
    }

    private Set<String> shownModules(WebSocket conn) {
        return shownModules.computeIfAbsent(conn, c -> ConcurrentHashMap.newKeySet());
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
    }

    @Override
    public void onStart() {
    }

    /** The clients that said they show this app or module */
    int clients(String id) {
        int n = 0;
        for (Map.Entry<WebSocket, String> client : appIds.entrySet()) {
            n += id.equals(client.getValue()) || shownModules(client.getKey()).contains(id) ? 1 : 0;
        }
        return n;
    }

    void changed(String appId) {
        for (Map.Entry<WebSocket, String> client : appIds.entrySet()) {
            if (client.getValue().equals(appId) && client.getKey().isOpen()) {
                client.getKey().send("app " + appId);
            }
        }
    }

    void moduleChanged(String moduleId) {
        for (Map.Entry<WebSocket, Set<String>> client : shownModules.entrySet()) {
            if (client.getValue().contains(moduleId) && client.getKey().isOpen()) {
                client.getKey().send("module " + moduleId);
            }
        }
    }
}
