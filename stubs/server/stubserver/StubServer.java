/*
 * Stand-in for the app's remote servers, which can't be had here: one small HTTP server on this
 * machine (port 8089, or -Dstub.port) that hosts each replacement under its own path. Tests start it
 * in-process; the README's start command starts it before the app. Each replacement is a class of
 * this folder, added to the list in the constructor.
 */
package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    public static final int PORT = Integer.getInteger("stub.port", 8089);
    public static final String BASE = "http://127.0.0.1:" + PORT;

    private static StubServer running;

    private final HttpServer server;
    private final Map<String, HttpHandler> handlers = new LinkedHashMap<>();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // one line each replacement: handlers.put("/path", new SomeServer());
        handlers.put("/feedback/report", new FeedbackServer());
        handlers.put("/cloudconfig", new CloudConfigServer());
        handlers.put("/kinfoc", new InfocServer());
        handlers.put("/client-info", new ClientInfoServer());
        handlers.put("/static/splash_blocked.txt", new SplashBlockListServer());
        handlers.put("/speedtest", new SpeedTestServer());
        handlers.put("/vpn", new ApiServer());
        handlers.put("/callblock/country_icons", new FlagIconServer());
        for (Map.Entry<String, HttpHandler> e : handlers.entrySet()) {
            server.createContext(e.getKey(), e.getValue());
        }
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer();
            running.server.start();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends HttpHandler> T handler(String path) {
        return (T) handlers.get(path);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub servers on " + BASE + ": " + running.handlers.keySet());
    }
}
