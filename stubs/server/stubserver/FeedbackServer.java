/*
 * Replacement for the app's feedback server (FeedbackHelper.uploadReport). It takes the multipart
 * form the app posts, checks it (form fields app_id, type "feedback", version and a non-empty
 * content; file parts named log or image_N), keeps each accepted report in memory and answers as
 * the client expects: HTTP 200 with {"code":0}, or HTTP 400 with a non-zero code and the reason.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FeedbackServer implements HttpHandler {

    /** One accepted report: its form fields in order, and its files by part name. */
    public static final class Report {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
    }

    private static final Pattern DISPOSITION =
            Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    private final List<Report> reports = Collections.synchronizedList(new ArrayList<>());

    public List<Report> reports() {
        return reports;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Matcher m = type == null ? null : Pattern.compile("boundary=(\\S+)").matcher(type);
            if (!"POST".equals(exchange.getRequestMethod()) || m == null || !m.find()) {
                answer(exchange, 400, "{\"code\":1,\"msg\":\"multipart POST expected\"}");
                return;
            }
            Report report = parse(CloudConfigServer.readAll(in), m.group(1));
            String problem = check(report);
            if (problem != null) {
                answer(exchange, 400, "{\"code\":2,\"msg\":\"" + problem + "\"}");
                return;
            }
            reports.add(report);
            answer(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
        }
    }

    private static Report parse(byte[] body, String boundary) {
        Report report = new Report();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headersEnd + 4))];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);
            Matcher d = DISPOSITION.matcher(headers);
            if (d.find()) {
                if (d.group(2) != null) {
                    report.fileNames.put(d.group(1), d.group(2));
                    report.files.put(d.group(1), data);
                } else {
                    report.fields.put(d.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        return report;
    }

    private static String check(Report report) {
        if (isEmpty(report.fields.get("app_id")) || isEmpty(report.fields.get("version"))) {
            return "app_id and version are required";
        }
        if (!"feedback".equals(report.fields.get("type"))) {
            return "type must be feedback";
        }
        if (isEmpty(report.fields.get("content"))) {
            return "content is required";
        }
        for (String part : report.files.keySet()) {
            if (!part.equals("log") && !part.matches("image_\\d+")) {
                return "unknown file part " + part;
            }
        }
        return null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
