// Stand-in for the app's own backend server (HTTP API, media files and socket.io on one host and port), which can't be had here.
package backend;

import com.google.gson.JsonObject;
import io.socket.engineio.server.EngineIoServer;
import io.socket.engineio.server.JettyWebSocketHandler;
import io.socket.socketio.server.SocketIoServer;
import io.socket.socketio.server.SocketIoSocket;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.server.NativeWebSocketServletContainerInitializer;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeFilter;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Listens on 127.0.0.1. Use: {@code BackendServer s = BackendServer.start(0); s.baseUrl(); s.stop();}
 * or run main with a port argument (0 or none picks a free port).
 */
public final class BackendServer {
    /**
     * Set by tests only, as the PayPal stand-in's PaymentActivity.testConfirmation is: above 0, PayPal is taken to
     * have approved each pending payment for this amount. The app never sets it; by default nothing is verified.
     */
    public static volatile double testPayPalAmount;

    private final Api api = new Api();
    private final Server jetty;
    private final String baseUrl;
    private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-socket-ping");
        t.setDaemon(true);
        return t;
    });
    /** The user each socket was bound to by "auth", and the time of each user's last "pong". */
    private final Map<SocketIoSocket, String> owners = new ConcurrentHashMap<>();
    private final Map<String, Long> pongs = new ConcurrentHashMap<>();

    private BackendServer(int port) throws Exception {
        EngineIoServer engineIo = new EngineIoServer();
        new SocketIoServer(engineIo).namespace("/").on("connection", args -> onSocket((SocketIoSocket) args[0]));
        api.push = this::emit;

        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest rq, HttpServletResponse rs) throws IOException {
                engineIo.handleRequest(new HttpServletRequestWrapper(rq) {
                    @Override
                    public boolean isAsyncSupported() {
                        return false;
                    }
                }, rs);
            }
        }), "/socket.io/*");
        ServletHolder apiHolder = new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest rq, HttpServletResponse rs) throws IOException {
                api.serve(rq, rs);
            }
        });
        apiHolder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        context.addServlet(apiHolder, "/");
        NativeWebSocketServletContainerInitializer.configure(context,
                (sc, ws) -> ws.addMapping("/socket.io/*", (rq, rs) -> new JettyWebSocketHandler(engineIo)));
        WebSocketUpgradeFilter.configure(context);

        jetty = new Server(new InetSocketAddress("127.0.0.1", port));
        jetty.setHandler(context);
        jetty.start();
        baseUrl = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
        pinger.scheduleAtFixedRate(() -> owners.keySet().forEach(this::ping), 25, 25, TimeUnit.SECONDS);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static BackendServer start(int port) throws Exception {
        return new BackendServer(port);
    }

    /** The value for NativeApi.setBaseUrl, e.g. http://127.0.0.1:PORT (no trailing slash). */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() throws Exception {
        pinger.shutdownNow();
        jetty.stop();
    }

    /** Changes a setting (e.g. free_minutes, start_balance, teacher_percent) as GET /api/settings gives it. */
    public void setSetting(String name, String value) {
        synchronized (api) {
            api.settings.computeIfAbsent(name, k -> new String[]{"", ""})[0] = value;
        }
    }

    /** Sets a user's "activated" flag as a reviewer would (the stand-in activates teachers when saved); for tests. */
    public void setActivated(String userId, boolean activated) {
        synchronized (api) {
            api.users.get(userId).addProperty("activated", activated);
        }
    }

    /** Points twitter4j (its twitter4j.* system properties, read by each new ConfigurationBuilder) at this server. */
    public void pointTwitter4j() {
        System.setProperty("twitter4j.oauth.requestTokenURL", baseUrl + "/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", baseUrl + "/oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", baseUrl + "/oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", baseUrl + "/oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", baseUrl + "/1.1/");
    }

    /** Number of statuses posted through the Twitter stand-in. */
    public int twitterStatusCount() {
        synchronized (api) {
            return api.twitter.statuses.size();
        }
    }

    /** What POST /api/messaging/start-chat and message-sent received, oldest first, as "kind from to: message". */
    public List<String> messaging() {
        synchronized (api) {
            List<String> out = new ArrayList<>();
            for (JsonObject m : api.messages)
                out.add(m.get("kind").getAsString() + " " + m.get("from").getAsString() + " " + m.get("to").getAsString() + ": " + m.get("message").getAsString());
            return out;
        }
    }

    /** When a socket of this user last answered the server's "ping" with "pong" (epoch ms), or 0. */
    public long lastPong(String userId) {
        return pongs.getOrDefault(userId, 0L);
    }

    private void onSocket(SocketIoSocket socket) {
        socket.on("auth", args -> {
            JSONObject auth = args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject();
            String userId = auth.optString("_id");
            if (!api.tokenMatches(userId, auth.optString("token"))) return;
            owners.put(socket, userId);
            ping(socket);
        });
        socket.on("pong", args -> {
            String userId = owners.get(socket);
            if (userId != null) pongs.put(userId, System.currentTimeMillis());
        });
        socket.on("disconnect", args -> owners.remove(socket));
    }

    private void ping(SocketIoSocket socket) {
        socket.send("ping", json("{\"beat\":\"1\"}"));
    }

    // Under Robolectric org.json comes from android-all, whose JSONObject(String) throws a checked exception.
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void emit(String userId, String event, JsonObject data) {
        owners.forEach((s, owner) -> {
            if (owner.equals(userId)) s.send(event, json(data.toString()));
        });
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on " + server.baseUrl());
        server.jetty.join();
    }
}
