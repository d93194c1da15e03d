/*
 * Answers each API call inside the instance lock, so registrations, profile edits and view counts
 * change the shared seed data one request at a time. Radio lists come in reverse seed order with
 * stream and image URLs built from the bound address, and for a known user_id each row carries
 * is_favorite from that user's lists. Any exception while answering gives a 500 with an empty
 * body.
 */
package com.rennetor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the radio API server (https://v2.radio-api.example/api.php), which can't be reached
 * here. It listens on localhost: POST /api.php reads the form that Methods.getAPIRequest builds and
 * answers {"ONLINE_RADIO": ...} from the rows of seed.json beside it; GET /images/NAME serves the
 * placeholder pictures. Registrations, profile edits, reports and suggestions are kept in memory.
 * Run alone: ApiStandIn [port].
 */
public class ApiStandIn {

    public static final File DIR = new File(System.getProperty("stub.dir", "stubs/server"));

    private final JSONObject data;
    private final JSONArray reports = new JSONArray(), suggestions = new JSONArray();
    private HttpServer server;
    private String base;

    public ApiStandIn() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Starts on the port (0 picks a free one) and returns the API's address. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api.php", this::api);
        server.createContext("/images/", exchange -> {
            File file = new File(DIR, "images/" + new File(exchange.getRequestURI().getPath()).getName());
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0], "image/png");
        });
        server.start();
        return base + "/api.php";
    }

    public void stop() {
        server.stop(0);
    }

    public JSONArray getReports() {
        return reports;
    }

    public JSONArray getSuggestions() {
        return suggestions;
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = parseForm(exchange);
            Object answer;
            synchronized (this) {
                answer = answer(form);
            }
            send(exchange, 200, new JSONObject().put("ONLINE_RADIO", answer).toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0], "text/plain");
        }
    }

    /** The text fields of a multipart/form-data body. */
    static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        if (type == null || !type.contains("boundary=")) {
            return form;
        }
        String body = bytes.toString(StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head || part.substring(0, head).contains("filename=")) {
                continue;
            }
            String value = part.substring(head + 4, part.length() - 2);
            form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private Object answer(Map<String, String> f) throws JSONException {
        String method = f.getOrDefault("method_name", "");
        JSONObject user = find("users", "user_id", f.getOrDefault("user_id", ""));
        String id = f.getOrDefault("item_id", "");
        switch (method) {
            case "get_latest_radio":
                return radios(user, "", "", null);
            case "get_featured_radio":
                return radios(user, "featured", "true", null);
            case "get_radio_by_city_id":
                return radios(user, "cid", f.get("city_lang_id"), null);
            case "get_radio_by_lang_id":
                return radios(user, "lang_id", f.get("city_lang_id"), null);
            case "get_search_radio":
                return radios(user, "", "", f.getOrDefault("search_text", "").replace("%20", " "));
            case "get_single_radio":
                return bumpViews(radios(user, "id", id, null), "views");
            case "get_home_radio":
                return new JSONObject()
                        .put("featured_radio", radios(user, "featured", "true", null))
                        .put("most_viewed_radio", sortByViews(radios(user, "", "", null)))
                        .put("ondemand_category", categories());
            case "get_cities":
                return data.getJSONArray("cities");
            case "get_languages":
                return data.getJSONArray("languages");
            case "on_demand_cat":
                return categories();
            case "get_ondemand_by_cat_id":
                return songs(user, "cat_id", f.get("cat_id"));
            case "get_single_song":
                return bumpViews(songs(user, "id", id), "total_views");
            case "get_favorite_post":
                return "song".equals(f.get("type")) ? songs(user, "favorite", "") : radios(user, "favorite", "", null);
            case "get_themes":
                return data.getJSONArray("themes");
            case "user_register":
                return register(f);
            case "user_login":
                return login(find("users", "email", f.getOrDefault("email", "")), f.getOrDefault("password", ""));
            case "user_profile":
                return user == null ? status("0", "User not found") : new JSONArray().put(new JSONObject()
                        .put("success", "1").put("user_id", user.getString("user_id")).put("name", user.getString("name"))
                        .put("email", user.getString("email")).put("phone", user.getString("phone")));
            case "edit_profile":
                if (user == null) {
                    return status("0", "User not found");
                }
                for (String key : new String[]{"name", "email", "password", "phone"}) {
                    if (!f.getOrDefault(key, "").isEmpty()) {
                        user.put(key, f.get(key));
                    }
                }
                return status("1", "Profile updated");
            case "post_report":
                reports.put(new JSONObject(f));
                return status("1", "Report sent");
            case "post_suggestion":
                suggestions.put(new JSONObject(f));
                return status("1", "Thank you for your suggestion");
            default:
                return status("0", "Unknown method " + method);
        }
    }

    private JSONArray status(String success, String msg) throws JSONException {
        return new JSONArray().put(new JSONObject().put("success", success).put("msg", msg));
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (!value.isEmpty() && rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private boolean isFavorite(JSONObject user, String type, String id) throws JSONException {
        if (user == null) {
            return false;
        }
        JSONArray favorites = user.getJSONObject("favorites").getJSONArray(type);
        for (int i = 0; i < favorites.length(); i++) {
            if (favorites.getString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Radios whose key equals value ("" keeps all, "favorite" the user's), newest first, named like search. */
    private JSONArray radios(JSONObject user, String key, String value, String search) throws JSONException {
        JSONArray rows = data.getJSONArray("radios"), out = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject r = rows.getJSONObject(i);
            String id = r.getString("id");
            boolean fav = isFavorite(user, "radio", id);
            if ((key.isEmpty() || (key.equals("favorite") ? fav : String.valueOf(r.get(key)).equals(value)))
                    && (search == null || r.getString("radio_name").toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))) {
                JSONObject city = find("cities", "cid", r.getString("cid"));
                out.put(new JSONObject().put("id", id).put("radio_name", r.getString("radio_name"))
                        .put("radio_url", base + "/stream/radio" + id + ".mp3")
                        .put("radio_frequency", r.getString("radio_frequency"))
                        .put("video_thumbnail_b", base + "/images/radio.png").put("views", r.getString("views"))
                        .put("cid", r.getString("cid")).put("city_name", city.getString("city_name"))
                        .put("language_name", find("languages", "lang_id", r.getString("lang_id")).getString("language_name"))
                        .put("radio_description", r.getString("radio_description")).put("is_favorite", fav));
            }
        }
        return out;
    }

    private JSONArray songs(JSONObject user, String key, String value) throws JSONException {
        JSONArray rows = data.getJSONArray("songs"), out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject s = rows.getJSONObject(i);
            String id = s.getString("id");
            boolean fav = isFavorite(user, "song", id);
            if (key.equals("favorite") ? fav : s.getString(key).equals(value)) {
                out.put(new JSONObject().put("id", id).put("mp3_title", s.getString("mp3_title"))
                        .put("mp3_url", base + "/stream/song" + id + ".mp3")
                        .put("mp3_thumbnail_b", base + "/images/song.png").put("mp3_thumbnail_s", base + "/images/song.png")
                        .put("total_views", s.getString("total_views"))
                        .put("mp3_description", s.getString("mp3_description")).put("is_favorite", fav));
            }
        }
        return out;
    }

    private JSONArray categories() throws JSONException {
        JSONArray rows = data.getJSONArray("categories"), out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject c = rows.getJSONObject(i);
            out.put(new JSONObject().put("cid", c.getString("cid")).put("category_name", c.getString("category_name"))
                    .put("category_image", base + "/images/category.png")
                    .put("category_image_thumb", base + "/images/category.png")
                    .put("total_items", String.valueOf(songs(null, "cat_id", c.getString("cid")).length())));
        }
        return out;
    }

    private JSONArray sortByViews(JSONArray rows) throws JSONException {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        list.sort((a, b) -> Integer.parseInt(b.optString("views")) - Integer.parseInt(a.optString("views")));
        return new JSONArray(list);
    }

    /** Counts a view of each row in the seed data too. */
    private JSONArray bumpViews(JSONArray rows, String key) throws JSONException {
        String table = key.equals("views") ? "radios" : "songs";
        for (int i = 0; i < rows.length(); i++) {
            JSONObject seed = find(table, "id", rows.getJSONObject(i).getString("id"));
            seed.put(key, String.valueOf(Integer.parseInt(seed.getString(key)) + 1));
            rows.getJSONObject(i).put(key, seed.getString(key));
        }
        return rows;
    }

    private JSONArray register(Map<String, String> f) throws JSONException {
        String email = f.getOrDefault("email", "");
        if (email.isEmpty() || find("users", "email", email) != null) {
            return status("0", email.isEmpty() ? "Email is required" : "Email already registered");
        }
        JSONArray users = data.getJSONArray("users");
        JSONObject user = new JSONObject().put("user_id", String.valueOf(users.length() + 1))
                .put("name", f.getOrDefault("name", "")).put("email", email)
                .put("password", f.getOrDefault("password", "")).put("phone", f.getOrDefault("phone", ""))
                .put("auth_id", f.getOrDefault("auth_id", ""))
                .put("favorites", new JSONObject().put("radio", new JSONArray()).put("song", new JSONArray()));
        users.put(user);
        JSONArray answer = login(user, user.getString("password"));
        answer.getJSONObject(0).put("msg", "Registered successfully");
        return answer;
    }

    private JSONArray login(JSONObject user, String password) throws JSONException {
        if (user == null || !user.getString("password").equals(password)) {
            return status("0", "Wrong email or password");
        }
        return new JSONArray().put(new JSONObject().put("success", "1").put("msg", "Login successful")
                .put("user_id", user.getString("user_id")).put("name", user.getString("name"))
                .put("email", user.getString("email")).put("auth_id", user.getString("auth_id")));
    }

    public static void main(String[] args) throws Exception {
        ApiStandIn standIn = new ApiStandIn();
        System.out.println("API stand-in: " + standIn.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }
}
