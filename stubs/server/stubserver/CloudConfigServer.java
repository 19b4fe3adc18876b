/*
 * Stand-in for the cloud-config server (the deepcloudconfig engine's remote end). Serves the config
 * items of data/cloudconfig.json: {"<product>": {"<bucket>": {"<key>": value, …}, …}}. The
 * version of a product's data is a checksum of its items, so any change gives a new version; a
 * request whose version= matches gets {"version": v} without items (nothing to update). POSTs to
 * /cloudconfig/report are kept in reports().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public final class CloudConfigServer implements HttpHandler {
    static final String DATA_FILE = "stubs/server/stubserver/data/cloudconfig.json";

    private final JSONObject data;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    public CloudConfigServer() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    /** Changes one value of the served data (as an operator would edit the config). */
    public synchronized void put(String product, String bucket, String key, Object value) throws Exception {
        JSONObject buckets = data.optJSONObject(product);
        if (buckets == null) {
            data.put(product, buckets = new JSONObject());
        }
        JSONObject items = buckets.optJSONObject(bucket);
        if (items == null) {
            buckets.put(bucket, items = new JSONObject());
        }
        items.put(key, value);
    }

    public List<String> reports() {
        return reports;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                reports.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                send(exchange, 200, "{}");
                return;
            }
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            send(exchange, 200, answer(query.get("product"), query.get("version")).toString());
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    synchronized JSONObject answer(String product, String clientVersion) throws Exception {
        JSONArray items = new JSONArray();
        JSONObject buckets = product == null ? null : data.optJSONObject(product);
        if (buckets != null) {
            for (String bucket : sorted(buckets.keys())) {
                items.put(new JSONObject().put("bucket", bucket).put("content", buckets.getJSONObject(bucket).toString()));
            }
        }
        CRC32 crc = new CRC32();
        crc.update(items.toString().getBytes(StandardCharsets.UTF_8));
        String version = Long.toHexString(crc.getValue());
        JSONObject answer = new JSONObject().put("version", version);
        if (!version.equals(clientVersion)) {
            answer.put("items", items);
        }
        return answer;
    }

    private static List<String> sorted(java.util.Iterator<String> keys) {
        List<String> list = new ArrayList<String>();
        while (keys.hasNext()) {
            list.add(keys.next());
        }
        Collections.sort(list);
        return list;
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
