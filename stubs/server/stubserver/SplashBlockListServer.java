/*
 * Replacement for the file host that serves the splash ad block-word list (SplashBlockFilter,
 * cloud key inter_ad/filter_list): answers GET with data/splash_blocked.txt, one comma-separated line.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class SplashBlockListServer implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File list = new File("stubs/server/stubserver/data/splash_blocked.txt");
        if (!"GET".equals(exchange.getRequestMethod()) || !list.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(list.toPath());
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
