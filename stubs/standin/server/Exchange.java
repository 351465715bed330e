// Stand-in for the app's server: one request to the replacement server (its parameters, caller and
// reply), with the helpers the route groups share.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Exchange {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();

    final HttpExchange http;
    final State state;
    final String method;
    /** Path segments matched by "*" or "**" in the route, in order. */
    final List<String> args = new ArrayList<>();
    /** Query and body parameters together, a key keeping every value it was given. */
    final Map<String, List<String>> params = new LinkedHashMap<>();
    /** The body when it was sent as JSON, else null. */
    final JsonObject json;
    final byte[] body;

    Exchange(HttpExchange http, State state) throws IOException {
        this.http = http;
        this.state = state;
        method = http.getRequestMethod();
        body = http.getRequestBody().readAllBytes();
        parseForm(http.getRequestURI().getRawQuery());
        // The app's PUTs through HttpURLConnection carry a form body with no Content-Type at all.
        String type = http.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8);
        JsonObject parsed = null;
        if (body.length > 0 && (type == null ? text.startsWith("{") : type.contains("json"))) {
            parsed = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : parsed.entrySet())
                if (e.getValue().isJsonPrimitive()) add(e.getKey(), e.getValue().getAsString());
        } else if (type == null || type.contains("x-www-form-urlencoded")) {
            parseForm(text);
        }
        json = parsed;
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            add(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private void add(String key, String value) {
        params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notEncoded) {
            return s;
        }
    }

    /** The first value of a parameter, or null when it was not sent. */
    String p(String key) {
        List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    /** A parameter that must be present and not blank; else 422 naming it. */
    String need(String key) {
        String value = p(key);
        if (value == null || value.trim().isEmpty()) throw fail(422, errors(key, "can't be blank"));
        return value.trim();
    }

    static boolean flag(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** The signed-in user named by "Authorization: Basic base64(token:X)"; 401 when there is none. */
    State.User user() {
        String header = http.getRequestHeaders().getFirst("Authorization");
        String token = null;
        if (header != null && header.startsWith("Basic ")) {
            String encoded = header.substring(6).trim();
            for (Base64.Decoder decoder : new Base64.Decoder[] {Base64.getUrlDecoder(), Base64.getDecoder()}) {
                try {
                    String plain = new String(decoder.decode(encoded), StandardCharsets.UTF_8);
                    token = plain.contains(":") ? plain.substring(0, plain.indexOf(':')) : plain;
                    break;
                } catch (IllegalArgumentException notThisAlphabet) {
                    // try the other alphabet
                }
            }
        }
        for (State.User u : state.users)
            if (token != null && token.equals(u.authentication_token)) return u;
        throw fail(401, one("error", "You need to sign in or sign up before continuing."));
    }

    // Replies. A reply is thrown to end a request early with an error, or returned as the answer.

    static Reply ok(Object body) {
        return json(200, body);
    }

    static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Reply fail(int status, Object body) {
        return json(status, body);
    }

    /** A message as the app's list screens read it: a JSON array whose first element is shown. */
    static List<String> message(String text) {
        return List.of(text);
    }

    /** {"errors":{"field":["message"]}}, the shape sign-up, sign-in and profile errors take. */
    static Map<String, Object> errors(String field, String text) {
        return one("errors", one(field, List.of(text)));
    }

    static Map<String, Object> one(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    static final class Reply extends RuntimeException {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            super("HTTP " + status, null, false, false);
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    // Values the groups make.

    static String now() {
        return time(Instant.now());
    }

    static String time(Instant instant) {
        return TIME.format(instant);
    }

    /** Random text from the given alphabet. */
    static String random(String alphabet, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return sb.toString();
    }
}
