/*
 * Stand-in for the waste-collection service's server (PHP, not reachable here), on the JDK alone.
 * It serves the four calls the app makes, under the addresses in res/values/strings.xml:
 *   /notifiche?timestamp=S          the notifications of the JSON file (re-read on each call)
 *                                   whose "data" (seconds) is newer than S, as {"data":[...]}
 *   /codici_notifiche               the server ids the file still holds, as {"data":["1","2"]}
 *   /token?id_utente=U&token=T      keeps the device's push token
 *   /segnalazione (form POST)       keeps a report: name, phone, email, message and the Base64
 *                                   image, decoded; prints one line per report
 * Run: java stubs/server/SegenServer.java [port, 8085] [notifications file, notifiche.json beside it]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SegenServer {

    /** Tokens received, each with id_utente and token. */
    public final List<Map<String, String>> tokens = new CopyOnWriteArrayList<>();
    /** Reports received, each with its form fields; "image" holds the decoded bytes. */
    public final List<Map<String, Object>> reports = new CopyOnWriteArrayList<>();

    private final HttpServer http;
    private final Path notificationsFile;

    public SegenServer(int port, Path notificationsFile) throws IOException {
        this.notificationsFile = notificationsFile;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/notifiche", ex -> answer(ex, notifications(query(ex))));
        http.createContext("/codici_notifiche", ex -> answer(ex, serverIds()));
        http.createContext("/token", ex -> answer(ex, token(query(ex))));
        http.createContext("/segnalazione", ex -> answer(ex, report(form(ex))));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/server/notifiche.json");
        new SegenServer(port, file).start();
        System.out.println("SegenServer on http://localhost:" + port + "/ serving " + file);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private String notifications(Map<String, String> query) throws IOException {
        long since = Long.parseLong(query.getOrDefault("timestamp", "0"));
        List<Object> newer = new ArrayList<>();
        for (Object item : stored()) {
            if (Long.parseLong(String.valueOf(((Map<?, ?>) item).get("data"))) > since)
                newer.add(item);
        }
        return "{\"data\":" + Json.write(newer) + "}";
    }

    private String serverIds() throws IOException {
        List<Object> ids = new ArrayList<>();
        for (Object item : stored())
            ids.add(String.valueOf(((Map<?, ?>) item).get("id")));
        return "{\"data\":" + Json.write(ids) + "}";
    }

    private String token(Map<String, String> query) {
        Map<String, String> token = new HashMap<>();
        token.put("id_utente", query.get("id_utente"));
        token.put("token", query.get("token"));
        tokens.add(token);
        return "{\"data\":true}";
    }

    private String report(Map<String, String> form) {
        Map<String, Object> report = new HashMap<>(form);
        byte[] image = form.containsKey("image") ? Base64.getMimeDecoder().decode(form.get("image")) : null;
        if (image != null)
            report.put("image", image);
        reports.add(report);
        System.out.println("Report from " + form.get("name") + " <" + form.get("email") + ">, phone "
                + form.get("phone") + ": " + form.get("message")
                + (image != null ? " [image " + image.length + " bytes]" : ""));
        return "{\"data\":true}";
    }

    private List<?> stored() throws IOException {
        Map<?, ?> file = (Map<?, ?>) Json.read(Files.readString(notificationsFile));
        return (List<?>) file.get("data");
    }

    private static Map<String, String> query(HttpExchange ex) {
        return fields(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return fields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null)
            return fields;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Just enough JSON for the notifications file: objects, arrays, strings, numbers, literals. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        static Object read(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.pos != text.length())
                throw new IllegalArgumentException("Trailing text at " + json.pos);
            return value;
        }

        private Object value() {
            space();
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                pos++;
                space();
                if (text.charAt(pos) == '}') {
                    pos++;
                    return map;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (text.charAt(pos++) == ',');
                if (text.charAt(pos - 1) != '}')
                    throw new IllegalArgumentException("Expected } at " + (pos - 1));
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                pos++;
                space();
                if (text.charAt(pos) == ']') {
                    pos++;
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (text.charAt(pos++) == ',');
                if (text.charAt(pos - 1) != ']')
                    throw new IllegalArgumentException("Expected ] at " + (pos - 1));
                return list;
            }
            if (c == '"')
                return string();
            int start = pos;
            while (pos < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(pos)) < 0)
                pos++;
            String word = text.substring(start, pos);
            switch (word) {
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                case "null": return null;
                default: return word.contains(".") || word.contains("e") || word.contains("E")
                        ? (Object) Double.parseDouble(word) : (Object) Long.parseLong(word);
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = text.charAt(pos++)) != '"') {
                if (c == '\\') {
                    c = text.charAt(pos++);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16)); pos += 4; break;
                        default: sb.append(c);
                    }
                } else
                    sb.append(c);
            }
            return sb.toString();
        }

        private void expect(char c) {
            if (text.charAt(pos++) != c)
                throw new IllegalArgumentException("Expected " + c + " at " + (pos - 1));
        }

        private void space() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
                pos++;
        }

        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                    sb.append(sb.length() > 1 ? "," : "").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                return sb.append('}').toString();
            }
            if (value instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object item : (List<?>) value)
                    sb.append(sb.length() > 1 ? "," : "").append(write(item));
                return sb.append(']').toString();
            }
            if (value instanceof String) {
                StringBuilder sb = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\')
                        sb.append('\\').append(c);
                    else if (c < 0x20 || c > 0x7e)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
                }
                return sb.append('"').toString();
            }
            return String.valueOf(value);
        }
    }
}
