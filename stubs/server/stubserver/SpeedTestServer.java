/*
 * Replacement for the speed-test servers the app measures against (assets/speedtest.xml download
 * URLs, the upload URLs the API hands out, the connectivity probes). Under /speedtest:
 *   GET  /speedtest/download  streams DOWNLOAD_SIZE bytes (or ?size=N), so the app's workers can time them;
 *   PUT|POST /speedtest/upload  reads the whole body and counts it;
 *   GET  /speedtest/test      answers "0\r\n", the reply the app's fallback connectivity probe expects;
 *   GET  /speedtest/generate_204  answers 204, like the primary connectivity probe's host.
 * Each transfer runs at most LINK_BYTES_PER_SECOND, like a server behind a real link (and so the
 * device's 32-bit traffic counters the app samples don't wrap within a test).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public final class SpeedTestServer implements HttpHandler {
    public static final int DOWNLOAD_SIZE = 4 * 1024 * 1024;
    public static final long LINK_BYTES_PER_SECOND = 8L * 1024 * 1024;

    private final AtomicLong downloaded = new AtomicLong();
    private final AtomicLong uploaded = new AtomicLong();

    /** Bytes written to download requests so far. */
    public long downloadedBytes() {
        return downloaded.get();
    }

    /** Bytes received by upload requests so far. */
    public long uploadedBytes() {
        return uploaded.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try {
            if (path.endsWith("/download") && "GET".equals(method)) {
                download(exchange, sizeOf(exchange.getRequestURI().getQuery()));
            } else if (path.endsWith("/upload") && ("PUT".equals(method) || "POST".equals(method))) {
                upload(exchange);
            } else if (path.endsWith("/test")) {
                byte[] body = "0\r\n".getBytes(StandardCharsets.US_ASCII);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else if (path.endsWith("/generate_204")) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private static int sizeOf(String query) {
        if (query != null && query.startsWith("size=")) {
            try {
                return Integer.parseInt(query.substring(5));
            } catch (NumberFormatException ignored) {
            }
        }
        return DOWNLOAD_SIZE;
    }

    private void download(HttpExchange exchange, int size) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, size);
        byte[] block = new byte[64 * 1024];
        OutputStream out = exchange.getResponseBody();
        long start = System.nanoTime();
        try {
            for (int left = size; left > 0; ) {
                int n = Math.min(left, block.length);
                out.write(block, 0, n);
                downloaded.addAndGet(n);
                left -= n;
                pace(start, size - left);
            }
        } catch (IOException closedByClient) {
            // The app stops its workers mid-transfer.
        }
    }

    /** Waits until done bytes fit the link's rate since start. */
    private static void pace(long start, long done) {
        long due = start + done * 1_000_000_000L / LINK_BYTES_PER_SECOND;
        long wait = due - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] block = new byte[64 * 1024];
        long total = 0;
        long start = System.nanoTime();
        try (InputStream in = exchange.getRequestBody()) {
            for (int n; (n = in.read(block)) > 0; ) {
                uploaded.addAndGet(n);
                total += n;
                pace(start, total);
            }
        } catch (IOException closedByClient) {
            // The app cancels uploads mid-body when the phase ends.
            return;
        }
        byte[] body = ("{\"received\":" + total + "}").getBytes(StandardCharsets.US_ASCII);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }
}
