/*
 * Stand-in for the chat push socket the app opens at wss://localhost:8090/chat (api/websocket/WebSocketManager).
 * Built on Java-WebSocket 1.3.0's own WebSocketServer, always over TLS: the app's client wraps every socket in TLS
 * with the default trust managers, so the server presents the self-signed certificate in chat-keystore.jks beside
 * this file (CN=localhost, SAN dns:localhost and ip:127.0.0.1); the JVM that runs the app trusts it through
 * -Djavax.net.ssl.trustStore=stubs/server/chat-keystore.jks (password in KEYSTORE_PASSWORD).
 * Client frames: {"Token":<userId>} first, then {"Listen":<roomId>} per room. When a message is posted over chat
 * REST (StandInServer), every socket listening to that room gets {"UserId":"<sender>","RoomId":<roomId>}, which
 * makes the app fetch the room's new messages. TLS 1.2 only: 1.3.0's SSL channel predates TLS 1.3.
 */
package me.welretor.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

final class ChatSocketServer extends WebSocketServer {

    static final String KEYSTORE_FILE = "chat-keystore.jks";
    static final String KEYSTORE_PASSWORD = "welretor-stub";

    private final Map<WebSocket, Set<Integer>> listening = new ConcurrentHashMap<>();
    private final Map<WebSocket, String> users = new ConcurrentHashMap<>();

    ChatSocketServer(int port) throws IOException, GeneralSecurityException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final SSLContext ssl = sslContext();
        ExecutorService tasks = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-chat-tls");
            t.setDaemon(true);
            return t;
        });
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl, tasks) {
            @Override
            public ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException {
                SSLEngine engine = ssl.createSSLEngine();
                engine.setUseClientMode(false);
                engine.setEnabledProtocols(new String[]{"TLSv1.2"});
                try {
                    return new org.java_websocket.SSLSocketChannel2(channel, engine, exec, key);
                } catch (IOException e) {
                    // 1.3.0 would close the listening socket on this; fail only this connection instead
                    return deadChannel(channel, e);
                }
            }
        });
    }

    private static ByteChannel deadChannel(final SocketChannel channel, final IOException cause) {
        return new ByteChannel() {
            @Override
            public int read(ByteBuffer dst) throws IOException {
                throw cause;
            }

            @Override
            public int write(ByteBuffer src) throws IOException {
                throw cause;
            }

            @Override
            public boolean isOpen() {
                return channel.isOpen();
            }

            @Override
            public void close() throws IOException {
                channel.close();
            }
        };
    }

    /** Starts the selector thread and waits until the port takes connections. */
    void startAndWait() throws IOException {
        start();
        long until = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                new Socket(InetAddress.getLoopbackAddress(), getPort()).close();
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > until) throw e;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    static File keystoreFile() {
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/" + KEYSTORE_FILE);
            if (f.isFile()) return f;
        }
        return new File("stubs/server/" + KEYSTORE_FILE);
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = ChatSocketServer.class.getResourceAsStream(KEYSTORE_FILE);
        if (in == null) in = ChatSocketServer.class.getResourceAsStream("/" + KEYSTORE_FILE);
        if (in == null) in = new FileInputStream(keystoreFile());
        try (InputStream stream = in) {
            ks.load(stream, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLSv1.2");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Tells every socket listening to the room that userId posted in it. */
    void messagePosted(String roomId, String userId) {
        String frame = "{\"UserId\":\"" + userId + "\",\"RoomId\":" + roomId + "}";
        for (Map.Entry<WebSocket, Set<Integer>> e : listening.entrySet()) {
            if (e.getValue().contains(Integer.valueOf(roomId)) && e.getKey().isOpen()) e.getKey().send(frame);
        }
    }

    /** The user ids that are connected and have sent their Token (for tests). */
    Set<String> connectedUsers() {
        return new HashSet<>(users.values());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        listening.put(conn, ConcurrentHashMap.newKeySet());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject frame;
        try {
            JsonReader reader = new JsonReader(new StringReader(message));
            reader.setLenient(true);
            JsonElement e = new JsonParser().parse(reader);
            if (!e.isJsonObject()) return;
            frame = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (frame.has("Token")) users.put(conn, frame.get("Token").getAsString());
        if (frame.has("Listen")) {
            Set<Integer> rooms = listening.get(conn);
            if (rooms != null) rooms.add(frame.get("Listen").getAsInt());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        listening.remove(conn);
        users.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn != null) {
            listening.remove(conn);
            users.remove(conn);
        }
    }
}
