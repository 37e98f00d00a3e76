/*
 * Stand-in for the data and rules of the app's REST backend, used by BackendStandIn: the catalogue
 * (countries, grapes, foods, styles, regions, wineries, wines, vintages), the shops (merchants,
 * prices, shipping, coupons, carts, purchase orders), the people (users, follows, reviews, user
 * vintages, cellar) and the market (promos, top lists, messages). It loads stubs/server/seed.json,
 * keeps every write in memory and builds each answer in the JSON shape of the app's Gson models
 * (field names as the models and greenDAO entities name them).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.stripe.android.Stripe;
import com.stripe.android.exception.StripeException;
import com.stripe.android.model.Card;
import stubs.server.BackendStandIn.Answer;
import stubs.server.BackendStandIn.Failure;
import stubs.server.BackendStandIn.Req;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class StandInShop {

    private static final long DAY = 86_400_000L;
    private static final String[] BODY = { "Very light-bodied", "Light-bodied", "Medium-bodied", "Full-bodied", "Very full-bodied" };
    private static final String[] ACIDITY = { "Low acidity", "Soft", "Fresh", "Crisp", "High acidity" };
    private static final String[] VARIATIONS = { "large", "medium", "medium_square", "small_square", "bottle_large", "bottle_medium",
            "bottle_medium_square", "bottle_small", "bottle_small_square", "label_large", "label_medium", "label_medium_square", "label_small_square" };
    private static final Map<String, byte[]> IMAGES = new HashMap<>();

    private final JsonObject seed;
    private final long now = System.currentTimeMillis();
    private long nextId = 100_000;
    private String base = "http://127.0.0.1/";

    private final Map<String, JsonObject> countries = new LinkedHashMap<>();
    private final Map<String, JsonObject> currencies = new LinkedHashMap<>();
    private final Map<Long, JsonObject> grapes = new LinkedHashMap<>();
    private final Map<Long, JsonObject> foods = new LinkedHashMap<>();
    private final Map<Long, JsonObject> volumes = new LinkedHashMap<>();
    private final Map<Long, JsonObject> levels = new LinkedHashMap<>();
    private final Map<Long, JsonObject> regions = new LinkedHashMap<>();
    private final Map<Long, JsonObject> styles = new LinkedHashMap<>();
    private final Map<Long, JsonObject> wineries = new LinkedHashMap<>();
    private final Map<Long, JsonObject> wines = new LinkedHashMap<>();
    private final Map<Long, JsonObject> vintages = new LinkedHashMap<>();
    private final Map<Long, JsonObject> merchants = new LinkedHashMap<>();
    private final Map<Long, JsonObject> prices = new LinkedHashMap<>();
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Set<String> follows = new HashSet<>();
    private final Map<Long, JsonObject> reviews = new LinkedHashMap<>();
    private final Map<Long, JsonObject> userVintages = new LinkedHashMap<>();
    private final Map<String, JsonArray> cellar = new HashMap<>();
    private final Map<Long, JsonObject> promos = new LinkedHashMap<>();
    private final Map<Long, JsonObject> topLists = new LinkedHashMap<>();
    private final Map<Long, JsonObject> carts = new LinkedHashMap<>();
    private final Map<Long, JsonObject> orders = new LinkedHashMap<>();
    private final List<JsonObject> corrections = new ArrayList<>();

    StandInShop(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("countries")) countries.put(s(e.getAsJsonObject(), "code"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("currencies")) currencies.put(s(e.getAsJsonObject(), "code"), e.getAsJsonObject());
        index("grapes", grapes);
        index("foods", foods);
        index("volumes", volumes);
        index("wine_style_levels", levels);
        index("regions", regions);
        index("wine_styles", styles);
        index("wineries", wineries);
        index("wines", wines);
        index("vintages", vintages);
        index("merchants", merchants);
        index("prices", prices);
        index("users", users);
        index("reviews", reviews);
        index("user_vintages", userVintages);
        index("promos", promos);
        index("top_lists", topLists);
        index("carts", carts);
        index("purchase_orders", orders);
        for (JsonElement e : seed.getAsJsonArray("follows")) follows.add(e.getAsJsonArray().get(0).getAsLong() + ">" + e.getAsJsonArray().get(1).getAsLong());
        for (JsonObject uv : userVintages.values()) uv.addProperty("t", ago(uv, "days_ago"));
        for (JsonObject r : reviews.values()) {
            r.addProperty("t", ago(r, "days_ago"));
            JsonObject uv = userVintageOf(l(r, "user_id"), l(r, "vintage_id"), l(r, "t"));
            uv.addProperty("review_id", l(r, "id"));
            r.addProperty("user_vintage_id", l(uv, "id"));
        }
        for (JsonElement e : seed.getAsJsonArray("cellar")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray history = c.getAsJsonArray("history");
            for (JsonElement h : history) {
                h.getAsJsonObject().addProperty("id", nextId++);
                h.getAsJsonObject().addProperty("t", ago(h.getAsJsonObject(), "days_ago"));
            }
            userVintageOf(l(c, "user_id"), l(c, "vintage_id"), l(history.get(0).getAsJsonObject(), "t"));
            cellar.put(l(c, "user_id") + ":" + l(c, "vintage_id"), history);
        }
        for (JsonObject cart : carts.values()) cart.addProperty("t", ago(cart, "days_ago"));
        for (JsonObject o : new ArrayList<>(orders.values())) {
            o.addProperty("t", ago(o, "days_ago"));
            JsonObject cart = new JsonObject();
            cart.addProperty("merchant_id", l(o, "merchant_id"));
            cart.add("shipping_country", o.getAsJsonObject("shipping").getAsJsonObject("address").get("country"));
            cart.add("shipping_state", o.getAsJsonObject("shipping").getAsJsonObject("address").get("state"));
            JsonArray items = new JsonArray();
            for (JsonElement i : o.getAsJsonArray("items")) {
                JsonObject item = new JsonObject();
                item.addProperty("id", nextId++);
                item.addProperty("price_id", l(i.getAsJsonObject(), "price_id"));
                item.addProperty("vintage_id", l(prices.get(l(i.getAsJsonObject(), "price_id")), "vintage_id"));
                item.addProperty("bottle_count", l(i.getAsJsonObject(), "unit_count"));
                items.add(item);
            }
            cart.add("items", items);
            JsonObject shipping = o.getAsJsonObject("shipping");
            JsonObject stored = orderFrom(cart, l(o, "user_id"), shipping, o.getAsJsonObject("billing"), new JsonObject(), l(o, "t"));
            stored.addProperty("id", l(o, "id"));
            stored.addProperty("status", s(o, "status"));
            stored.addProperty("shipped_at", iso(now - (long) (d(o, "shipped_days_ago") * DAY)));
            stored.addProperty("delivered_at", iso(now - (long) (d(o, "delivered_days_ago") * DAY)));
            orders.put(l(o, "id"), stored);
        }
    }

    String accountUsername() {
        return s(seed.getAsJsonObject("account"), "username");
    }

    String accountPassword() {
        return s(seed.getAsJsonObject("account"), "password");
    }

    long accountUserId() {
        return l(seed.getAsJsonObject("account"), "user_id");
    }

    synchronized List<JsonObject> corrections() {
        return new ArrayList<>(corrections);
    }

    synchronized void subscribe(String name, long validUntil) {
        users.get(accountUserId()).addProperty("premium", name);
        users.get(accountUserId()).addProperty("valid_until", validUntil);
    }

    // ================================================================ reference data

    Answer countries(Req r) {
        begin(r);
        JsonArray out = new JsonArray();
        for (JsonObject c : countries.values()) {
            JsonObject o = copy(c, "code", "name", "native_name", "currency_code");
            o.addProperty("seo_name", seo(s(c, "name")));
            if (r.qTrue("include_currencies")) o.add("currency", currencies.get(s(c, "currency_code")));
            if (r.qTrue("include_statistics")) {
                int wineCount = 0;
                Set<Long> wineryIds = new HashSet<>();
                for (JsonObject w : wines.values()) {
                    if (s(c, "code").equals(s(regions.get(l(w, "region_id")), "country"))) {
                        wineCount++;
                        if (w.has("winery_id")) wineryIds.add(l(w, "winery_id"));
                    }
                }
                int regionCount = 0;
                for (JsonObject g : regions.values()) if (s(c, "code").equals(s(g, "country"))) regionCount++;
                int userCount = 0;
                for (JsonObject u : users.values()) if (s(c, "code").equals(s(u.getAsJsonObject("address"), "country"))) userCount++;
                o.addProperty("wines_count", wineCount);
                o.addProperty("wineries_count", wineryIds.size());
                o.addProperty("regions_count", regionCount);
                o.addProperty("users_count", userCount);
            }
            out.add(o);
        }
        return ok(out);
    }

    Answer currencies(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : currencies.values()) out.add(c);
        return ok(out);
    }

    Answer grapes(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject g : grapes.values()) out.add(grapeJson(g));
        return ok(out);
    }

    Answer foods(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject f : foods.values()) out.add(foodJson(f));
        return ok(out);
    }

    Answer volumes(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject v : volumes.values()) out.add(v);
        return ok(out);
    }

    Answer wineStyleLevels(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject lv : levels.values()) {
            JsonObject o = copy(lv, "id", "name");
            JsonObject thresholds = new JsonObject();
            thresholds.addProperty("ratings_count", l(lv, "ratings_count"));
            o.add("thresholds", thresholds);
            out.add(o);
        }
        return ok(out);
    }

    Answer wineStyles(Req r) {
        begin(r);
        JsonArray out = new JsonArray();
        for (JsonObject st : styles.values()) out.add(styleJson(st, true));
        return ok(out);
    }

    // ================================================================ explore and prices

    /** GET vintages/_explore: filtered, ranked, paged vintages (ExploreResult). */
    Answer explore(Req r) {
        begin(r);
        String[] where = where(r);
        List<JsonObject> matched = new ArrayList<>();
        for (JsonObject v : ranked()) {
            if (!matchesFilters(r, v)) continue;
            JsonObject price = r.qTrue("vc_only") ? preferredPrice(l(v, "id"), where[0], where[1], null) : cheapestPrice(l(v, "id"), where[0], where[1], false);
            if (r.qTrue("vc_only") && price == null) continue;
            if (!inPriceRange(r, price)) continue;
            matched.add(v);
        }
        JsonObject o = new JsonObject();
        o.addProperty("records_matched", matched.size());
        JsonArray list = new JsonArray();
        for (JsonObject v : page(r, matched)) list.add(vintageJson(v, false));
        o.add("vintages", list);
        return ok(o);
    }

    /** GET merchants/{id}/vintages/_explore: one shop's vintages with its prices (VintageCheckoutPrices). */
    Answer exploreMerchant(Req r) {
        begin(r);
        String[] where = where(r);
        JsonObject m = merchants.get(r.paramLong("merchant_id"));
        List<JsonObject> matched = new ArrayList<>();
        Map<Long, List<JsonObject>> shopPrices = new HashMap<>();
        if (m != null && ships(m, where[0], where[1])) {
            Set<String> ids = new HashSet<>(r.qList("vintage_ids"));
            int minCount = r.qInt("min_ratings_count", 0);
            for (JsonObject v : ranked()) {
                if (!matchesFilters(r, v) || l(stats(v), "ratings_count") < minCount) continue;
                if (!ids.isEmpty() && !ids.contains(String.valueOf(l(v, "id")))) continue;
                if (r.q("q") != null && !matchesText(v, r.q("q"))) continue;
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject p : prices.values()) {
                    if (l(p, "vintage_id") == l(v, "id") && l(p, "merchant_id") == l(m, "id")
                            && (!r.qTrue("discount_prices") || d(p, "discount_from_price") > d(p, "amount"))) list.add(p);
                }
                list.sort(Comparator.comparingDouble(p -> Math.abs(l(p, "bottle_type_id") - 2) * 1000 + d(p, "amount")));
                if (list.isEmpty() || !inPriceRange(r, list.get(0))) continue;
                matched.add(v);
                shopPrices.put(l(v, "id"), list);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("records_matched", matched.size());
        JsonArray records = new JsonArray();
        for (JsonObject v : page(r, matched)) {
            JsonObject rec = new JsonObject();
            rec.add("vintage", vintageJson(v, false));
            JsonArray ps = new JsonArray();
            for (JsonObject p : shopPrices.get(l(v, "id"))) ps.add(checkoutPriceJson(p));
            rec.add("prices", ps);
            records.add(rec);
        }
        o.add("records", records);
        return ok(o);
    }

    /**
     * GET vintages/explore/_price_range: the span of shop prices in the user's country as the
     * defaults; the slider's span (price_range) runs from 0 to twice the dearest price, so the
     * defaults end at its middle.
     */
    Answer priceRange(Req r) {
        begin(r);
        String[] where = where(r);
        double min = Double.MAX_VALUE;
        double max = 0;
        for (JsonObject v : vintages.values()) {
            JsonObject p = preferredPrice(l(v, "id"), where[0], null, null);
            if (p != null) {
                min = Math.min(min, d(p, "amount"));
                max = Math.max(max, d(p, "amount"));
            }
        }
        if (max == 0) min = 0;
        JsonObject range = new JsonObject();
        range.addProperty("minimum", (int) Math.floor(min));
        range.addProperty("maximum", (int) Math.ceil(max));
        JsonObject o = new JsonObject();
        o.addProperty("currency", currencyOf(where[0]));
        JsonObject slider = new JsonObject();
        slider.addProperty("minimum", 0);
        slider.addProperty("maximum", 2 * (int) Math.ceil(max));
        o.add("price_range", slider);
        o.add("defaults", range);
        return ok(o);
    }

    /** GET vintages/_prices?vintage_ids=1,2: price summary per vintage for a country/state. */
    Answer priceAvailability(Req r) {
        begin(r);
        String country = r.q("country") != null ? r.q("country").toLowerCase(Locale.ROOT) : where(r)[0];
        String state = stateCode(country, r.q("state"));
        JsonObject out = new JsonObject();
        for (String id : r.qList("vintage_ids")) {
            JsonObject v = vintages.get(parseLong(id));
            if (v != null) out.add(id, priceAvailabilityJson(v, country, state));
        }
        return ok(out);
    }

    /**
     * GET vintages/{id}/checkout_prices: shops that sell the vintage to a country/state; those with
     * checkout (status 3) first, then the online shops that sell on their own sites.
     */
    Answer checkoutPrices(Req r) {
        begin(r);
        JsonObject v = need(vintages, r.paramLong("vintage_id"), "vintage");
        String country = r.q("country") != null ? r.q("country").toLowerCase(Locale.ROOT) : where(r)[0];
        String state = stateCode(country, r.q("state"));
        Map<Long, JsonArray> byMerchant = new LinkedHashMap<>();
        List<JsonObject> sorted = new ArrayList<>(prices.values());
        sorted.sort(Comparator.comparingDouble(p -> (l(merchants.get(l(p, "merchant_id")), "status") == 3 ? 0 : 1_000_000)
                + (l(p, "bottle_type_id") == 2 ? 0 : 100_000) + d(p, "amount")));
        for (JsonObject p : sorted) {
            JsonObject m = merchants.get(l(p, "merchant_id"));
            if (l(p, "vintage_id") == l(v, "id") && ships(m, country, state)) {
                byMerchant.computeIfAbsent(l(m, "id"), k -> new JsonArray()).add(checkoutPriceJson(p));
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, JsonArray> e : byMerchant.entrySet()) {
            JsonObject mw = new JsonObject();
            mw.add("merchant", merchantJson(merchants.get(e.getKey())));
            mw.add("prices", e.getValue());
            list.add(mw);
        }
        JsonObject o = new JsonObject();
        o.addProperty("vintage_id", l(v, "id"));
        o.add("merchants_with_prices", list);
        return ok(o);
    }

    /** GET prices/{id}/purchase_orders/_calculate: quote for a bottle count (VCPriceCalculation). */
    Answer calculate(Req r) {
        begin(r);
        JsonObject p = need(prices, r.paramLong("price_id"), "price");
        JsonObject m = merchants.get(l(p, "merchant_id"));
        String country = r.q("country") != null ? r.q("country").toLowerCase(Locale.ROOT) : s(m, "country");
        String state = stateCode(country, r.q("state"));
        int min = (int) l(m, "minimum_bottle_count");
        int inc = Math.max(1, (int) l(m, "increment"));
        Integer asked = r.qInt("bottle_count", null);
        int quantity = Math.max(min, asked == null ? min : asked);
        quantity = ((quantity + inc - 1) / inc) * inc;
        double subtotal = d(p, "amount") * quantity;
        JsonObject coupon = r.q("coupon_code") == null ? null : coupon(m, r.q("coupon_code"));
        if (r.q("coupon_code") != null && coupon == null) {
            throw new Failure(422, "invalid_coupon", "The coupon code " + r.q("coupon_code") + " is not valid at " + s(m, "name"));
        }
        double discount = coupon == null ? 0 : round(subtotal * d(coupon, "percent") / 100);
        double shipping = quantity >= l(m, "free_shipping_bottles") || (coupon != null && b(coupon, "free_shipping")) ? 0 : d(m, "shipping_fee");
        JsonObject o = new JsonObject();
        o.addProperty("id", l(p, "id"));
        o.addProperty("quantity", quantity);
        o.addProperty("price", d(p, "amount"));
        if (p.has("discount_from_price")) o.addProperty("discount_from_price", d(p, "discount_from_price"));
        o.addProperty("price_per_liter", round(d(p, "amount") * 1000 / d(volumes.get(l(p, "bottle_type_id")), "volume_ml")));
        o.addProperty("minimum_bottle_count", min);
        o.addProperty("increment", inc);
        o.addProperty("bottle_type_id", l(p, "bottle_type_id"));
        o.addProperty("currency", s(m, "currency"));
        o.add("promo_message", m.get("promo_message"));
        o.addProperty("shipping_message", !ships(m, country, state) ? s(m, "name") + " does not ship to " + placeName(country, state)
                : shipping == 0 ? "Free shipping on this order" : "Add " + (l(m, "free_shipping_bottles") - quantity) + " more bottles for free shipping");
        o.add("subtotal_amount", money(subtotal - discount));
        o.add("shipping_amount", money(shipping));
        if (coupon != null) o.addProperty("coupon_code", s(coupon, "code"));
        JsonArray others = new JsonArray();
        for (JsonObject q : prices.values()) {
            if (l(q, "vintage_id") == l(p, "vintage_id") && l(q, "merchant_id") == l(p, "merchant_id") && l(q, "bottle_type_id") != l(p, "bottle_type_id")) {
                others.add(checkoutPriceJson(q));
            }
        }
        o.add("other_sizes", others);
        return ok(o);
    }

    Answer priceClick(Req r) {
        need(prices, r.paramLong("price_id"), "price");
        return new Answer(204, null);
    }

    // ================================================================ carts and orders

    Answer carts(Req r) {
        begin(r);
        JsonArray out = new JsonArray();
        for (JsonObject c : carts.values()) {
            if (l(c, "user_id") == r.userId && c.getAsJsonArray("items").size() > 0) out.add(cartJson(c));
        }
        return ok(out);
    }

    Answer cart(Req r) {
        begin(r);
        return ok(cartJson(ownCart(r)));
    }

    /** POST carts?country&state with PostCartBody: adds bottles of a price to the user's cart at that shop. */
    Answer addToCart(Req r) {
        begin(r);
        JsonObject body = r.json();
        JsonObject p = need(prices, num(body, "price_id", "checkout_price_id", "price_listing_id", "id"), "price");
        JsonObject m = merchants.get(l(p, "merchant_id"));
        if (l(m, "status") != 3) throw new Failure(422, "checkout_unavailable", s(m, "name") + " does not sell through the app");
        int count = (int) Math.max(1, num(body, "bottle_count", "quantity", "count", "unit_count"));
        JsonObject c = null;
        for (JsonObject x : carts.values()) {
            if (l(x, "user_id") == r.userId && l(x, "merchant_id") == l(m, "id")) c = x;
        }
        String[] where = where(r);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("id", nextId++);
            c.addProperty("user_id", r.userId);
            c.addProperty("merchant_id", l(m, "id"));
            c.addProperty("t", System.currentTimeMillis());
            c.add("items", new JsonArray());
            carts.put(l(c, "id"), c);
        }
        if (r.q("country") != null || c.get("shipping_country") == null) {
            c.addProperty("shipping_country", where[0]);
            c.addProperty("shipping_state", where[1]);
        }
        JsonObject item = null;
        for (JsonElement e : c.getAsJsonArray("items")) {
            if (l(e.getAsJsonObject(), "price_id") == l(p, "id")) item = e.getAsJsonObject();
        }
        if (item == null) {
            item = new JsonObject();
            item.addProperty("id", nextId++);
            item.addProperty("price_id", l(p, "id"));
            item.addProperty("vintage_id", l(p, "vintage_id"));
            item.addProperty("bottle_count", 0);
            c.getAsJsonArray("items").add(item);
        }
        item.addProperty("bottle_count", l(item, "bottle_count") + count);
        String image = str(body, "seen_image", "image", "image_url");
        if (image != null) item.addProperty("seen_image", image);
        long seenVintage = num(body, "seen_vintage_id", "vintage_id");
        if (seenVintage > 0) item.addProperty("seen_vintage_id", seenVintage);
        c.addProperty("updated", System.currentTimeMillis());
        return ok(cartJson(c));
    }

    /** PUT carts/{id} with PutCartBody: shipping country/state and coupon ("" removes it). */
    Answer updateCart(Req r) {
        begin(r);
        JsonObject c = ownCart(r);
        JsonObject body = r.json();
        String country = str(body, "shipping_country");
        if (country != null) {
            c.addProperty("shipping_country", country.toLowerCase(Locale.ROOT));
            c.add("shipping_state", JsonNull.INSTANCE);
        }
        if (str(body, "shipping_state") != null) c.addProperty("shipping_state", stateCode(s(c, "shipping_country"), str(body, "shipping_state")));
        if (body.has("coupon_code") && !body.get("coupon_code").isJsonNull()) {
            String code = body.get("coupon_code").getAsString().trim();
            if (code.isEmpty()) {
                c.remove("coupon_code");
            } else if (coupon(merchants.get(l(c, "merchant_id")), code) == null) {
                throw new Failure(422, "invalid_coupon", "The coupon code " + code + " is not valid at " + s(merchants.get(l(c, "merchant_id")), "name"));
            } else {
                c.addProperty("coupon_code", code);
            }
        }
        c.addProperty("updated", System.currentTimeMillis());
        return ok(cartJson(c));
    }

    Answer deleteCart(Req r) {
        carts.remove(l(ownCart(r), "id"));
        return new Answer(204, null);
    }

    /** PUT carts/{id}/items/{item} with PutCartItem: new bottle count (0 removes) and bottle size. */
    Answer updateCartItem(Req r) {
        begin(r);
        JsonObject c = ownCart(r);
        JsonObject item = cartItem(c, r.paramLong("item_id"));
        JsonObject body = r.json();
        long bottleType = num(body, "bottle_type_id");
        JsonObject p = prices.get(l(item, "price_id"));
        if (bottleType > 0 && bottleType != l(p, "bottle_type_id")) {
            for (JsonObject q : prices.values()) {
                if (l(q, "vintage_id") == l(p, "vintage_id") && l(q, "merchant_id") == l(p, "merchant_id") && l(q, "bottle_type_id") == bottleType) {
                    item.addProperty("price_id", l(q, "id"));
                }
            }
        }
        long count = num(body, "bottle_count", "quantity", "count", "unit_count");
        if (count <= 0) {
            removeItem(c, item);
        } else {
            item.addProperty("bottle_count", count);
        }
        String image = str(body, "seen_image");
        if (image != null) item.addProperty("seen_image", image);
        c.addProperty("updated", System.currentTimeMillis());
        return ok(cartJson(c));
    }

    Answer deleteCartItem(Req r) {
        begin(r);
        JsonObject c = ownCart(r);
        removeItem(c, cartItem(c, r.paramLong("item_id")));
        c.addProperty("updated", System.currentTimeMillis());
        return ok(cartJson(c));
    }

    /** POST carts/{id}/_checkout with PurchaseOrderBody: turns a valid cart into a purchase order. */
    Answer checkout(Req r) {
        begin(r);
        JsonObject c = ownCart(r);
        JsonObject body = r.json();
        String code = str(body, "coupon_code");
        if (code != null && !code.trim().isEmpty()) {
            if (coupon(merchants.get(l(c, "merchant_id")), code.trim()) == null) throw new Failure(422, "invalid_coupon", "The coupon code " + code + " is not valid");
            c.addProperty("coupon_code", code.trim());
        }
        JsonObject cart = cartJson(c);
        if (!b(cart, "valid")) throw new Failure(422, s(cart, "invalid_code"), s(cart, "invalid_message"));
        JsonObject shipping = obj(body, "shipping");
        if (shipping == null || obj(shipping, "address") == null || s(shipping, "name") == null) {
            throw new Failure(422, "shipping_required", "Please fill in the shipping name and address");
        }
        JsonObject payment = obj(body, "payment");
        String source = payment == null ? null : s(payment, "stripe_token");
        // no new card: the source of the user's last order paid by card is charged again, when there is one
        JsonObject paid = lastPaidOrder(r.userId);
        if (payment != null && (source == null || source.isEmpty()) && paid != null) source = s(paid, "source");
        if (source == null || source.isEmpty()) {
            throw new Failure(422, "payment_required", "The payment was not accepted");
        }
        if (body.has("seen_total") && !body.get("seen_total").isJsonNull()
                && Math.abs(body.get("seen_total").getAsDouble() - cart.get("total_amount").getAsDouble()) > 0.005) {
            throw new Failure(422, "total_changed", "The order total changed to " + cart.get("total_amount").getAsString() + " " + s(cart, "currency"));
        }
        Card card;
        try {
            card = Stripe.charge(source);
        } catch (StripeException e) {
            throw new Failure(402, "payment_failed", e.getMessage());
        }
        JsonObject order = orderFrom(c, r.userId, shipping, billingFrom(payment, card), body, System.currentTimeMillis());
        order.addProperty("source", source);
        orders.put(l(order, "id"), order);
        carts.remove(l(c, "id"));
        return new Answer(201, orderJson(order));
    }

    Answer purchaseOrder(Req r) {
        begin(r);
        JsonObject o = need(orders, r.paramLong("id"), "purchase order");
        if (l(o, "user_id") != r.userId) throw new Failure(404, "not_found", "No such purchase order");
        return ok(orderJson(o));
    }

    /** GET purchase_orders/_user_prefill: the shipping and billing of the user's last order paid by card, for the next checkout. */
    Answer userPrefill(Req r) {
        begin(r);
        JsonObject last = lastPaidOrder(r.userId);
        if (last == null) throw new Failure(404, "not_found", "No earlier order to prefill the checkout from");
        JsonObject o = new JsonObject();
        o.add("shipping", last.get("shipping"));
        o.add("billing", last.get("billing"));
        return ok(o);
    }

    private JsonObject lastPaidOrder(long uid) {
        JsonObject last = null;
        for (JsonObject o : orders.values()) if (l(o, "user_id") == uid && o.has("source") && (last == null || l(o, "t") > l(last, "t"))) last = o;
        return last;
    }

    Answer purchaseOrders(Req r) {
        begin(r);
        ownUser(r);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : orders.values()) if (l(o, "user_id") == r.userId) mine.add(o);
        mine.sort(Comparator.comparingLong((JsonObject o) -> l(o, "t")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject o : page(r, mine)) out.add(orderJson(o));
        return ok(out);
    }

    // ================================================================ user vintages, reviews, cellar

    /** POST users/{uid}/vintages/{vid} with AddWineBody: a new user vintage with a server id. */
    Answer addUserVintage(Req r) {
        begin(r);
        ownUser(r);
        JsonObject v = need(vintages, r.paramLong("vintage_id"), "vintage");
        JsonObject body = r.json();
        JsonObject uv = new JsonObject();
        uv.addProperty("id", nextId++);
        uv.addProperty("user_id", r.userId);
        uv.addProperty("vintage_id", l(v, "id"));
        uv.addProperty("t", System.currentTimeMillis());
        long label = num(body, "label_id", "scan_id");
        if (label > 0) uv.addProperty("label_id", label);
        String note = str(body, "personal_note", "note");
        if (note != null) uv.addProperty("personal_note", note);
        JsonObject price = obj(body, "price");
        if (price != null) setUserPrice(uv, price);
        JsonObject place = obj(body, "place");
        if (place != null) uv.add("scan_location", place);
        userVintages.put(l(uv, "id"), uv);
        return new Answer(201, userVintageJson(uv, true));
    }

    /** GET user_vintages/{id}: one of the signed-in user's wines. */
    Answer userVintage(Req r) {
        begin(r);
        return ok(userVintageJson(ownUserVintage(r), false));
    }

    /** GET user_vintages?start_from&limit: the signed-in user's wines, newest first. */
    Answer userVintages(Req r) {
        begin(r);
        return ok(userVintageList(r, r.userId, false));
    }

    /** GET users/{uid}/wishlist?start_from&limit: the user's wishlisted wines, newest first. */
    Answer wishlist(Req r) {
        begin(r);
        long uid = r.paramLong("user_id");
        need(users, uid, "user");
        return ok(userVintageList(r, uid, true));
    }

    private JsonArray userVintageList(Req r, long uid, boolean wishlistOnly) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject uv : newestFirst(userVintages.values())) {
            if (l(uv, "user_id") == uid && (!wishlistOnly || b(uv, "wishlisted"))) list.add(uv);
        }
        JsonArray out = new JsonArray();
        for (JsonObject uv : page(r, list)) out.add(userVintageJson(uv, false));
        return out;
    }

    Answer deleteUserVintage(Req r) {
        JsonObject uv = ownUserVintage(r);
        userVintages.remove(l(uv, "id"));
        if (uv.has("review_id")) reviews.remove(l(uv, "review_id"));
        return new Answer(204, null);
    }

    /** POST user_vintages/{id}/reviews (form rating, note): creates or replaces the review. */
    Answer createReview(Req r) {
        begin(r);
        JsonObject uv = ownUserVintage(r);
        String rating = r.field("rating");
        if (rating == null) throw new Failure(422, "rating_required", "A rating is required");
        JsonObject rv = uv.has("review_id") ? reviews.get(l(uv, "review_id")) : null;
        if (rv == null) {
            rv = new JsonObject();
            rv.addProperty("id", nextId++);
            rv.addProperty("user_id", r.userId);
            rv.addProperty("vintage_id", l(uv, "vintage_id"));
            rv.addProperty("user_vintage_id", l(uv, "id"));
            rv.addProperty("helpful", 0);
            rv.addProperty("posted", true);
            reviews.put(l(rv, "id"), rv);
            uv.addProperty("review_id", l(rv, "id"));
        }
        rv.addProperty("rating", Math.max(0.5, Math.min(5.0, Double.parseDouble(rating))));
        rv.addProperty("note", r.field("note") == null ? "" : r.field("note"));
        rv.addProperty("t", System.currentTimeMillis());
        return new Answer(201, reviewJson(rv, true));
    }

    Answer userVintageLocation(Req r) {
        begin(r);
        JsonObject uv = ownUserVintage(r);
        JsonObject place = obj(r.json(), "place");
        uv.add("scan_location", place == null ? r.json() : place);
        return ok(userVintageJson(uv, true));
    }

    Answer userVintagePrice(Req r) {
        begin(r);
        JsonObject uv = ownUserVintage(r);
        JsonObject price = obj(r.json(), "price");
        setUserPrice(uv, price == null ? r.json() : price);
        return ok(userVintageJson(uv, true));
    }

    /** PUT user_vintages/{id}/wishlist with WishlistUserVintageBody: the first boolean in the body. */
    Answer userVintageWishlist(Req r) {
        begin(r);
        JsonObject uv = ownUserVintage(r);
        boolean wish = true;
        for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isBoolean()) {
                wish = e.getValue().getAsBoolean();
                break;
            }
        }
        uv.addProperty("wishlisted", wish);
        return ok(userVintageJson(uv, true));
    }

    /** PUT scans/label/{id}/_rematch with {"vintage_id"}: the scan's user vintage (and its review) moves to that vintage. */
    Answer rematchLabel(Req r) {
        begin(r);
        long labelId = r.paramLong("id");
        JsonObject v = need(vintages, num(r.json(), "vintage_id"), "vintage");
        for (JsonObject uv : userVintages.values()) {
            if (l(uv, "user_id") != r.userId || l(uv, "label_id") != labelId) continue;
            uv.addProperty("vintage_id", l(v, "id"));
            if (uv.has("review_id") && reviews.containsKey(l(uv, "review_id"))) reviews.get(l(uv, "review_id")).addProperty("vintage_id", l(v, "id"));
            return ok(userVintageJson(uv, true));
        }
        throw new Failure(404, "not_found", "No such label scan: " + labelId);
    }

    /** GET vintages/{id}/cellar_action: the user's cellar history of the vintage. */
    Answer cellarAction(Req r) {
        begin(r);
        long vintageId = r.paramLong("id");
        need(vintages, vintageId, "vintage");
        JsonArray history = cellar.getOrDefault(r.userId + ":" + vintageId, new JsonArray());
        JsonObject o = new JsonObject();
        o.addProperty("id", vintageId);
        o.addProperty("vintage_id", vintageId);
        o.addProperty("user_id", r.userId);
        o.addProperty("available", cellarCount(r.userId, vintageId));
        JsonArray list = new JsonArray();
        for (JsonElement e : history) {
            JsonObject h = e.getAsJsonObject();
            JsonObject x = copy(h, "id", "type", "count");
            x.addProperty("cellar_id", l(h, "id"));
            x.addProperty("date", iso(l(h, "t")));
            list.add(x);
        }
        o.add("history", list);
        return ok(o);
    }

    Answer corrections(Req r) {
        begin(r);
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        o.addProperty("wine_id", r.paramLong("id"));
        for (String k : new String[] { "wine_name", "producer", "vintage_year", "wine_type_id", "region", "country", "grape", "note" }) {
            if (r.field(k) != null) o.addProperty(k, r.field(k));
        }
        o.addProperty("status", "pending");
        corrections.add(o);
        return new Answer(201, o);
    }

    /** GET users/{uid}/wine-styles: the user's standing in every style they rated. */
    Answer userWineStyles(Req r) {
        begin(r);
        long uid = r.paramLong("user_id");
        need(users, uid, "user");
        Set<Long> rated = new java.util.LinkedHashSet<>();
        for (JsonObject rv : reviews.values()) if (l(rv, "user_id") == uid) rated.add(styleOf(l(rv, "vintage_id")));
        JsonArray out = new JsonArray();
        for (Long id : rated) out.add(userStyleJson(uid, styles.get(id)));
        return ok(out);
    }

    Answer userWineStyle(Req r) {
        begin(r);
        long uid = r.paramLong("user_id");
        need(users, uid, "user");
        return ok(userStyleJson(uid, need(styles, r.paramLong("wine_style_id"), "wine style")));
    }

    /** Styles the user has not rated yet: those related to their liked styles, or else all of them. */
    Answer styleRecommendations(Req r) {
        long uid = r.paramLong("user_id");
        need(users, uid, "user");
        Set<Long> rated = new HashSet<>();
        List<Long> out = new ArrayList<>();
        for (JsonObject rv : reviews.values()) if (l(rv, "user_id") == uid) rated.add(styleOf(l(rv, "vintage_id")));
        for (JsonObject rv : reviews.values()) {
            if (l(rv, "user_id") == uid && d(rv, "rating") >= 4) {
                for (JsonElement e : styles.get(styleOf(l(rv, "vintage_id"))).getAsJsonArray("related")) {
                    if (!rated.contains(e.getAsLong()) && !out.contains(e.getAsLong())) out.add(e.getAsLong());
                }
            }
        }
        if (out.isEmpty()) for (Long id : styles.keySet()) if (!rated.contains(id)) out.add(id);
        JsonArray a = new JsonArray();
        for (Long id : out) a.add(id);
        return ok(a);
    }

    Answer wineReviews(Req r) {
        begin(r);
        List<JsonObject> list = wineReviewList(r, null);
        return ok(reviewArray(list.subList(0, Math.min(list.size(), Math.max(1, r.qInt("limit", 20))))));
    }

    Answer wineReviewsFollowing(Req r) {
        begin(r);
        return ok(reviewArray(wineReviewList(r, "following")));
    }

    Answer wineReviewsRanked(Req r) {
        begin(r);
        List<JsonObject> list = wineReviewList(r, "noted");
        list.sort(Comparator.comparingLong((JsonObject x) -> l(x, "helpful")).reversed());
        return ok(reviewArray(page(r, list)));
    }

    Answer userWineReviews(Req r) {
        begin(r);
        long uid = r.paramLong("user_id");
        need(users, uid, "user");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rv : wineReviewList(r, null)) if (l(rv, "user_id") == uid) list.add(rv);
        return ok(reviewArray(list));
    }

    /** GET vintages/_reviews?vintage_ids=: reviews by people the user follows, per vintage id. */
    Answer reviewsForVintages(Req r) {
        begin(r);
        JsonObject out = new JsonObject();
        for (String id : r.qList("vintage_ids")) {
            JsonArray list = new JsonArray();
            for (JsonObject rv : newestFirst(reviews.values())) {
                if (String.valueOf(l(rv, "vintage_id")).equals(id) && follows.contains(r.userId + ">" + l(rv, "user_id"))) list.add(reviewJson(rv, true));
            }
            if (list.size() > 0) out.add(id, list);
        }
        return ok(out);
    }

    // ================================================================ catalogue

    Answer vintage(Req r) {
        begin(r);
        JsonObject v = need(vintages, r.paramLong("vintage_id"), "vintage");
        JsonObject o = vintageJson(v, r.qTrue("include_full_winery"));
        if (r.q("include_top_lists") != null) {
            JsonArray rankings = new JsonArray();
            for (JsonObject t : topLists.values()) {
                JsonArray ids = t.getAsJsonArray("vintages");
                for (int i = 0; i < ids.size(); i++) {
                    if (ids.get(i).getAsLong() == l(v, "id")) {
                        JsonObject x = new JsonObject();
                        x.addProperty("rank", i + 1);
                        x.addProperty("previous_rank", i + 1);
                        x.add("top_list", copy(t, "id", "name"));
                        rankings.add(x);
                    }
                }
            }
            o.add("top_list_rankings", rankings);
        }
        if (r.q("price_id") != null && prices.containsKey(parseLong(r.q("price_id")))) o.add("price", checkoutPriceJson(prices.get(parseLong(r.q("price_id")))));
        return ok(o);
    }

    /** GET vintages/_find?q=: vintages whose winery, wine, region or year contain every word. */
    Answer findVintages(Req r) {
        begin(r);
        JsonArray out = new JsonArray();
        if (r.q("q") != null) {
            for (JsonObject v : ranked()) if (matchesText(v, r.q("q")) && out.size() < 50) out.add(vintageJson(v, false));
        }
        return ok(out);
    }

    Answer findWineries(Req r) {
        begin(r);
        String name = r.q("winery_name") == null ? "" : r.q("winery_name").toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonObject w : wineries.values()) {
            if (s(w, "name").toLowerCase(Locale.ROOT).contains(name) && out.size() < r.qInt("limit", 50)) out.add(wineryJson(w, false));
        }
        return ok(out);
    }

    Answer winery(Req r) {
        begin(r);
        return ok(wineryJson(need(wineries, r.paramLong("winery_id"), "winery"), true));
    }

    /** POST wines/{id}/years/{year}: the wine's vintage of that year, created when missing. */
    Answer createVintage(Req r) {
        begin(r);
        JsonObject w = need(wines, r.paramLong("wine_id"), "wine");
        String year = r.param("year");
        for (JsonObject v : vintages.values()) {
            if (l(v, "wine_id") == l(w, "id") && year.equals(s(v, "year"))) return ok(vintageJson(v, false));
        }
        JsonObject v = new JsonObject();
        v.addProperty("id", nextId++);
        v.addProperty("wine_id", l(w, "id"));
        v.addProperty("year", year);
        v.addProperty("ratings_average", 0);
        v.addProperty("ratings_count", 0);
        vintages.put(l(v, "id"), v);
        return new Answer(201, vintageJson(v, false));
    }

    Answer region(Req r) {
        begin(r);
        return ok(regionJson(need(regions, r.paramLong("region_id"), "region")));
    }

    // ================================================================ market

    /** GET users/{uid}/top_lists?filter=computational|discount|vc|editorial&country&state */
    Answer topLists(Req r) {
        begin(r);
        String[] where = where(r);
        String filter = r.q("filter");
        JsonArray out = new JsonArray();
        for (String type : new String[] { "computational", "discount" }) {
            if (filter == null || filter.equals(type)) {
                for (int level = 1; level <= 4; level++) out.add(computedList(type, where[0], where[1], level));
            }
        }
        for (JsonObject t : topLists.values()) {
            if ((filter == null || filter.equals(s(t, "type"))) && forCountry(t, where[0])) out.add(topListJson(t, where[0], where[1]));
        }
        return ok(out);
    }

    Answer topList(Req r) {
        begin(r);
        long id = r.paramLong("id");
        String[] where = where(r);
        if (topLists.containsKey(id)) return ok(topListJson(topLists.get(id), where[0], where[1]));
        // computed lists: 1000 (best) or 2000 (discount) + 10 * country index + level
        List<String> codes = new ArrayList<>(countries.keySet());
        int ci = (int) (id % 1000) / 10;
        int level = (int) (id % 10);
        if ((id / 1000 == 1 || id / 1000 == 2) && ci < codes.size() && level >= 1 && level <= 4) {
            String country = codes.get(ci);
            return ok(computedList(id / 1000 == 1 ? "computational" : "discount", country, country.equals(where[0]) ? where[1] : null, level));
        }
        throw new Failure(404, "not_found", "No such top list: " + id);
    }

    /** Unrated vintages for sale in the user's country, favourite styles first, within the price range. */
    Answer recommendations(Req r) {
        begin(r);
        long uid = r.paramLong("user_id");
        need(users, uid, "user");
        String[] where = where(r);
        Set<Long> rated = new HashSet<>();
        for (JsonObject rv : reviews.values()) if (l(rv, "user_id") == uid) rated.add(l(rv, "vintage_id"));
        List<JsonObject> list = new ArrayList<>();
        Map<JsonObject, Double> score = new HashMap<>();
        for (JsonObject v : vintages.values()) {
            JsonObject p = preferredPrice(l(v, "id"), where[0], where[1], null);
            if (rated.contains(l(v, "id")) || p == null || !inPriceRange(r, p)) continue;
            JsonObject us = userStyleJson(uid, styles.get(styleOf(l(v, "id"))));
            score.put(v, d(stats(v), "ratings_average") + (l(us, "ratings_count") > 0 ? d(us, "ratings_average") - 3 : 0));
            list.add(v);
        }
        list.sort(Comparator.comparingDouble((JsonObject v) -> score.get(v)).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject v : list.subList(0, Math.min(list.size(), r.qInt("limit", 20)))) out.add(vintageJson(v, false));
        return ok(out);
    }

    /** GET users/{uid}/activities/_ratings?start_from&limit&rating: the user's reviews as activities. */
    Answer ratingActivities(Req r) {
        begin(r);
        long uid = r.paramLong("user_id");
        need(users, uid, "user");
        Integer min = r.qInt("rating", null);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rv : newestFirst(reviews.values())) {
            if (l(rv, "user_id") == uid && (min == null || d(rv, "rating") >= min)) list.add(rv);
        }
        JsonArray out = new JsonArray();
        for (JsonObject rv : page(r, list)) {
            JsonObject a = new JsonObject();
            a.addProperty("id", l(rv, "id"));
            a.addProperty("verb", "reviewed");
            a.addProperty("object_type", "user_vintage");
            a.addProperty("occurred_at", iso(l(rv, "t")));
            a.add("subject", userJson(users.get(uid), r.userId, false));
            a.add("object", userVintageJson(userVintages.get(l(rv, "user_vintage_id")), false));
            JsonObject statistics = new JsonObject();
            statistics.addProperty("likes_count", l(rv, "helpful"));
            statistics.addProperty("comments_count", 0);
            a.add("statistics", statistics);
            out.add(a);
        }
        return ok(out);
    }

    Answer following(Req r) {
        begin(r);
        long uid = r.paramLong("user_id");
        need(users, uid, "user");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users.values()) if (follows.contains(uid + ">" + l(u, "id"))) list.add(u);
        JsonArray out = new JsonArray();
        for (JsonObject u : page(r, list)) out.add(userJson(u, r.userId, false));
        return ok(out);
    }

    Answer promos(Req r) {
        begin(r);
        String country = r.param("country_code").toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonObject p : promos.values()) {
            if (!country.equals(s(p, "country"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", l(p, "id"));
            o.addProperty("country", country);
            o.add("states", p.get("states"));
            JsonObject product = new JsonObject();
            JsonObject v = vintages.get(l(p, "vintage_id"));
            product.addProperty("name", vintageName(v));
            product.addProperty("url", base + "promos/" + l(p, "id"));
            JsonObject image = new JsonObject();
            image.addProperty("thumbnail", imageUrl("vintages/" + l(v, "id")));
            image.addProperty("standard", imageUrl("promos/" + l(p, "id")));
            product.add("image", image);
            o.add("product", product);
            JsonObject offer = new JsonObject();
            offer.addProperty("title", s(p, "title"));
            JsonObject price = copy(p, "price", "retail_price", "currency_code");
            offer.add("price", price);
            offer.addProperty("megaphone_valid_from", iso(now - (long) (d(p, "hours_since_start") * 3_600_000L)));
            offer.addProperty("ends_at", iso(now + (long) (d(p, "hours_left") * 3_600_000L)));
            o.add("offer", offer);
            JsonObject checkout = new JsonObject();
            checkout.addProperty("vintage_id", l(p, "vintage_id"));
            checkout.addProperty("price_id", l(p, "price_id"));
            o.add("soltator_checkout", checkout);
            out.add(o);
        }
        return ok(out);
    }

    /** GET merchants/_find?vc_only&name&start_from&limit&country&state: shops that ship there. */
    Answer findMerchants(Req r) {
        begin(r);
        String[] where = where(r);
        String name = r.q("name") == null ? "" : r.q("name").toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : merchants.values()) {
            if ((!r.qTrue("vc_only") || l(m, "status") == 3) && ships(m, where[0], where[1]) && s(m, "name").toLowerCase(Locale.ROOT).contains(name)) list.add(m);
        }
        JsonArray out = new JsonArray();
        for (JsonObject m : page(r, list)) out.add(merchantJson(m));
        return ok(out);
    }

    Answer merchant(Req r) {
        begin(r);
        return ok(merchantJson(need(merchants, r.paramLong("merchant_id"), "merchant")));
    }

    Answer marketMessages(Req r) {
        String country = r.param("country").toLowerCase(Locale.ROOT);
        JsonObject all = seed.getAsJsonObject("market_messages");
        JsonArray out = new JsonArray();
        for (String key : new String[] { country + "-" + r.param("state").toUpperCase(Locale.ROOT), country, "*" }) {
            if (all.has(key)) out.addAll(all.getAsJsonArray(key));
        }
        return ok(out);
    }

    // ================================================================ account

    Answer me(Req r) {
        begin(r);
        return ok(userJson(users.get(r.userId), r.userId, true));
    }

    Answer user(Req r) {
        begin(r);
        return ok(userJson(need(users, r.paramLong("user_id"), "user"), r.userId, r.paramLong("user_id") == r.userId));
    }

    /** PUT users/{id} with a JSON object: its fields replace the user's (address merges). */
    Answer updateUser(Req r) {
        begin(r);
        JsonObject u = ownUser(r);
        for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
            if (e.getKey().equals("id") || e.getKey().equals("premium") || e.getKey().equals("valid_until")) continue;
            if (e.getKey().equals("address") && e.getValue().isJsonObject()) {
                for (Map.Entry<String, JsonElement> a : e.getValue().getAsJsonObject().entrySet()) u.getAsJsonObject("address").add(a.getKey(), a.getValue());
            } else {
                u.add(e.getKey(), e.getValue());
            }
        }
        return ok(userJson(u, r.userId, true));
    }

    // ================================================================ JSON shapes

    private JsonObject grapeJson(JsonObject g) {
        JsonObject o = copy(g, "id", "name");
        o.addProperty("seo_name", seo(s(g, "name")));
        int count = 0;
        for (JsonObject w : wines.values()) if (contains(w.getAsJsonArray("grapes"), l(g, "id"))) count++;
        o.addProperty("wines_count", count);
        o.addProperty("has_detailed_info", false);
        return o;
    }

    private JsonObject foodJson(JsonObject f) {
        JsonObject o = copy(f, "id", "name");
        o.addProperty("seo_name", seo(s(f, "name")));
        return o;
    }

    private JsonObject regionJson(JsonObject g) {
        JsonObject o = copy(g, "id", "name", "country");
        o.addProperty("seo_name", seo(s(g, "name")));
        int count = 0;
        for (JsonObject w : wineries.values()) if (l(w, "region_id") == l(g, "id")) count++;
        o.addProperty("wineries_count", count);
        o.addProperty("sub_regions_count", 0);
        JsonObject image = image("regions/" + l(g, "id"));
        o.add("background_image_id", image.get("location"));
        o.add("background_image", image);
        return o;
    }

    private JsonObject styleJson(JsonObject st, boolean details) {
        JsonObject o = copy(st, "id", "name", "regional_name", "varietal_name", "country", "wine_type_id", "region_id", "blurb", "body", "acidity");
        o.addProperty("seo_name", seo(s(st, "name")));
        o.addProperty("description", s(st, "blurb"));
        o.addProperty("body_description", BODY[(int) l(st, "body") - 1]);
        o.addProperty("acidity_description", ACIDITY[(int) l(st, "acidity") - 1]);
        if (details) {
            JsonArray gs = new JsonArray();
            for (JsonElement e : st.getAsJsonArray("grapes")) {
                JsonObject g = copy(grapes.get(e.getAsLong()), "id", "name");
                g.addProperty("typically", true);
                gs.add(g);
            }
            o.add("grapes", gs);
            o.add("interesting_facts", st.get("facts"));
            o.add("related_wine_styles", st.get("related"));
            JsonArray fs = new JsonArray();
            for (JsonElement e : st.getAsJsonArray("foods")) fs.add(foodJson(foods.get(e.getAsLong())));
            o.add("food", fs);
            JsonObject region = regionJson(regions.get(l(st, "region_id")));
            region.add("grapes", st.get("grapes"));
            o.add("region", region);
        }
        return o;
    }

    private JsonObject wineryJson(JsonObject w, boolean full) {
        JsonObject o = copy(w, "id", "name", "region_id");
        o.addProperty("seo_name", seo(s(w, "name")));
        o.addProperty("review_status", "Completed");
        o.add("region", regionJson(regions.get(l(w, "region_id"))));
        if (full) {
            o.addProperty("description", s(w, "name") + " makes wine in " + s(regions.get(l(w, "region_id")), "name") + ".");
            o.addProperty("website", "https://" + seo(s(w, "name")) + ".example");
            int count = 0;
            long ratings = 0;
            double sum = 0;
            for (JsonObject wine : wines.values()) {
                if (l(wine, "winery_id") != l(w, "id")) continue;
                count++;
                JsonObject st = wineStats(wine);
                ratings += l(st, "ratings_count");
                sum += d(st, "ratings_average") * l(st, "ratings_count");
            }
            JsonObject statistics = new JsonObject();
            statistics.addProperty("wines_count", count);
            statistics.addProperty("ratings_count", ratings);
            statistics.addProperty("ratings_average", ratings == 0 ? 0 : round1(sum / ratings));
            o.add("statistics", statistics);
            o.add("image", image("wineries/" + l(w, "id")));
        }
        return o;
    }

    private JsonObject wineJson(JsonObject w, boolean fullWinery) {
        JsonObject o = copy(w, "id", "name", "winery_id", "region_id", "style_id", "type_id");
        o.addProperty("seo_name", seo(s(w, "name")));
        o.addProperty("is_natural", false);
        if (w.has("winery_id")) {
            o.add("winery", wineryJson(wineries.get(l(w, "winery_id")), fullWinery));
        } else {
            // A wine that a user added with only its winery's name: that name, and where the wine is from.
            JsonObject light = new JsonObject();
            light.addProperty("name", s(w, "winery_name"));
            light.addProperty("region", s(regions.get(l(w, "region_id")), "name"));
            light.addProperty("country", s(regions.get(l(w, "region_id")), "country"));
            o.add("light_winery", light);
        }
        o.add("region", regionJson(regions.get(l(w, "region_id"))));
        o.add("style", styleJson(styles.get(l(w, "style_id")), false));
        o.add("statistics", wineStats(w));
        JsonArray gs = new JsonArray();
        for (JsonElement e : w.getAsJsonArray("grapes")) gs.add(copy(grapes.get(e.getAsLong()), "id", "name"));
        o.add("grapes", gs);
        return o;
    }

    private JsonObject vintageJson(JsonObject v, boolean fullWinery) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l(v, "id"));
        o.addProperty("year", s(v, "year"));
        o.addProperty("name", vintageName(v));
        o.addProperty("seo_name", seo(vintageName(v)));
        o.addProperty("wine_id", l(v, "wine_id"));
        JsonObject image = image("vintages/" + l(v, "id"));
        o.add("image_id", image.get("location"));
        o.add("image", image);
        o.add("statistics", stats(v));
        o.add("ranking", ranking(v));
        o.add("wine", wineJson(wines.get(l(v, "wine_id")), fullWinery));
        return o;
    }

    private JsonObject checkoutPriceJson(JsonObject p) {
        JsonObject m = merchants.get(l(p, "merchant_id"));
        JsonObject o = copy(p, "id", "amount", "discount_from_price", "bottle_type_id", "vintage_id", "merchant_id");
        o.addProperty("currency", s(m, "currency"));
        o.addProperty("url", "https://" + seo(s(m, "name")) + ".example/wines/" + l(p, "vintage_id"));
        return o;
    }

    private JsonObject merchantJson(JsonObject m) {
        JsonObject o = copy(m, "id", "name", "status", "country", "state", "description", "copy", "minimum_bottle_count", "currency");
        o.addProperty("seo_name", seo(s(m, "name")));
        o.addProperty("hidden", false);
        o.addProperty("website", "https://" + seo(s(m, "name")) + ".example");
        o.addProperty("created", iso(now - 400 * DAY));
        JsonObject image = image("merchants/" + l(m, "id"));
        o.add("image_id", image.get("location"));
        o.add("image", image);
        JsonArray shipsTo = new JsonArray();
        for (String c : m.getAsJsonObject("ships_to").keySet()) shipsTo.add(c);
        o.add("shipping_countries", shipsTo);
        return o;
    }

    private JsonObject userJson(JsonObject u, long viewer, boolean self) {
        long uid = l(u, "id");
        JsonObject o = copy(u, "id", "alias", "first_name", "last_name", "bio", "website", "is_featured", "visibility", "language", "badges_count", "is_age_verified");
        o.addProperty("seo_name", seo(s(u, "alias")));
        o.add("address", u.getAsJsonObject("address").deepCopy());
        if (self) o.addProperty("email", s(u, "email"));
        int ratings = 0;
        JsonObject last = null;
        for (JsonObject rv : reviews.values()) {
            if (l(rv, "user_id") != uid) continue;
            ratings++;
            if (last == null || l(rv, "t") > l(last, "t")) last = rv;
        }
        int followers = 0;
        int following = 0;
        for (String f : follows) {
            if (f.endsWith(">" + uid)) followers++;
            if (f.startsWith(uid + ">")) following++;
        }
        o.addProperty("ratings_count", ratings);
        o.addProperty("followers_count", followers);
        o.addProperty("following_count", following);
        JsonObject ranking = copy(u, "rank", "previous_rank");
        o.add("ranking", ranking);
        JsonObject image = image("users/" + uid);
        o.add("image_id", image.get("location"));
        o.add("image", image);
        if (s(u, "premium") != null) {
            JsonObject premium = new JsonObject();
            premium.addProperty("name", s(u, "premium"));
            premium.addProperty("valid_until", iso(u.has("valid_until") ? l(u, "valid_until") : now + 180 * DAY));
            o.add("premium_subscription", premium);
        }
        if (viewer != uid) {
            JsonObject rel = new JsonObject();
            rel.addProperty("is_followed_by_me", follows.contains(viewer + ">" + uid));
            rel.addProperty("is_following_me", follows.contains(uid + ">" + viewer));
            o.add("relationship", rel);
        }
        if (last != null) {
            JsonObject activity = new JsonObject();
            activity.addProperty("verb", "reviewed");
            activity.addProperty("occurred_at", iso(l(last, "t")));
            o.add("last_activity", activity);
        }
        return o;
    }

    private JsonObject reviewJson(JsonObject rv, boolean withUser) {
        JsonObject o = copy(rv, "id", "rating", "note", "user_id", "vintage_id", "user_vintage_id");
        o.addProperty("userId", l(rv, "user_id"));
        o.addProperty("vintageId", l(rv, "vintage_id"));
        o.addProperty("language", "en");
        o.addProperty("created_at", iso(l(rv, "t")));
        o.addProperty("likes_count", l(rv, "helpful"));
        JsonObject activity = new JsonObject();
        activity.addProperty("id", l(rv, "id"));
        o.add("activity", activity);
        o.addProperty("activityId", l(rv, "id"));
        if (withUser) o.add("user", userJson(users.get(l(rv, "user_id")), l(rv, "user_id"), false));
        return o;
    }

    private JsonObject userVintageJson(JsonObject uv, boolean withUser) {
        long uid = l(uv, "user_id");
        JsonObject o = copy(uv, "id", "vintage_id", "label_id", "personal_note", "price_id", "review_id");
        o.addProperty("created_at", iso(l(uv, "t")));
        o.addProperty("wishlisted", b(uv, "wishlisted"));
        o.addProperty("cellar_count", cellarCount(uid, l(uv, "vintage_id")));
        o.add("vintage", vintageJson(vintages.get(l(uv, "vintage_id")), false));
        if (uv.has("review_id") && reviews.containsKey(l(uv, "review_id"))) o.add("review", reviewJson(reviews.get(l(uv, "review_id")), withUser));
        if (uv.has("price")) o.add("price", uv.get("price"));
        if (uv.has("scan_location")) o.add("scan_location", uv.get("scan_location"));
        JsonObject image = image("labels/" + l(uv, "id"));
        o.add("image_id", image.get("location"));
        o.add("image", image);
        return o;
    }

    /** UserWineStyleBackend computed from the user's reviews of wines of that style. */
    private JsonObject userStyleJson(long uid, JsonObject st) {
        Map<Long, double[]> perUser = new HashMap<>();
        for (JsonObject rv : reviews.values()) {
            if (styleOf(l(rv, "vintage_id")) != l(st, "id")) continue;
            double[] acc = perUser.computeIfAbsent(l(rv, "user_id"), k -> new double[2]);
            acc[0]++;
            acc[1] += d(rv, "rating");
        }
        double[] mine = perUser.getOrDefault(uid, new double[2]);
        JsonObject o = new JsonObject();
        o.addProperty("id", uid * 1000 + l(st, "id"));
        o.addProperty("style_id", l(st, "id"));
        o.addProperty("user_id", uid);
        o.addProperty("ratings_count", (int) mine[0]);
        o.addProperty("ratings_average", mine[0] == 0 ? 0 : round1(mine[1] / mine[0]));
        Long level = null;
        for (JsonObject lv : levels.values()) if (mine[0] >= l(lv, "ratings_count")) level = l(lv, "id");
        if (level != null) o.addProperty("level_id", level);
        o.add("style", styleJson(st, false));
        if (mine[0] > 0) {
            int countryRank = 1;
            int friendsRank = 1;
            int friends = 1;
            String country = s(users.get(uid).getAsJsonObject("address"), "country");
            int countryTotal = 0;
            for (Map.Entry<Long, double[]> e : perUser.entrySet()) {
                JsonObject other = users.get(e.getKey());
                boolean ahead = e.getValue()[0] > mine[0];
                if (country != null && country.equals(s(other.getAsJsonObject("address"), "country"))) {
                    countryTotal++;
                    if (ahead) countryRank++;
                }
                if (follows.contains(uid + ">" + e.getKey())) {
                    friends++;
                    if (ahead) friendsRank++;
                }
            }
            JsonObject rankings = new JsonObject();
            rankings.add("country", rank(countryRank, countryTotal));
            rankings.add("friends", rank(friendsRank, friends));
            o.add("rankings", rankings);
        }
        return o;
    }

    private JsonObject topListJson(JsonObject t, String country, String state) {
        JsonObject o = copy(t, "id", "name", "description", "type");
        o.addProperty("seo_name", seo(s(t, "name")));
        o.addProperty("country", country);
        o.addProperty("updated_at", iso(ago(t, "days_ago")));
        o.add("image", image("top_lists/" + l(t, "id")));
        if (t.has("author_id")) o.add("author", userJson(users.get(l(t, "author_id")), l(t, "author_id"), false));
        JsonArray items = new JsonArray();
        JsonArray ids = t.getAsJsonArray("vintages");
        for (int i = 0; i < ids.size(); i++) items.add(topListItem(vintages.get(ids.get(i).getAsLong()), i + 1, country, state));
        o.add("items", items);
        return o;
    }

    /** Best-rated (computational) or discounted (discount) shop wines of a price level in a country. */
    private JsonObject computedList(String type, String country, String state, int level) {
        JsonArray tiers = seed.getAsJsonObject("price_tiers").getAsJsonArray(currencyOf(country));
        double low = level == 1 ? 0 : tiers.get(level - 2).getAsDouble();
        double high = level == 4 ? Double.MAX_VALUE : tiers.get(level - 1).getAsDouble();
        String symbol = currencies.get(currencyOf(country)).get("prefix").isJsonNull() ? "€" : s(currencies.get(currencyOf(country)), "prefix");
        JsonObject o = new JsonObject();
        o.addProperty("id", ("computational".equals(type) ? 1000 : 2000) + 10 * new ArrayList<>(countries.keySet()).indexOf(country) + level);
        o.addProperty("type", type);
        o.addProperty("level", level);
        String span = level == 4 ? "over " + symbol + (int) low : level == 1 ? "under " + symbol + (int) high : symbol + (int) low + " to " + symbol + (int) high;
        o.addProperty("name", ("discount".equals(type) ? "On sale, " : "Best wines, ") + span + " in " + placeName(country, state));
        o.addProperty("country", country);
        o.addProperty("updated_at", iso(now - DAY));
        JsonArray items = new JsonArray();
        for (JsonObject v : ranked()) {
            JsonObject p = preferredPrice(l(v, "id"), country, state, null);
            if (p == null || d(p, "amount") < low || d(p, "amount") >= high) continue;
            if ("discount".equals(type) && !(d(p, "discount_from_price") > d(p, "amount"))) continue;
            if (items.size() < 10) items.add(topListItem(v, items.size() + 1, country, state));
        }
        o.add("items", items);
        return o;
    }

    private JsonObject topListItem(JsonObject v, int rank, String country, String state) {
        JsonObject item = new JsonObject();
        item.addProperty("rank", rank);
        item.addProperty("previous_rank", rank);
        item.add("vintage", vintageJson(v, false));
        JsonObject p = preferredPrice(l(v, "id"), country, state, null);
        if (p != null) item.add("price", checkoutPriceJson(p));
        return item;
    }

    private JsonObject cartJson(JsonObject c) {
        JsonObject m = merchants.get(l(c, "merchant_id"));
        String country = s(c, "shipping_country");
        String state = s(c, "shipping_state");
        boolean ships = ships(m, country, state);
        JsonObject o = new JsonObject();
        o.addProperty("id", l(c, "id"));
        o.addProperty("user_key", "user-" + l(c, "user_id"));
        o.addProperty("merchant_id", l(m, "id"));
        o.add("merchant", merchantJson(m));
        o.addProperty("currency", s(m, "currency"));
        o.addProperty("shipping_country", country);
        o.addProperty("shipping_state", state);
        o.addProperty("created_at", iso(l(c, "t")));
        o.addProperty("updated_at", iso(c.has("updated") ? l(c, "updated") : l(c, "t")));
        double subtotal = 0;
        int bottles = 0;
        int validItems = 0;
        int validBottles = 0;
        JsonArray items = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject p = prices.get(l(it, "price_id"));
            boolean valid = ships && p != null;
            double sum = p == null ? 0 : d(p, "amount") * l(it, "bottle_count");
            JsonObject x = copy(it, "id", "bottle_count", "seen_image", "seen_vintage_id");
            x.addProperty("valid", valid);
            x.add("vintage", vintageJson(vintages.get(l(it, "vintage_id")), false));
            if (p != null) {
                x.addProperty("bottle_type_id", l(p, "bottle_type_id"));
                x.add("price", checkoutPriceJson(p));
            }
            x.add("subtotal_amount", money(sum));
            x.addProperty("currency", s(m, "currency"));
            if (m.has("promo_message") && !m.get("promo_message").isJsonNull()) x.add("promo_message", m.get("promo_message"));
            items.add(x);
            bottles += l(it, "bottle_count");
            if (valid) {
                validItems++;
                validBottles += l(it, "bottle_count");
                subtotal += sum;
            }
        }
        o.add("items", items);
        o.addProperty("total_bottle_count", bottles);
        JsonObject coupon = s(c, "coupon_code") == null ? null : coupon(m, s(c, "coupon_code"));
        double shipping = validBottles == 0 || validBottles >= l(m, "free_shipping_bottles") ? 0 : d(m, "shipping_fee");
        double couponSubtotal = coupon == null ? 0 : round(subtotal * d(coupon, "percent") / 100);
        double couponShipping = coupon != null && b(coupon, "free_shipping") ? shipping : 0;
        double tax = b(countries.get(country), "tax_included") ? 0 : round((subtotal - couponSubtotal) * taxRate(country, state));
        o.add("subtotal_amount", money(subtotal));
        o.add("shipping_amount", money(shipping));
        o.add("tax_amount", money(tax));
        o.add("total_amount", money(subtotal - couponSubtotal + shipping - couponShipping + tax));
        if (coupon != null) {
            JsonObject cd = new JsonObject();
            cd.addProperty("code", s(coupon, "code"));
            cd.add("subtotal_amount", money(couponSubtotal));
            cd.add("shipping_amount", money(couponShipping));
            o.add("coupon_discount", cd);
        }
        String code = null;
        String message = null;
        if (c.getAsJsonArray("items").size() == 0) {
            code = "empty_cart";
            message = "Your cart is empty";
        } else if (country == null) {
            code = "no_shipping_country";
            message = "Please choose a shipping country";
        } else if (countries.containsKey(country) && countries.get(country).has("states") && state == null) {
            code = "no_shipping_state";
            message = "Please choose a shipping state";
        } else if (!ships) {
            code = "no_shipping_to_destination";
            message = s(m, "name") + " does not ship to " + placeName(country, state);
        } else if (validItems == 0) {
            code = "no_valid_items";
            message = "None of the wines in this cart can be bought";
        } else if (bottles < l(m, "minimum_bottle_count")) {
            code = "minimum_bottle_count";
            message = s(m, "name") + " needs at least " + l(m, "minimum_bottle_count") + " bottles per order";
        }
        o.addProperty("valid", code == null);
        o.addProperty("invalid_code", code);
        o.addProperty("invalid_message", message);
        o.addProperty("shipping_message", validBottles == 0 ? null : shipping == 0 ? "Free shipping on this order"
                : "Add " + (l(m, "free_shipping_bottles") - validBottles) + " more bottles for free shipping");
        return o;
    }

    /** A stored purchase order from a cart's valid items, with the cart's totals at that moment. */
    private JsonObject orderFrom(JsonObject c, long uid, JsonObject shipping, JsonObject billing, JsonObject body, long time) {
        JsonObject cart = cartJson(c);
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId++);
        o.addProperty("user_id", uid);
        o.addProperty("t", time);
        o.addProperty("status", "confirmed");
        o.addProperty("merchant_id", l(c, "merchant_id"));
        o.addProperty("currency_code", s(cart, "currency"));
        JsonArray items = new JsonArray();
        for (JsonElement e : cart.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            if (!b(it, "valid")) continue;
            JsonObject p = it.getAsJsonObject("price");
            JsonObject x = new JsonObject();
            x.addProperty("id", nextId++);
            x.addProperty("unit_count", l(it, "bottle_count"));
            x.add("unit_price", money(d(p, "amount")));
            x.add("total_amount", it.get("subtotal_amount"));
            x.add("vintage", it.get("vintage"));
            JsonObject price = copy(p, "id", "amount", "currency", "bottle_type_id");
            price.addProperty("bottle_quantity", 1);
            JsonObject listing = new JsonObject();
            listing.addProperty("id", l(p, "id"));
            listing.add("price", price);
            x.add("price_listing", listing);
            items.add(x);
        }
        o.add("items", items);
        o.add("shipping", shipping);
        o.add("billing", billing);
        JsonObject cd = cart.getAsJsonObject("coupon_discount");
        o.add("items_total_sum", cart.get("total_amount"));
        o.add("items_shipping_sum", cart.get("shipping_amount"));
        o.add("items_tax_sum", cart.get("tax_amount"));
        o.add("shipping_tax", money(0));
        o.add("coupon_discount_sum", money(cd == null ? 0 : d(cd, "subtotal_amount") + d(cd, "shipping_amount")));
        o.add("coupon_discount_tax", money(0));
        o.add("order_discount", money(0));
        o.add("total_sum", cart.get("total_amount"));
        boolean included = b(countries.get(s(c, "shipping_country")), "tax_included");
        o.addProperty("items_tax_included", included);
        o.addProperty("shipping_tax_included", included);
        if (cd != null) o.addProperty("coupon_code", s(cd, "code"));
        for (String k : new String[] { "allows_vintage_upgrade", "shipping_instructions" }) if (body.has(k)) o.add(k, body.get(k));
        return o;
    }

    private JsonObject orderJson(JsonObject order) {
        JsonObject o = order.deepCopy();
        o.remove("t");
        o.remove("source");
        o.addProperty("created_at", iso(l(order, "t")));
        o.add("merchant", merchantJson(merchants.get(l(order, "merchant_id"))));
        return o;
    }

    private JsonObject priceAvailabilityJson(JsonObject v, String country, String state) {
        List<Double> all = new ArrayList<>();
        List<Double> vc = new ArrayList<>();
        for (JsonObject p : prices.values()) {
            JsonObject m = merchants.get(l(p, "merchant_id"));
            if (l(p, "vintage_id") != l(v, "id") || l(p, "bottle_type_id") != 2 || !ships(m, country, state) || !s(m, "currency").equals(currencyOf(country))) continue;
            all.add(d(p, "amount"));
            if (l(m, "status") == 3) vc.add(d(p, "amount"));
        }
        Collections.sort(all);
        JsonObject preferred = preferredPrice(l(v, "id"), country, state, null);
        JsonObject o = new JsonObject();
        JsonObject vintage = new JsonObject();
        vintage.addProperty("id", l(v, "id"));
        vintage.addProperty("year", s(v, "year"));
        o.add("vintage", vintage);
        o.addProperty("retail_prices_count", all.size());
        o.addProperty("retail_prices_minimum", all.isEmpty() ? 0 : all.get(0));
        o.addProperty("retail_prices_median", all.isEmpty() ? 0 : all.size() % 2 == 1 ? all.get(all.size() / 2) : (all.get(all.size() / 2 - 1) + all.get(all.size() / 2)) / 2);
        o.addProperty("retail_vc_prices_minimum", vc.isEmpty() ? 0 : Collections.min(vc));
        o.addProperty("retail_vc_prices_preferred", preferred == null ? 0 : d(preferred, "amount"));
        o.addProperty("retail_vc_prices_discounted_from_price", preferred == null ? 0 : d(preferred, "discount_from_price"));
        o.addProperty("user_prices_median", round(d(v, "user_prices_median") * ("USD".equals(currencyOf(country)) ? 1 : 0.9)));
        o.addProperty("currency", currencyOf(country));
        if (preferred != null) {
            o.addProperty("preferred_price_id", l(preferred, "id"));
            o.addProperty("preferred_merchant_id", l(preferred, "merchant_id"));
        }
        return o;
    }

    private JsonObject stats(JsonObject v) {
        long count = l(v, "ratings_count");
        double sum = d(v, "ratings_average") * count;
        int reviewCount = 0;
        for (JsonObject rv : reviews.values()) {
            if (l(rv, "vintage_id") != l(v, "id")) continue;
            reviewCount++;
            if (b(rv, "posted")) {
                count++;
                sum += d(rv, "rating");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("ratings_count", count);
        o.addProperty("ratings_average", count == 0 ? 0 : round1(sum / count));
        o.addProperty("labels_count", count * 3);
        o.addProperty("reviews_count", reviewCount);
        return o;
    }

    private JsonObject wineStats(JsonObject w) {
        long count = 0;
        double sum = 0;
        int n = 0;
        for (JsonObject v : vintages.values()) {
            if (l(v, "wine_id") != l(w, "id")) continue;
            JsonObject st = stats(v);
            n++;
            count += l(st, "ratings_count");
            sum += d(st, "ratings_average") * l(st, "ratings_count");
        }
        JsonObject o = new JsonObject();
        o.addProperty("ratings_count", count);
        o.addProperty("ratings_average", count == 0 ? 0 : round1(sum / count));
        o.addProperty("labels_count", count * 3);
        o.addProperty("vintages_count", n);
        return o;
    }

    /** Global, country, region and winery rank of a vintage by average rating. */
    private JsonObject ranking(JsonObject v) {
        JsonObject wine = wines.get(l(v, "wine_id"));
        JsonObject region = regions.get(l(wine, "region_id"));
        String[] scopes = { "global", "country", "region", "winery" };
        int[] rank = new int[4];
        int[] total = new int[4];
        List<JsonObject> all = ranked();
        for (JsonObject x : all) {
            JsonObject xw = wines.get(l(x, "wine_id"));
            boolean[] in = { true, s(regions.get(l(xw, "region_id")), "country").equals(s(region, "country")),
                    l(xw, "region_id") == l(wine, "region_id"), l(xw, "winery_id") == l(wine, "winery_id") };
            for (int i = 0; i < 4; i++) {
                if (!in[i]) continue;
                total[i]++;
                if (all.indexOf(x) <= all.indexOf(v)) rank[i]++;
            }
        }
        JsonObject o = new JsonObject();
        for (int i = 0; i < 4; i++) o.add(scopes[i], rank(rank[i], total[i]));
        return o;
    }

    // ================================================================ rules

    /** All vintages, best rated first (ties: more ratings first). */
    private List<JsonObject> ranked() {
        List<JsonObject> list = new ArrayList<>(vintages.values());
        list.sort(Comparator.comparingDouble((JsonObject v) -> d(stats(v), "ratings_average")).thenComparingLong(v -> l(stats(v), "ratings_count")).reversed());
        return list;
    }

    private boolean matchesFilters(Req r, JsonObject v) {
        JsonObject w = wines.get(l(v, "wine_id"));
        JsonObject st = styles.get(l(w, "style_id"));
        String country = s(regions.get(l(w, "region_id")), "country");
        if (!anyOf(r.qList("wine_type_ids"), l(w, "type_id")) || !anyOf(r.qList("wine_style_ids"), l(w, "style_id"))
                || !anyOf(r.qList("region_ids"), l(w, "region_id"))) return false;
        List<String> countryCodes = r.qList("country_codes");
        if (!countryCodes.isEmpty() && !countryCodes.contains(country)) return false;
        List<String> years = r.qList("wine_years");
        if (!years.isEmpty() && !years.contains(s(v, "year"))) return false;
        if (!anyIn(r.qList("grape_ids"), w.getAsJsonArray("grapes")) || !anyIn(r.qList("food_ids"), st.getAsJsonArray("foods"))) return false;
        Double minRating = r.qDouble("min_rating");
        if (minRating != null && d(stats(v), "ratings_average") < minRating) return false;
        return r.q("q") == null || r.path.startsWith("merchants/") || matchesText(v, r.q("q"));
    }

    private boolean matchesText(JsonObject v, String q) {
        JsonObject w = wines.get(l(v, "wine_id"));
        String text = (vintageName(v) + " " + s(regions.get(l(w, "region_id")), "name") + " " + s(styles.get(l(w, "style_id")), "name")).toLowerCase(Locale.ROOT);
        for (String word : q.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty() && !text.contains(word)) return false;
        }
        return true;
    }

    private static boolean inPriceRange(Req r, JsonObject price) {
        Double min = r.qDouble("price_range_min");
        Double max = r.qDouble("price_range_max");
        if (min == null && max == null) return true;
        return price != null && (min == null || d(price, "amount") >= min) && (max == null || d(price, "amount") <= max);
    }

    private boolean ships(JsonObject m, String country, String state) {
        if (m == null || country == null) return false;
        JsonArray states = m.getAsJsonObject("ships_to").getAsJsonArray(country.toLowerCase(Locale.ROOT));
        if (states == null) return false;
        if (states.size() == 0 || state == null) return true;
        for (JsonElement e : states) if (e.getAsString().equalsIgnoreCase(state)) return true;
        return false;
    }

    /** The app's pick for a vintage in a place: the cheapest bottle at a shop with checkout. */
    private JsonObject preferredPrice(long vintageId, String country, String state, Long merchantId) {
        JsonObject best = null;
        for (JsonObject p : prices.values()) {
            JsonObject m = merchants.get(l(p, "merchant_id"));
            if (l(p, "vintage_id") != vintageId || l(p, "bottle_type_id") != 2 || l(m, "status") != 3 || !ships(m, country, state)) continue;
            if (merchantId != null && merchantId != l(m, "id")) continue;
            if (best == null || d(p, "amount") < d(best, "amount")) best = p;
        }
        return best;
    }

    private JsonObject cheapestPrice(long vintageId, String country, String state, boolean vcOnly) {
        JsonObject best = preferredPrice(vintageId, country, state, null);
        if (vcOnly) return best;
        for (JsonObject p : prices.values()) {
            JsonObject m = merchants.get(l(p, "merchant_id"));
            if (l(p, "vintage_id") == vintageId && l(p, "bottle_type_id") == 2 && ships(m, country, state) && (best == null || d(p, "amount") < d(best, "amount"))) best = p;
        }
        return best;
    }

    private JsonObject coupon(JsonObject m, String code) {
        for (JsonElement e : m.getAsJsonArray("coupons")) if (s(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) return e.getAsJsonObject();
        return null;
    }

    private double taxRate(String country, String state) {
        JsonObject c = countries.get(country);
        if (c == null || !c.has("states")) return 0;
        for (JsonElement e : c.getAsJsonArray("states")) if (s(e.getAsJsonObject(), "code").equalsIgnoreCase(String.valueOf(state))) return d(e.getAsJsonObject(), "tax_rate");
        return 0;
    }

    /** Country and state of a request: query country/state, else the signed-in user's address. */
    private String[] where(Req r) {
        JsonObject address = users.get(r.userId).getAsJsonObject("address");
        String country = r.q("country") != null ? r.q("country").toLowerCase(Locale.ROOT) : s(address, "country");
        String state = r.q("state") != null ? r.q("state") : country.equals(s(address, "country")) ? s(address, "state") : null;
        return new String[] { country, stateCode(country, state) };
    }

    /** A state code ("CA") from a code or a name, or null. */
    private String stateCode(String country, String state) {
        if (state == null || state.trim().isEmpty()) return null;
        JsonObject c = countries.get(country);
        if (c != null && c.has("states")) {
            for (JsonElement e : c.getAsJsonArray("states")) {
                JsonObject st = e.getAsJsonObject();
                if (s(st, "code").equalsIgnoreCase(state.trim()) || s(st, "name").equalsIgnoreCase(state.trim())) return s(st, "code");
            }
        }
        return state.trim().toUpperCase(Locale.ROOT);
    }

    private String placeName(String country, String state) {
        JsonObject c = countries.get(country);
        if (c == null) return String.valueOf(country);
        if (state != null && c.has("states")) {
            for (JsonElement e : c.getAsJsonArray("states")) if (s(e.getAsJsonObject(), "code").equals(state)) return s(e.getAsJsonObject(), "name");
        }
        return s(c, "name");
    }

    private String currencyOf(String country) {
        JsonObject c = countries.get(country);
        return c == null ? "USD" : s(c, "currency_code");
    }

    private boolean forCountry(JsonObject t, String country) {
        return !t.has("countries") || contains(t.getAsJsonArray("countries"), country);
    }

    private long styleOf(long vintageId) {
        return l(wines.get(l(vintages.get(vintageId), "wine_id")), "style_id");
    }

    private String vintageName(JsonObject v) {
        JsonObject w = wines.get(l(v, "wine_id"));
        String winery = w.has("winery_id") ? s(wineries.get(l(w, "winery_id")), "name") : s(w, "winery_name");
        return winery + " " + s(w, "name") + " " + s(v, "year");
    }

    private int cellarCount(long uid, long vintageId) {
        int count = 0;
        for (JsonElement e : cellar.getOrDefault(uid + ":" + vintageId, new JsonArray())) {
            JsonObject h = e.getAsJsonObject();
            count += "add".equals(s(h, "type")) ? l(h, "count") : -l(h, "count");
        }
        return count;
    }

    private List<JsonObject> wineReviewList(Req r, String kind) {
        long wineId = r.paramLong("wine_id");
        need(wines, wineId, "wine");
        String year = r.q("vintage_year");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rv : newestFirst(reviews.values())) {
            JsonObject v = vintages.get(l(rv, "vintage_id"));
            if (l(v, "wine_id") != wineId || (year != null && !year.equals(s(v, "year")))) continue;
            if ("following".equals(kind) && !follows.contains(r.userId + ">" + l(rv, "user_id"))) continue;
            if ("noted".equals(kind) && (s(rv, "note") == null || s(rv, "note").isEmpty())) continue;
            out.add(rv);
        }
        return out;
    }

    private JsonArray reviewArray(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject rv : list) out.add(reviewJson(rv, true));
        return out;
    }

    private static List<JsonObject> newestFirst(java.util.Collection<JsonObject> in) {
        List<JsonObject> list = new ArrayList<>(in);
        list.sort(Comparator.comparingLong((JsonObject x) -> l(x, "t")).reversed());
        return list;
    }

    private static <T> List<T> page(Req r, List<T> list) {
        int from = Math.min(list.size(), Math.max(0, r.qInt("start_from", 0)));
        int limit = Math.max(0, r.qInt("limit", 50));
        return list.subList(from, Math.min(list.size(), from + limit));
    }

    private void setUserPrice(JsonObject uv, JsonObject price) {
        JsonObject p = price.deepCopy();
        p.addProperty("id", uv.has("price_id") ? l(uv, "price_id") : nextId++);
        uv.addProperty("price_id", l(p, "id"));
        uv.add("price", p);
    }

    private JsonObject userVintageOf(long uid, long vintageId, long time) {
        for (JsonObject uv : userVintages.values()) if (l(uv, "user_id") == uid && l(uv, "vintage_id") == vintageId) return uv;
        JsonObject uv = new JsonObject();
        uv.addProperty("id", nextId++);
        uv.addProperty("user_id", uid);
        uv.addProperty("vintage_id", vintageId);
        uv.addProperty("t", time);
        userVintages.put(l(uv, "id"), uv);
        return uv;
    }

    private JsonObject ownCart(Req r) {
        JsonObject c = need(carts, r.paramLong("id"), "cart");
        if (l(c, "user_id") != r.userId) throw new Failure(404, "not_found", "No such cart");
        return c;
    }

    private JsonObject cartItem(JsonObject c, long itemId) {
        for (JsonElement e : c.getAsJsonArray("items")) if (l(e.getAsJsonObject(), "id") == itemId) return e.getAsJsonObject();
        throw new Failure(404, "not_found", "No such cart item: " + itemId);
    }

    private static void removeItem(JsonObject c, JsonObject item) {
        c.getAsJsonArray("items").remove(item);
    }

    private JsonObject ownUserVintage(Req r) {
        JsonObject uv = need(userVintages, r.paramLong("id"), "user vintage");
        if (l(uv, "user_id") != r.userId) throw new Failure(403, "forbidden", "Not your wine");
        return uv;
    }

    private JsonObject ownUser(Req r) {
        if (r.paramLong("user_id") != r.userId) throw new Failure(403, "forbidden", "Only the signed-in user can do that");
        return users.get(r.userId);
    }

    /** The billing of a payment: its name and address, with the charged card as the payment service knows it. */
    private JsonObject billingFrom(JsonObject payment, Card card) {
        JsonObject o = copy(payment, "name", "address");
        o.addProperty("brand", card.getType());
        o.addProperty("last4", card.getNumber().substring(card.getNumber().length() - 4));
        o.addProperty("exp_month", card.getExpMonth());
        o.addProperty("exp_year", card.getExpYear() < 100 ? 2000 + card.getExpYear() : card.getExpYear());
        return o;
    }

    private void begin(Req r) {
        base = r.base;
    }

    // ================================================================ small helpers

    private void index(String key, Map<Long, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.put(l(e.getAsJsonObject(), "id"), e.getAsJsonObject().deepCopy());
    }

    private long ago(JsonObject o, String key) {
        return now - (long) (d(o, key) * DAY);
    }

    private String imageUrl(String key) {
        return base + "images/" + key + ".png";
    }

    /** A WineImage-shaped object: location plus the size variations (all the same picture). */
    private JsonObject image(String key) {
        JsonObject o = new JsonObject();
        o.addProperty("location", imageUrl(key));
        JsonObject v = new JsonObject();
        for (String n : VARIATIONS) v.addProperty(n, imageUrl(key));
        o.add("variations", v);
        return o;
    }

    /** A small PNG in a colour derived from the path, for every images/... URL. */
    static synchronized byte[] png(String path) {
        return IMAGES.computeIfAbsent(path, p -> {
            BufferedImage img = new BufferedImage(p.contains("vintages") || p.contains("labels") ? 60 : 120, 120, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((p.hashCode() & 0xff) / 255f, 0.45f, 0.75f);
            for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    static JsonObject error(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    private static Answer ok(JsonElement body) {
        return new Answer(200, body);
    }

    private static <T> T need(Map<Long, T> map, long id, String what) {
        T t = map.get(id);
        if (t == null) throw new Failure(404, "not_found", "No such " + what + ": " + id);
        return t;
    }

    private static JsonObject rank(int rank, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("rank", rank);
        o.addProperty("total", total);
        return o;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) o.add(k, from.get(k).deepCopy());
        return o;
    }

    private static boolean anyOf(List<String> wanted, long value) {
        return wanted.isEmpty() || wanted.contains(String.valueOf(value));
    }

    private static boolean anyIn(List<String> wanted, JsonArray values) {
        if (wanted.isEmpty()) return true;
        for (JsonElement e : values) if (wanted.contains(e.getAsString())) return true;
        return false;
    }

    private static boolean contains(JsonArray a, Object value) {
        for (JsonElement e : a) if (e.getAsString().equals(String.valueOf(value))) return true;
        return false;
    }

    private static long num(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive()) {
                try {
                    return (long) e.getAsDouble();
                } catch (NumberFormatException ignored) {
                    // not a number
                }
            }
        }
        return 0;
    }

    private static String str(JsonObject o, String... keys) {
        for (String k : keys) if (o.has(k) && o.get(k).isJsonPrimitive()) return o.get(k).getAsString();
        return null;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static long l(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static double d(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static String seo(String name) {
        return name == null ? null : java.text.Normalizer.normalize(name, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    private static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static double round1(double v) {
        return BigDecimal.valueOf(v).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    private static JsonPrimitive money(double v) {
        return new JsonPrimitive(BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP));
    }

    /** ISO 8601 in UTC, e.g. 2024-05-01T10:00:00Z (Gson's default Date adapter reads it). */
    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
