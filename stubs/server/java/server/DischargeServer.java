// A small working replacement of the app's REST server (network.ApiService), which this machine does not have.
// It keeps users, organizations, memberships, sites and measurements with their files in memory and serves
// them on the loopback address: `java ... server.DischargeServer [port]` (8000 by default, the app's base URL).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request goes through one synchronized handler, so the maps and the id counter are touched
 * by one request at a time; a stored file under /media/ is sent back as its bytes, and /api/ paths
 * go to route, which matches the method plus the path, with every run of digits (and an optional
 * leading minus) turned into #, against a fixed list of cases. The token, token-revoke,
 * registration and password-reset routes need no token; every other route first maps the Bearer
 * token to a user id. Handlers return a JSON body or throw a Reply, an exception carrying a status
 * and body that the handler turns into the response. A successful null body becomes 204, and any
 * other runtime exception becomes a 400. One counter, nextId, numbers users, organizations, sites
 * and measurements alike.
 */
public final class DischargeServer {
    private static final Gson GSON = new Gson();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<Long, String> passwords = new HashMap<>();
    final Map<Long, JsonObject> organizations = new LinkedHashMap<>();
    final Map<Long, List<Long>> memberships = new HashMap<>();
    final Map<Long, JsonObject> sites = new LinkedHashMap<>();
    final Map<Long, JsonObject> measurements = new LinkedHashMap<>();
    final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;
    private final InetSocketAddress address;
    private HttpServer http;
    private final String root;

    public DischargeServer(int port) throws IOException {
        address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        root = "http://127.0.0.1:" + port + "/";
    }

    /** Starts serving; after stop() it serves again on its port, with the data it keeps. */
    public DischargeServer start() throws IOException {
        http = HttpServer.create(address, 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        DischargeServer server = new DischargeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000).start();
        System.out.println("Discharge server replacement on " + server.root + "api/");
    }

    /** An answer: a status and a JSON body (or null), or raw bytes for media. */
    static final class Reply extends RuntimeException {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static Reply error(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        return new Reply(status, body);
    }

    static Reply formError(Map<String, String> errors) {
        Reply reply = error(400, "FORM_ERR", "The form has errors.");
        JsonObject fields = new JsonObject();
        errors.forEach((field, message) -> {
            JsonArray messages = new JsonArray();
            messages.add(message);
            fields.add(field, messages);
        });
        ((JsonObject) reply.body).add("form_errors", fields);
        return reply;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        byte[] file = null;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/") && media.containsKey(path)) {
                file = media.get(path);
                reply = new Reply(200, null);
            } else if (path.startsWith("/api/")) {
                reply = new Reply(200, route(exchange, exchange.getRequestMethod(), path.substring(5)));
            } else {
                throw error(404, "NOT_FND", "Not found.");
            }
        } catch (Reply r) {
            reply = r;
        } catch (RuntimeException e) {
            reply = error(400, "BAD_REQ", "Malformed request: " + e.getMessage());
        }
        byte[] out = file != null ? file : reply.body == null ? new byte[0] : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", file != null ? "application/octet-stream" : "application/json");
        int status = reply.status == 200 && reply.body == null && file == null ? 204 : reply.status;
        exchange.sendResponseHeaders(status, status == 204 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            if (status != 204) {
                body.write(out);
            }
        }
    }

    private JsonElement route(HttpExchange ex, String method, String path) throws IOException {
        String[] p = path.split("/");
        String route = method + " " + path.replaceAll("-?\\d+", "#");
        switch (route) {
            case "POST auth/token/":
                return token(form(ex));
            case "POST auth/revoke-token/": {
                String token = form(ex).get("token");
                Long user = accessTokens.remove(token);
                refreshTokens.values().removeIf(id -> id.equals(user));
                return null;
            }
            case "POST auth/registration/":
                return register(form(ex));
            case "POST auth/password/reset/": {
                String email = form(ex).getOrDefault("email", "");
                if (!EMAIL.matcher(email).matches()) {
                    throw formError(Map.of("email", "Enter a valid email address."));
                }
                JsonObject body = new JsonObject();
                body.addProperty("detail", "Password reset e-mail has been sent.");
                return body;
            }
            default:
        }
        long user = authenticate(ex);
        switch (route) {
            case "GET auth/user/":
                return userJson(user);
            case "PUT users/#/":
                return updateUser(own(user, p[1]), json(ex).getAsJsonObject());
            case "DELETE users/#/":
                own(user, p[1]);
                users.remove(user);
                memberships.remove(user);
                accessTokens.values().removeIf(id -> id == user);
                refreshTokens.values().removeIf(id -> id == user);
                return new JsonObject();
            case "PUT users/#/image/":
                return image(ex, users.get(own(user, p[1])), "users/" + user);
            case "POST users/#/memberships/":
                return join(own(user, p[1]), json(ex).getAsJsonArray());
            case "GET organizations/": {
                JsonArray list = new JsonArray();
                organizations.values().stream().filter(o -> o.get("is_public").getAsBoolean())
                        .sorted((a, b) -> a.get("name").getAsString().compareToIgnoreCase(b.get("name").getAsString()))
                        .forEach(list::add);
                return list;
            }
            case "POST organizations/":
                return createOrganization(user, json(ex).getAsJsonObject());
            case "GET sites/": {
                JsonArray list = new JsonArray();
                sites.values().stream().filter(s -> visible(user, s)).forEach(list::add);
                return list;
            }
            case "POST sites/": {
                JsonObject site = json(ex).getAsJsonObject();
                site.addProperty("site_id", nextId++);
                site.remove("image");
                requireVisible(user, site);
                sites.put(site.get("site_id").getAsLong(), site);
                return site;
            }
            case "PUT sites/evaluation/": {
                Map<String, byte[]> parts = multipart(ex);
                String name = new String(require(parts, "name"), StandardCharsets.UTF_8);
                media.put("/media/evaluation/" + nextId++ + "_" + name.replaceAll("\\W", "_") + ".mp4", require(parts, "video"));
                return new JsonObject();
            }
            case "GET sites/#/":
                return site(user, p[1]);
            case "PUT sites/#/": {
                JsonObject site = site(user, p[1]);
                JsonObject update = json(ex).getAsJsonObject();
                update.addProperty("site_id", site.get("site_id").getAsLong());
                if (site.has("image")) {
                    update.add("image", site.get("image"));
                }
                requireVisible(user, update);
                sites.put(update.get("site_id").getAsLong(), update);
                return update;
            }
            case "DELETE sites/#/":
                sites.remove(site(user, p[1]).get("site_id").getAsLong());
                measurements.values().removeIf(m -> m.get("site_id").getAsString().equals(p[1]));
                return null;
            case "PUT sites/#/image/":
                return image(ex, site(user, p[1]), "sites/" + p[1]);
            case "DELETE sites/#/image/":
                media.remove(new java.net.URL(site(user, p[1]).remove("image").getAsString()).getPath());
                return null;
            case "GET sites/#/measurements/":
                return page(user, p[1], query(ex));
            case "POST sites/#/measurements/": {
                site(user, p[1]);
                JsonObject measurement = json(ex).getAsJsonObject();
                measurement.addProperty("measurement_id", nextId++);
                measurement.addProperty("site_id", Long.parseLong(p[1]));
                measurement.addProperty("username", users.get(user).get("username").getAsString());
                measurements.put(measurement.get("measurement_id").getAsLong(), measurement);
                return measurement;
            }
            case "PUT sites/#/measurements/videos/": {
                site(user, p[1]);
                Map<String, byte[]> parts = multipart(ex);
                JsonObject measurement = measurement(user, p[1], new String(require(parts, "measurement_id"), StandardCharsets.UTF_8));
                String base = "/media/measurements/" + measurement.get("measurement_id").getAsLong();
                media.put(base + ".mp4", require(parts, "video"));
                media.put(base + "_debug.json", require(parts, "debug_data"));
                measurement.addProperty("video_url", root + base.substring(1) + ".mp4");
                measurement.addProperty("debug_data_url", root + base.substring(1) + "_debug.json");
                return measurement;
            }
            case "GET sites/#/measurements/#/":
                return measurement(user, p[1], p[3]);
            case "PUT sites/#/measurements/#/": {
                JsonObject measurement = measurement(user, p[1], p[3]);
                JsonObject update = json(ex).getAsJsonObject();
                update.entrySet().forEach(e -> measurement.add(e.getKey(), e.getValue()));
                measurement.addProperty("measurement_id", Long.parseLong(p[3]));
                measurement.addProperty("site_id", Long.parseLong(p[1]));
                return measurement;
            }
            case "PUT sites/#/measurements/#/image/":
                return image(ex, measurement(user, p[1], p[3]), "measurements/" + p[3]);
            default:
                throw error(404, "NOT_FND", "Not found.");
        }
    }

    private JsonObject token(Map<String, String> form) {
        Long user = null;
        if ("password".equals(form.get("grant_type"))) {
            for (Map.Entry<Long, JsonObject> entry : users.entrySet()) {
                String name = entry.getValue().get("username").getAsString();
                String email = entry.getValue().get("email").getAsString();
                if ((name.equals(form.get("username")) || email.equalsIgnoreCase(form.get("username")))
                        && passwords.get(entry.getKey()).equals(form.get("password"))) {
                    user = entry.getKey();
                }
            }
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            user = refreshTokens.remove(form.get("refresh_token"));
        }
        if (user == null || form.get("client_id") == null) {
            JsonObject body = new JsonObject();
            body.addProperty("error", "invalid_grant");
            body.addProperty("error_description", "Invalid credentials given.");
            throw new Reply(401, body);
        }
        JsonObject body = new JsonObject();
        body.addProperty("access_token", newToken(accessTokens, user));
        body.addProperty("refresh_token", newToken(refreshTokens, user));
        body.addProperty("token_type", "Bearer");
        body.addProperty("expires_in", 36000);
        return body;
    }

    private String newToken(Map<String, Long> tokens, long user) {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), user);
        return token.toString();
    }

    private long authenticate(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Long user = header != null && header.startsWith("Bearer ") ? accessTokens.get(header.substring(7)) : null;
        if (user == null) {
            throw error(401, "NOT_AUTH", "Authentication credentials were not provided or are invalid.");
        }
        return user;
    }

    private static long own(long user, String id) {
        if (Long.parseLong(id) != user) {
            throw error(403, "NOT_ALLOWED", "You do not have permission to perform this action.");
        }
        return user;
    }

    private JsonObject register(Map<String, String> form) {
        Map<String, String> errors = new LinkedHashMap<>();
        String username = form.getOrDefault("username", "");
        String email = form.getOrDefault("email", "");
        if (username.isEmpty()) {
            errors.put("username", "This field is required.");
        } else if (users.values().stream().anyMatch(u -> u.get("username").getAsString().equals(username))) {
            errors.put("username", "A user with that username already exists.");
        }
        if (!EMAIL.matcher(email).matches()) {
            errors.put("email", "Enter a valid email address.");
        } else if (users.values().stream().anyMatch(u -> u.get("email").getAsString().equalsIgnoreCase(email))) {
            errors.put("email", "A user is already registered with this e-mail address.");
        }
        if (form.getOrDefault("password1", "").length() < 6) {
            errors.put("password1", "This password is too short. It must contain at least 6 characters.");
        } else if (!form.get("password1").equals(form.get("password2"))) {
            errors.put("password2", "The two password fields didn't match.");
        }
        if (!errors.isEmpty()) {
            throw formError(errors);
        }
        long id = nextId++;
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("username", username);
        user.addProperty("email", email);
        user.addProperty("first_name", form.getOrDefault("first_name", ""));
        user.addProperty("last_name", form.getOrDefault("last_name", ""));
        user.addProperty("super_admin", false);
        user.addProperty("legal_age", false);
        user.addProperty("newsletter", false);
        user.addProperty("accepted_tac", false);
        user.addProperty("date_joined", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date()));
        users.put(id, user);
        passwords.put(id, form.get("password1"));
        memberships.put(id, new ArrayList<>());
        JsonObject body = new JsonObject();
        body.addProperty("detail", "Registered.");
        return body;
    }

    private JsonObject userJson(long id) {
        JsonObject user = users.get(id).deepCopy();
        JsonArray list = new JsonArray();
        for (long organization : memberships.get(id)) {
            JsonObject o = organizations.get(organization).deepCopy();
            JsonObject permissions = new JsonObject();
            permissions.addProperty("_is_owner", o.get("owner").getAsLong() == id);
            permissions.addProperty("is_unit_member", true);
            o.add("permissions", permissions);
            list.add(o);
        }
        user.add("organizations", list);
        return user;
    }

    private JsonObject updateUser(long id, JsonObject update) {
        JsonObject user = users.get(id);
        for (String field : new String[]{"username", "email", "first_name", "last_name", "legal_age", "newsletter", "accepted_tac"}) {
            if (update.has(field) && !update.get(field).isJsonNull()) {
                user.add(field, update.get(field));
            }
        }
        if (!EMAIL.matcher(user.get("email").getAsString()).matches()) {
            throw formError(Map.of("email", "Enter a valid email address."));
        }
        return userJson(id);
    }

    private JsonObject join(long user, JsonArray request) {
        JsonArray bulk = new JsonArray();
        List<Long> joined = new ArrayList<>();
        for (JsonElement item : request) {
            long organization = item.getAsJsonObject().get("organization").getAsLong();
            JsonObject o = organizations.get(organization);
            JsonObject errors = new JsonObject();
            if (o == null || !o.get("is_public").getAsBoolean()) {
                JsonArray messages = new JsonArray();
                messages.add("Organization " + organization + " does not exist or is not public.");
                errors.add("organization", messages);
            } else if (!memberships.get(user).contains(organization)) {
                joined.add(organization);
            }
            JsonObject entry = new JsonObject();
            entry.add("form_errors", errors);
            bulk.add(entry);
        }
        boolean failed = false;
        for (JsonElement entry : bulk) {
            failed |= entry.getAsJsonObject().getAsJsonObject("form_errors").size() > 0;
        }
        if (failed) {
            Reply reply = error(400, "BULK_ERR", "Some memberships could not be created.");
            ((JsonObject) reply.body).add("form_errors", new JsonObject());
            ((JsonObject) reply.body).add("bulk_errors", bulk);
            throw reply;
        }
        memberships.get(user).addAll(joined);
        return null;
    }

    private JsonObject createOrganization(long user, JsonObject organization) {
        Map<String, String> errors = new LinkedHashMap<>();
        if (text(organization, "name").isEmpty()) {
            errors.put("name", "This field is required.");
        }
        if (text(organization, "country").isEmpty()) {
            errors.put("country", "This field is required.");
        }
        if (!text(organization, "email").isEmpty() && !EMAIL.matcher(text(organization, "email")).matches()) {
            errors.put("email", "Enter a valid email address.");
        }
        if (!errors.isEmpty()) {
            throw formError(errors);
        }
        long id = nextId++;
        organization.addProperty("id", id);
        organization.addProperty("owner", user);
        if (!organization.has("is_public")) {
            organization.addProperty("is_public", false);
        }
        organizations.put(id, organization);
        memberships.get(user).add(id);
        return organization;
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString().trim() : "";
    }

    private boolean visible(long user, JsonObject site) {
        if (!site.has("organization_ids") || site.get("organization_ids").isJsonNull()) {
            return false;
        }
        for (JsonElement organization : site.getAsJsonArray("organization_ids")) {
            if (memberships.get(user).contains(organization.getAsLong())) {
                return true;
            }
        }
        return false;
    }

    private void requireVisible(long user, JsonObject site) {
        if (!visible(user, site)) {
            throw formError(Map.of("organization_ids", "The site must belong to one of your organizations."));
        }
    }

    private JsonObject site(long user, String id) {
        JsonObject site = sites.get(Long.parseLong(id));
        if (site == null || !visible(user, site)) {
            throw error(404, "NOT_FND", "Site " + id + " not found.");
        }
        return site;
    }

    private JsonObject measurement(long user, String siteId, String id) {
        site(user, siteId);
        JsonObject measurement = measurements.get(Long.parseLong(id.trim()));
        if (measurement == null || measurement.get("site_id").getAsLong() != Long.parseLong(siteId)) {
            throw error(404, "NOT_FND", "Measurement " + id + " not found.");
        }
        return measurement;
    }

    private JsonObject page(long user, String siteId, Map<String, String> query) {
        site(user, siteId);
        int size = Integer.parseInt(query.getOrDefault("page_size", "10"));
        int number = Integer.parseInt(query.getOrDefault("page", "1"));
        List<JsonObject> list = new ArrayList<>();
        measurements.values().stream().filter(m -> m.get("site_id").getAsString().equals(siteId))
                .sorted((a, b) -> text(b, "date_time").compareTo(text(a, "date_time"))).forEach(list::add);
        if (number < 1 || (number - 1) * size > list.size() || (number > 1 && (number - 1) * size == list.size())) {
            throw error(404, "NOT_FND", "Invalid page.");
        }
        JsonArray results = new JsonArray();
        list.subList((number - 1) * size, Math.min(number * size, list.size())).forEach(results::add);
        JsonObject body = new JsonObject();
        body.addProperty("count", list.size());
        body.addProperty("next", number * size < list.size()
                ? root + "api/sites/" + siteId + "/measurements/?ordering=-date_time&page_size=" + size + "&mode=mobile&page=" + (number + 1)
                : null);
        body.add("results", results);
        return body;
    }

    private JsonObject image(HttpExchange ex, JsonObject owner, String name) throws IOException {
        String path = "/media/" + name + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg";
        media.put(path, require(multipart(ex), "image"));
        owner.addProperty("image", root + path.substring(1));
        JsonObject body = new JsonObject();
        body.addProperty("image", root + path.substring(1));
        return body;
    }

    private static byte[] require(Map<String, byte[]> parts, String name) {
        byte[] part = parts.get(name);
        if (part == null) {
            throw formError(Map.of(name, "No file was submitted."));
        }
        return part;
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static JsonElement json(HttpExchange ex) throws IOException {
        return new JsonParser().parse(new String(body(ex), StandardCharsets.UTF_8));
    }

    private static Map<String, String> decode(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return decode(new String(body(ex), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange ex) {
        String query = ex.getRequestURI().getRawQuery();
        return query == null ? Map.of() : decode(query);
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        if (!m.find()) {
            throw error(415, "BAD_TYPE", "A multipart body is expected.");
        }
        byte[] body = body(ex);
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] part = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, part, 0, part.length);
                parts.put(name.group(1), part);
            }
            start = next;
        }
        return parts;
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
}
