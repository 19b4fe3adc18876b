/*
 * Replacement for the CDN that serves the country flag icons (util.CountryIconUrls, cloud key
 * cm_vpn/country_icon_host): answers GET .../country_icons/default/<mcc>[_<iso>].png with the one
 * placeholder flag in data/flag.png, and 404 for any other path.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class FlagIconServer implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File flag = new File("stubs/server/stubserver/data/flag.png");
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod()) || !path.matches(".*/default/\\d+(_[A-Z]{2})?\\.png")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(flag.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
