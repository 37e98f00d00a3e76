/*
 * Stand-in for the app's REST backend (the server behind SoltatorGoRestInterface and the few calls
 * that callers make on the other ApiClient services). A small working replacement, not the real
 * service: it binds 127.0.0.1 only, serves just the endpoints the app calls, keeps its data in
 * memory (loaded from stubs/server/seed.json, written to by the requests) and computes each answer
 * from the request and what it holds (StandInShop). Tests and the start command run it; it also
 * runs alone: java stubs.server.BackendStandIn [port].
 *
 * Sign-in: POST oauth/token grants tokens for the seeded account only; every other endpoint
 * (except GET images/...) needs "Authorization: Bearer <access token>" and answers 401 otherwise.
 * expireTokens() makes the current access tokens invalid, so a client's refresh can be exercised.
 *
 * Payment: a checkout's charge is made by the payment stand-in (com.stripe.android.Stripe, in the
 * same JVM: the tests' and the start command's), which declines unless a test lets it pass; run
 * alone, target/classes must be on the class path for it.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

public final class BackendStandIn {

    /** Seconds an access token is said to last (the stand-in itself only expires them on request). */
    static final int TOKEN_SECONDS = 3600;

    private final HttpServer server;
    private final ExecutorService executor;
    private final StandInShop shop;
    private final StandInScans scans = new StandInScans();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<Route> routes = new ArrayList<>();
    private final List<String> failing = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> held = new ArrayList<>();

    private BackendStandIn(int port) throws IOException {
        shop = new StandInShop(readSeed());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        routes();
    }

    /** Starts a stand-in on 127.0.0.1; port 0 picks a free port (see url()). */
    public static BackendStandIn start(int port) {
        try {
            BackendStandIn standIn = new BackendStandIn(port);
            standIn.server.start();
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Base URL with a trailing slash, e.g. http://127.0.0.1:8080/ */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The seeded account that oauth/token accepts. */
    public String username() {
        return shop.accountUsername();
    }

    public String password() {
        return shop.accountPassword();
    }

    public long userId() {
        return shop.accountUserId();
    }

    /**
     * Gives the seeded account a subscription of the name (e.g. "Premium") valid until the time in
     * ms, or none with a null name; only a test's own call does, the app cannot.
     */
    public void subscribe(String name, long validUntil) {
        shop.subscribe(name, validUntil);
    }

    /** The wine corrections received so far (POST wines/{id}/corrections), oldest first. */
    public List<JsonObject> corrections() {
        return shop.corrections();
    }

    /** The photo stored for a label scan id, or null. */
    public byte[] labelScanPhoto(long id) {
        return scans.labelPhoto(id);
    }

    /** The wine-list photos stored so far, oldest first. */
    public List<byte[]> menuScanPhotos() {
        return scans.menuPhotos();
    }

    /** Makes every access token granted so far invalid; refresh tokens stay valid. */
    public synchronized void expireTokens() {
        accessTokens.clear();
    }

    /** Answers every request whose path starts with the prefix with 503, until cleared (for tests of failed calls). */
    public void failRequests(String pathPrefix) {
        failing.add(pathPrefix);
    }

    /** Keeps every request whose path starts with the prefix waiting, until cleared (for tests of slow calls). */
    public void holdRequests(String pathPrefix) {
        synchronized (held) {
            held.add(pathPrefix);
        }
    }

    /** Ends the failures and holds that tests asked for. */
    public void clearFailures() {
        failing.clear();
        synchronized (held) {
            held.clear();
            held.notifyAll();
        }
    }

    /** "METHOD path?query -> status" of every request served, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + standIn.url() + " (account " + standIn.username() + " / " + standIn.password() + ")");
        Thread.currentThread().join();
    }

    private static JsonObject readSeed() throws IOException {
        String configured = System.getProperty("standin.seed");
        File file = configured != null ? new File(configured) : null;
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); file == null && dir != null; dir = dir.getParentFile()) {
            File candidate = new File(dir, "stubs/server/seed.json");
            if (candidate.isFile()) {
                file = candidate;
            }
        }
        if (file == null) {
            throw new IOException("stubs/server/seed.json not found from " + System.getProperty("user.dir"));
        }
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        StandInShop s = shop;
        // reference data
        on("GET", "countries", s::countries);
        on("GET", "currencies", s::currencies);
        on("GET", "grapes", s::grapes);
        on("GET", "foods", s::foods);
        on("GET", "volumes", s::volumes);
        on("GET", "wine-styles/_levels", s::wineStyleLevels);
        on("GET", "wine-styles", s::wineStyles);
        // explore and prices
        on("GET", "merchants/{merchant_id}/vintages/_explore", s::exploreMerchant);
        on("GET", "vintages/_explore", s::explore);
        on("GET", "vintages/explore/_price_range", s::priceRange);
        on("GET", "vintages/_prices", s::priceAvailability);
        on("GET", "vintages/_find", s::findVintages);
        on("GET", "vintages/_reviews", s::reviewsForVintages);
        on("GET", "vintages/{vintage_id}/checkout_prices", s::checkoutPrices);
        on("GET", "vintages/{vintage_id}", s::vintage);
        on("GET", "prices/{price_id}/purchase_orders/_calculate", s::calculate);
        on("POST", "prices/{price_id}/_click", s::priceClick);
        // carts and orders
        on("GET", "carts", s::carts);
        on("POST", "carts", s::addToCart);
        on("GET", "carts/{id}", s::cart);
        on("PUT", "carts/{id}", s::updateCart);
        on("DELETE", "carts/{id}", s::deleteCart);
        on("PUT", "carts/{id}/items/{item_id}", s::updateCartItem);
        on("DELETE", "carts/{id}/items/{item_id}", s::deleteCartItem);
        on("POST", "carts/{id}/_checkout", s::checkout);
        on("GET", "purchase_orders/_user_prefill", s::userPrefill);
        on("GET", "purchase_orders/{id}", s::purchaseOrder);
        on("GET", "users/{user_id}/purchase_orders", s::purchaseOrders);
        // user vintages, reviews, cellar
        on("POST", "users/{user_id}/vintages/{vintage_id}", s::addUserVintage);
        on("GET", "user_vintages", s::userVintages);
        on("GET", "users/{user_id}/wishlist", s::wishlist);
        on("GET", "user_vintages/{id}", s::userVintage);
        on("DELETE", "user_vintages/{id}", s::deleteUserVintage);
        on("POST", "user_vintages/{id}/reviews", s::createReview);
        on("PUT", "user_vintages/{id}/location", s::userVintageLocation);
        on("PUT", "user_vintages/{id}/price", s::userVintagePrice);
        on("PUT", "user_vintages/{id}/wishlist", s::userVintageWishlist);
        on("PUT", "scans/label/{id}/_rematch", s::rematchLabel);
        on("GET", "vintages/{id}/cellar_action", s::cellarAction);
        on("POST", "wines/{id}/corrections", s::corrections);
        on("GET", "users/{user_id}/wine-styles/_recommendations", s::styleRecommendations);
        on("GET", "users/{user_id}/wine-styles/{wine_style_id}", s::userWineStyle);
        on("GET", "users/{user_id}/wine-styles", s::userWineStyles);
        on("GET", "wines/{wine_id}/reviews/_following", s::wineReviewsFollowing);
        on("GET", "wines/{wine_id}/reviews/_ranked", s::wineReviewsRanked);
        on("GET", "wines/{wine_id}/reviews", s::wineReviews);
        on("GET", "users/{user_id}/wines/{wine_id}/reviews", s::userWineReviews);
        // catalogue
        on("GET", "wineries/_find", s::findWineries);
        on("GET", "wineries/{winery_id}", s::winery);
        on("POST", "wines/{wine_id}/years/{year}", s::createVintage);
        on("GET", "regions/{region_id}", s::region);
        // market
        on("GET", "top_lists/{id}", s::topList);
        on("GET", "users/{user_id}/top_lists", s::topLists);
        on("GET", "users/{user_id}/vintages/_recommendations", s::recommendations);
        on("GET", "users/{user_id}/activities/_ratings", s::ratingActivities);
        on("GET", "users/{user_id}/following", s::following);
        on("GET", "countries/{country_code}/promos", s::promos);
        on("GET", "merchants/_find", s::findMerchants);
        on("GET", "merchants/{merchant_id}", s::merchant);
        on("GET", "market_message/random/{country}/{state}", s::marketMessages);
        // account
        on("GET", "users/me", s::me);
        on("GET", "users/{user_id}", s::user);
        on("PUT", "users/{user_id}", s::updateUser);
        // label and wine-list scans
        on("POST", "scans/label", scans::uploadLabel);
        on("POST", "scans/menu", scans::uploadMenu);
    }

    private void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), handler));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        int status;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            // a base URL with a version prefix (e.g. .../api/v3/) is served the same as the root
            String path = trimSlashes(decode(rawPath)).replaceFirst("^(api/)?(v\\d+/)?", "");
            byte[] body = readAll(exchange.getRequestBody());
            if (method.equals("GET") && path.startsWith("images/")) {
                status = 200;
                type = "image/png";
                out = StandInShop.png(path);
            } else if (fails(path)) {
                status = 503;
                out = StandInShop.error("unavailable", "Failing on request: " + path).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                Req req = new Req(method, path, parseQuery(rawQuery), new String(body, StandardCharsets.UTF_8),
                        exchange.getRequestHeaders().getFirst("Content-Type"), "http://" + exchange.getRequestHeaders().getFirst("Host") + "/");
                req.bytes = body;
                Answer answer = path.equals("oauth/token") && method.equals("POST") ? token(req) : route(req, exchange.getRequestHeaders().getFirst("Authorization"));
                status = answer.status;
                out = answer.body == null ? new byte[0] : answer.body.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = StandInShop.error("server_error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
            e.printStackTrace();
        }
        requests.add(method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery) + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        if (status == 204) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
        exchange.close();
    }

    private boolean fails(String path) {
        synchronized (held) {
            while (startsWithAny(path, held)) {
                try {
                    held.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        synchronized (failing) {
            return startsWithAny(path, failing);
        }
    }

    private static boolean startsWithAny(String path, List<String> prefixes) {
        for (String prefix : prefixes) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private Answer route(Req req, String authorization) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = route.match(req.path);
            if (params == null) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(req.method)) {
                continue;
            }
            Long userId = null;
            synchronized (this) {
                if (authorization != null && authorization.startsWith("Bearer ")) {
                    userId = accessTokens.get(authorization.substring(7).trim());
                }
            }
            if (userId == null) {
                return new Answer(401, StandInShop.error("invalid_token", "The access token is missing, unknown or expired"));
            }
            req.params.putAll(params);
            req.userId = userId;
            synchronized (shop) {
                try {
                    return route.handler.handle(req);
                } catch (Failure f) {
                    return new Answer(f.status, StandInShop.error(f.code, f.getMessage()));
                }
            }
        }
        return new Answer(pathKnown ? 405 : 404, StandInShop.error("not_found", req.method + " " + req.path + " is not served by the stand-in"));
    }

    /** POST oauth/token: password and refresh_token grants; anything else is refused. */
    private synchronized Answer token(Req req) {
        String grant = req.field("grant_type");
        Long userId = null;
        String refresh = null;
        if ("password".equals(grant)) {
            if (shop.accountUsername().equalsIgnoreCase(String.valueOf(req.field("username"))) && shop.accountPassword().equals(req.field("password"))) {
                userId = shop.accountUserId();
                refresh = "rt-" + UUID.randomUUID();
                refreshTokens.put(refresh, userId);
            }
        } else if ("refresh_token".equals(grant)) {
            refresh = req.field("refresh_token");
            userId = refresh == null ? null : refreshTokens.get(refresh);
        }
        if (userId == null) {
            JsonObject refused = new JsonObject();
            refused.addProperty("error", "invalid_grant");
            refused.addProperty("error_description", "Wrong username, password or refresh token");
            return new Answer(401, refused);
        }
        String access = "at-" + UUID.randomUUID();
        accessTokens.put(access, userId);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", TOKEN_SECONDS);
        o.addProperty("expires", System.currentTimeMillis() + TOKEN_SECONDS * 1000L);
        o.addProperty("user_id", userId);
        o.addProperty("accessToken", access);
        o.addProperty("refreshToken", refresh);
        return new Answer(200, o);
    }

    private static String trimSlashes(String p) {
        int a = 0;
        int b = p.length();
        while (a < b && p.charAt(a) == '/') a++;
        while (b > a && p.charAt(b - 1) == '/') b--;
        return p.substring(a, b);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (key.endsWith("[]")) {
                key = key.substring(0, key.length() - 2);
            }
            q.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- small types

    interface Handler {
        Answer handle(Req req);
    }

    static final class Answer {
        final int status;
        final JsonElement body;

        Answer(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Thrown by a handler to answer with an error body {"error":{"code","message"}}. */
    static final class Failure extends RuntimeException {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String[] parts, Handler handler) {
            this.method = method;
            this.parts = parts;
            this.handler = handler;
        }

        Map<String, String> match(String path) {
            String[] segs = path.split("/");
            if (segs.length != parts.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segs.length; i++) {
                if (parts[i].startsWith("{")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                } else if (!parts[i].equals(segs[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** One request: path parameters, query (list keys without "[]"), body as form or JSON, signed-in user. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, List<String>> query;
        final String body;
        final String contentType;
        final String base;
        final Map<String, String> params = new HashMap<>();
        long userId;
        /** The body as sent (for binary uploads). */
        byte[] bytes;
        private JsonObject json;
        private Map<String, List<String>> form;

        Req(String method, String path, Map<String, List<String>> query, String body, String contentType, String base) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.contentType = contentType;
            this.base = base;
        }

        String param(String name) {
            return params.get(name);
        }

        long paramLong(String name) {
            try {
                return Long.parseLong(params.get(name));
            } catch (NumberFormatException e) {
                throw new Failure(404, "not_found", "No such " + name + ": " + params.get(name));
            }
        }

        /** First value of a query key, or null when absent or empty. */
        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() || v.get(0).isEmpty() ? null : v.get(0);
        }

        Integer qInt(String name, Integer fallback) {
            String v = q(name);
            return v == null ? fallback : Integer.valueOf((int) Double.parseDouble(v));
        }

        Double qDouble(String name) {
            String v = q(name);
            return v == null ? null : Double.valueOf(v);
        }

        boolean qTrue(String name) {
            return "true".equalsIgnoreCase(q(name)) || "1".equals(q(name));
        }

        /** All values of a list key (repeated or comma-joined). */
        List<String> qList(String name) {
            List<String> out = new ArrayList<>();
            for (String v : query.getOrDefault(name, Collections.<String>emptyList())) {
                for (String part : v.split(",")) {
                    if (!part.trim().isEmpty()) out.add(part.trim());
                }
            }
            return out;
        }

        JsonObject json() {
            if (json == null) {
                JsonElement e = null;
                try {
                    e = body.trim().isEmpty() ? null : new JsonParser().parse(body);
                } catch (RuntimeException ignored) {
                    // not JSON (a form body)
                }
                json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        /** A form field, or else a top-level JSON field as text. */
        String field(String name) {
            if (form == null) {
                form = contentType != null && contentType.contains("json") ? new HashMap<String, List<String>>() : parseQuery(body.trim());
            }
            List<String> v = form.get(name);
            if (v != null && !v.isEmpty()) {
                return v.get(0);
            }
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }
}
