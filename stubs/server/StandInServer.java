/*
 * Stand-in for the app's real back end, which cannot be reached here: the API server (api/...)
 * and its OpenID Connect sign-in endpoints (auth/authorize, auth/token, auth/logout) as the
 * AppAuth library drives them. All answers are computed from a JSON data file
 * (see sample-data.json next to this file for its shape); posted incidents and self-test
 * results are added to it in memory.
 *
 * Start from a shell (binds 127.0.0.1 only, runs until killed):
 *   javac -cp gson-2.8.6.jar -d /tmp/stand-in stubs/server/StandInServer.java
 *   java -cp /tmp/stand-in:gson-2.8.6.jar server.StandInServer 8080 stubs/server/sample-data.json
 * Start from Java (port 0 = any free port):
 *   StandInServer s = StandInServer.start(0, new File("stubs/server/sample-data.json"));
 *   String base = s.getBaseUrl();   // e.g. "http://127.0.0.1:34567/"
 *   s.stop();
 */
package server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Base64.Encoder B64URL = Base64.getUrlEncoder().withoutPadding();

    /** Listing endpoints: path -> {where the list lives ("user" or "data"), its field, the _embedded key}. */
    private static final Map<String, String[]> LISTINGS = new HashMap<>();
    static {
        LISTINGS.put("inspections", new String[] {"user", "inspections", "inspections"});
        LISTINGS.put("toolboxes", new String[] {"user", "toolboxes", "toolboxes"});
        LISTINGS.put("incidents", new String[] {"user", "incidents", "incidents"});
        LISTINGS.put("publicinspections", new String[] {"data", "publicInspections", "inspections"});
        LISTINGS.put("projects", new String[] {"data", "projects", "projects"});
        LISTINGS.put("employees", new String[] {"data", "employees", "employees"});
        LISTINGS.put("incidenttypes", new String[] {"data", "incidentTypes", "incidenttype"});
        LISTINGS.put("incidentcauses", new String[] {"data", "incidentCauses", "incidentcause"});
    }

    /** What an OpenID authorization code stands for until it is exchanged at auth/token. */
    private static final class Grant {
        JsonObject user;
        String clientId, redirectUri, challenge, challengeMethod, nonce;
    }

    private final JsonObject data;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>(); // access token -> user
    private final Map<String, Grant> grants = new ConcurrentHashMap<>();        // one-time code -> grant
    private final Map<String, String> signIns = new ConcurrentHashMap<>();      // id token -> access token

    private StandInServer(JsonObject data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(executor = Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInServer start(int port, File dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            return new StandInServer(JsonParser.parseReader(in).getAsJsonObject(), port);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java server.StandInServer <port> <data.json>");
            System.exit(2);
        }
        StandInServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stand-in server listening on " + s.getBaseUrl());
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("api/")) api(ex, method, path.substring(4));
            else if (path.startsWith("auth/")) auth(ex, method, path.substring(5));
            else error(ex, 404, "not_found");
        } catch (Exception e) {
            e.printStackTrace();
            try { error(ex, 500, "server_error"); } catch (IOException headersAlreadySent) { /* nothing more to say */ }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String method, String path) throws IOException {
        if (method.equals("POST") && path.equals("login/accesscode")) { loginWithAccessCode(ex); return; }
        boolean post = path.equals("incidents") || path.matches("toolboxes/[^/]+/results");
        boolean known = path.equals("me") || path.equals("faq") || LISTINGS.containsKey(path) || path.startsWith("photo/");
        if (method.equals("POST") ? !post : !method.equals("GET") || !known) { error(ex, 404, "not_found"); return; }
        if (path.equals("faq")) { json(ex, 200, list(data, "faq")); return; }

        JsonObject user = authenticate(ex);
        if (user == null) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
            error(ex, 401, "unauthorized");
        } else if (method.equals("POST")) {
            JsonObject body;
            try {
                body = JsonParser.parseString(body(ex)).getAsJsonObject();
            } catch (RuntimeException malformed) {
                error(ex, 400, "invalid_request");
                return;
            }
            if (path.equals("incidents")) addIncident(ex, user, body);
            else storeResults(ex, user, path.split("/")[1], body);
        } else if (path.equals("me")) {
            JsonObject me = new JsonObject();
            StringBuilder fullname = new StringBuilder();
            for (String part : new String[] {"id", "firstname", "middlename", "lastname"}) {
                JsonElement value = user.has(part) ? user.get(part) : JsonNull.INSTANCE;
                me.add(part, value);
                if (!part.equals("id") && !value.isJsonNull() && !value.getAsString().trim().isEmpty())
                    fullname.append(fullname.length() > 0 ? " " : "").append(value.getAsString().trim());
            }
            me.addProperty("fullname", fullname.toString());
            json(ex, 200, me);
        } else if (path.startsWith("photo/")) {
            String name = path.substring("photo/".length());
            JsonObject photos = data.has("photos") ? data.getAsJsonObject("photos") : new JsonObject();
            if (!photos.has(name)) { error(ex, 404, "not_found"); return; }
            String lower = name.toLowerCase();
            String type = lower.endsWith(".png") ? "image/png"
                    : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
            send(ex, 200, type, Base64.getMimeDecoder().decode(photos.get(name).getAsString()));
        } else {
            String[] listing = LISTINGS.get(path);
            JsonObject embedded = new JsonObject();
            synchronized (data) {
                embedded.add(listing[2], list(listing[0].equals("user") ? user : data, listing[1]).deepCopy());
            }
            JsonObject body = new JsonObject();
            body.add("_embedded", embedded);
            json(ex, 200, body);
        }
    }

    private void auth(HttpExchange ex, String method, String path) throws IOException {
        if (method.equals("GET") && path.equals("authorize")) loginForm(ex, parseForm(ex.getRequestURI().getRawQuery()));
        else if (method.equals("POST") && path.equals("authorize")) authorize(ex, parseForm(body(ex)));
        else if (method.equals("POST") && path.equals("token")) token(ex, parseForm(body(ex)));
        else if (method.equals("GET") && path.equals("logout")) logout(ex, parseForm(ex.getRequestURI().getRawQuery()));
        else error(ex, 404, "not_found");
    }

    // ---- api ----

    private void loginWithAccessCode(HttpExchange ex) throws IOException {
        String code = null;
        try {
            JsonObject body = JsonParser.parseString(body(ex)).getAsJsonObject();
            if (body.has("code")) code = body.get("code").getAsString();
        } catch (RuntimeException malformed) { /* answered like an unknown code */ }
        for (JsonElement u : list(data, "users")) {
            for (JsonElement c : list(u.getAsJsonObject(), "accessCodes")) {
                if (c.getAsString().equals(code)) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("token", newSession(u.getAsJsonObject()));
                    json(ex, 200, answer);
                    return;
                }
            }
        }
        error(ex, 401, "invalid_code");
    }

    /** Adds the posted incident to the user's incidents, as received under the next free id. */
    private void addIncident(HttpExchange ex, JsonObject user, JsonObject incident) throws IOException {
        synchronized (data) {
            long id = 0;
            for (JsonElement u : list(data, "users"))
                for (JsonElement i : list(u.getAsJsonObject(), "incidents"))
                    if (!text(i.getAsJsonObject(), "id").isEmpty()) id = Math.max(id, i.getAsJsonObject().get("id").getAsLong());
            incident.addProperty("id", id + 1);
            incident.addProperty("state", "received");
            JsonArray incidents = list(user, "incidents");
            incidents.add(incident);
            user.add("incidents", incidents);
        }
        json(ex, 200, incident);
    }

    /** The posted results become those of the user's toolbox with that assignId. */
    private void storeResults(HttpExchange ex, JsonObject user, String assignId, JsonObject results) throws IOException {
        synchronized (data) {
            for (JsonElement item : list(user, "toolboxes")) {
                JsonElement toolbox = item.getAsJsonObject().get("toolbox");
                if (text(item.getAsJsonObject(), "assignId").equals(assignId) && toolbox != null && toolbox.isJsonObject()) {
                    toolbox.getAsJsonObject().add("results", results);
                    json(ex, 200, results);
                    return;
                }
            }
        }
        error(ex, 404, "not_found");
    }

    private JsonObject authenticate(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return sessions.get(header.substring(7).trim());
    }

    private String newSession(JsonObject user) {
        String token = randomToken();
        sessions.put(token, user);
        return token;
    }

    // ---- OpenID ----

    private void loginForm(HttpExchange ex, Map<String, String> query) throws IOException {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Sign in</title></head><body>"
                + "<h1>Sign in</h1><form method=\"post\" action=\"authorize\">\n");
        for (Map.Entry<String, String> p : query.entrySet()) {
            if (p.getKey().equals("username") || p.getKey().equals("password")) continue;
            page.append("<input type=\"hidden\" name=\"").append(escape(p.getKey()))
                .append("\" value=\"").append(escape(p.getValue())).append("\">\n");
        }
        page.append("<p><label>Username <input type=\"text\" name=\"username\" autofocus></label></p>\n"
                + "<p><label>Password <input type=\"password\" name=\"password\"></label></p>\n"
                + "<p><button type=\"submit\">Sign in</button></p></form></body></html>\n");
        send(ex, 200, HTML, page.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void authorize(HttpExchange ex, Map<String, String> form) throws IOException {
        // Any redirect_uri is accepted and redirected to, because there are no registered clients
        // to check it against; an OAuth 2.0 server compares it with the URIs registered for the
        // client before redirecting.
        String redirectUri = form.get("redirect_uri");
        if (redirectUri == null) { send(ex, 400, HTML, "<p>redirect_uri missing</p>".getBytes(StandardCharsets.UTF_8)); return; }
        Map<String, String> answer = new LinkedHashMap<>();
        JsonObject user = null;
        for (JsonElement u : list(data, "users")) {
            JsonObject candidate = u.getAsJsonObject();
            if (text(candidate, "username").equals(form.get("username")) && text(candidate, "password").equals(form.get("password")))
                user = candidate;
        }
        if (!"code".equals(form.get("response_type"))) {
            answer.put("error", "unsupported_response_type");
        } else if (user == null) {
            answer.put("error", "access_denied");
        } else {
            Grant grant = new Grant();
            grant.user = user;
            grant.clientId = form.get("client_id");
            grant.redirectUri = redirectUri;
            grant.challenge = form.get("code_challenge");
            // When code_challenge_method is missing, it defaults to plain, as in RFC 7636. An
            // unsupported method is stored as it is, so pkce gives null for it and every exchange
            // of that code fails with invalid_grant; RFC 7636 has the authorization request itself
            // rejected instead.
            grant.challengeMethod = form.containsKey("code_challenge_method") ? form.get("code_challenge_method") : "plain";
            grant.nonce = form.get("nonce");
            String code = randomToken();
            // The code stays usable until it is exchanged, with no time limit, whereas RFC 6749
            // requires codes to expire shortly after they are issued; the remove at the token
            // exchange still makes each code single-use, as the RFC asks.
            grants.put(code, grant);
            answer.put("code", code);
        }
        answer.put("state", form.get("state"));
        redirect(ex, redirectUri, answer);
    }

    private void token(HttpExchange ex, Map<String, String> form) throws IOException {
        if (!"authorization_code".equals(form.get("grant_type"))) { error(ex, 400, "unsupported_grant_type"); return; }
        Grant grant = form.get("code") == null ? null : grants.remove(form.get("code"));
        // The client_id sent to this endpoint is never compared with the one in the grant, and
        // redirect_uri is compared only when the request includes it. RFC 6749 requires the code
        // to belong to the requesting client, and redirect_uri to be sent and to match whenever
        // the authorization request carried one.
        if (grant == null
                || (form.get("redirect_uri") != null && !form.get("redirect_uri").equals(grant.redirectUri))
                || (grant.challenge != null && !grant.challenge.equals(pkce(grant.challengeMethod, form.get("code_verifier"))))) {
            error(ex, 400, "invalid_grant");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", getBaseUrl() + "auth");
        claims.addProperty("sub", text(grant.user, "id"));
        claims.addProperty("aud", grant.clientId != null ? grant.clientId : form.get("client_id"));
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        if (grant.nonce != null) claims.addProperty("nonce", grant.nonce);
        // The ID token is unsigned: its header says alg none and the part after the last dot is
        // empty. OpenID Connect providers normally sign ID tokens, with RS256 as the default
        // algorithm.
        String idToken = B64URL.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + B64URL.encodeToString(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8)) + ".";
        String accessToken = newSession(grant.user);
        signIns.put(idToken, accessToken);

        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("token_type", "Bearer");
        // expires_in is a fixed 3600 seconds, but nothing here removes a session when that time
        // passes. The access token stays usable until a logout with the matching id_token_hint
        // removes it, or until the server stops.
        answer.addProperty("expires_in", 3600);
        answer.addProperty("id_token", idToken);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        json(ex, 200, answer);
    }

    private void logout(HttpExchange ex, Map<String, String> query) throws IOException {
        String hint = query.get("id_token_hint");
        String accessToken = hint == null ? null : signIns.remove(hint);
        if (accessToken != null) sessions.remove(accessToken);
        // post_logout_redirect_uri is followed whatever its value, whereas OpenID Connect
        // RP-Initiated Logout redirects only to URIs registered for the client.
        String target = query.get("post_logout_redirect_uri");
        if (target == null) {
            send(ex, 200, HTML, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Signed out</title></head>"
                    + "<body><p>You are signed out.</p></body></html>\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        redirect(ex, target, Collections.singletonMap("state", query.get("state")));
    }

    /** The code_challenge that the given code_verifier stands for, or null if there is none. */
    private static String pkce(String method, String verifier) {
        if (verifier == null) return null;
        if ("plain".equals(method)) return verifier;
        if (!"S256".equals(method)) return null;
        try {
            return B64URL.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers ----

    private static JsonArray list(JsonObject owner, String field) {
        JsonElement value = owner.get(field);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private static String text(JsonObject owner, String field) {
        JsonElement value = owner.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String randomToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return B64URL.encodeToString(bytes);
    }

    private static String body(HttpExchange ex) throws IOException {
        try (Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    private static Map<String, String> parseForm(String encoded) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null) return fields;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static void redirect(HttpExchange ex, String target, Map<String, String> params) throws IOException {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> p : params.entrySet())
            if (p.getValue() != null) pairs.add(URLEncoder.encode(p.getKey(), "UTF-8") + "=" + URLEncoder.encode(p.getValue(), "UTF-8"));
        String location = pairs.isEmpty() ? target : target + (target.contains("?") ? "&" : "?") + String.join("&", pairs);
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static void error(HttpExchange ex, int status, String code) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", code);
        json(ex, status, body);
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
