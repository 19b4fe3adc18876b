/*
 * Stand-in for the public client-info service (GET /client-info -> {country-code, mcc, ip, lat,
 * lng}). Places the caller by its address: the first entry of data/client-info.json whose
 * "prefix" starts the address gives the answer; "ip" is the address itself.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public final class ClientInfoServer implements HttpHandler {
    static final String DATA_FILE = "stubs/server/stubserver/data/client-info.json";

    private final JSONArray places;
    private final AtomicInteger requests = new AtomicInteger();

    public ClientInfoServer() {
        try {
            places = new JSONArray(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    /** How many lookups were answered. */
    public int requests() {
        return requests.get();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        try {
            JSONObject answer = new JSONObject().put("ip", address);
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                if (address.startsWith(place.getString("prefix"))) {
                    for (String key : new String[]{"country-code", "mcc", "lat", "lng"}) {
                        answer.put(key, place.get(key));
                    }
                    break;
                }
            }
            requests.incrementAndGet();
            CloudConfigServer.send(exchange, 200, answer.toString());
        } catch (Exception e) {
            CloudConfigServer.send(exchange, 500, String.valueOf(e));
        }
    }
}
