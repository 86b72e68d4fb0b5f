// Stand-in for the app's web service: a small working server computing its answers from catalogue.json.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's web service: a small HTTP server on 127.0.0.1 that answers the
 * slider / library, album and purchase requests by computing them from a catalogue JSON file,
 * and serves the pictures it names from the images/ folder beside that file. Any other path, or a
 * picture with no file, answers 404 with an empty body.
 */
public class CatalogueServer {

    public static final String DEFAULT_CATALOGUE = "stubs/webservice/catalogue.json";

    /** Keys every album object carries, all with string values. */
    private static final String[] ALBUM_KEYS = {"id", "albumName", "authorName", "releaseDate", "category",
            "smallImageUrl", "largeImageUrl", "information", "type", "fullTracksDownloadUrl",
            "sampleTracksDownloadUrl", "googleInAppSKU", "buyCDLink", "imagesAvailable", "imagesUrl",
            "imagesXmlVersion", "fullXmlVersion", "demoXmlVersion", "adUnitId", "narratorName", "keywords",
            "albumDisplayName", "mrpAndroid", "mrpIos"};
    private static final String[] BANNER_KEYS = {"bannerName", "bannerImageUrl", "bannerAction", "bannerTitle"};

    private final HttpServer server;
    private final JSONObject catalogue;
    private final Path images;
    private final List<JSONObject> albums = new ArrayList<>();
    private final AtomicInteger orderCounter = new AtomicInteger(1000);

    private CatalogueServer(int port, String cataloguePath) throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(cataloguePath)), StandardCharsets.UTF_8));
        images = Paths.get(cataloguePath).toAbsolutePath().resolveSibling("images").normalize();
        JSONArray list = catalogue.getJSONArray("albums");
        for (int i = 0; i < list.length(); i++) {
            albums.add(list.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the given port (0 = any free port) serving the default catalogue. */
    public static CatalogueServer start(int port) {
        return start(port, DEFAULT_CATALOGUE);
    }

    /** Starts a server on the given port (0 = any free port) serving the catalogue at the path. */
    public static CatalogueServer start(int port, String cataloguePath) {
        try {
            return new CatalogueServer(port, cataloguePath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad catalogue " + cataloguePath, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/", the value for the app's base URL setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Usage: CatalogueServer [port (8080)] [catalogue path]. Runs until killed. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String path = args.length > 1 ? args[1] : DEFAULT_CATALOGUE;
        CatalogueServer server = start(port, path);
        System.out.println(server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            try (InputStream in = exchange.getRequestBody()) {
                parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                sendPicture(exchange, images.resolve(path.substring("/images/".length())).normalize());
                return;
            }
            JSONObject answer = null;
            switch (path) {
                case "/slider":
                case "/library":
                    answer = library(params.get("purchased"));
                    break;
                case "/album":
                    answer = album(params.get("album_name"));
                    break;
                case "/purchase":
                    answer = purchase(params);
                    break;
                default:
                    break;
            }
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private void sendPicture(HttpExchange exchange, Path file) throws IOException {
        if (file.startsWith(images) && Files.isRegularFile(file)) {
            send(exchange, "image/png", Files.readAllBytes(file));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private JSONObject library(String purchased) throws JSONException {
        JSONObject answer = new JSONObject();

        JSONArray categories = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (JSONObject album : albums) {
            String category = album.getString("category");
            if (seen.add(category)) {
                categories.put(new JSONObject().put("category", category));
            }
        }
        answer.put("CATEGORIES", categories);

        JSONArray banners = new JSONArray();
        JSONArray source = catalogue.getJSONArray("banners");
        for (int i = 0; i < source.length(); i++) {
            JSONObject banner = new JSONObject();
            for (String key : BANNER_KEYS) {
                banner.put(key, text(source.getJSONObject(i), key));
            }
            banners.put(banner);
        }
        answer.put("BANNER", banners);

        List<JSONObject> latest = new ArrayList<>(albums);
        latest.sort((a, b) -> b.optString("releaseDate").compareTo(a.optString("releaseDate")));
        answer.put("LATEST", toArray(latest.subList(0, Math.min(10, latest.size()))));

        List<JSONObject> featured = new ArrayList<>();
        List<JSONObject> free = new ArrayList<>();
        List<JSONObject> paid = new ArrayList<>();
        List<JSONObject> mine = new ArrayList<>();
        Set<String> purchasedNames = new HashSet<>();
        if (purchased != null) {
            for (String name : purchased.split(",")) {
                purchasedNames.add(name.trim().replaceAll("^'|'$", "").trim().toLowerCase());
            }
        }
        for (JSONObject album : albums) {
            if (album.optBoolean("featured")) {
                featured.add(album);
            }
            if ("free".equalsIgnoreCase(album.optString("type"))) {
                free.add(album);
            } else if ("paid".equalsIgnoreCase(album.optString("type"))) {
                paid.add(album);
            }
            if (purchasedNames.contains(album.getString("albumName").toLowerCase())) {
                mine.add(album);
            }
        }
        free.sort((a, b) -> Integer.compare(b.optInt("downloads"), a.optInt("downloads")));
        paid.sort((a, b) -> Integer.compare(b.optInt("downloads"), a.optInt("downloads")));
        answer.put("FEATURED", toArray(featured));
        answer.put("TOP FREE", toArray(free));
        answer.put("TOP PAID", toArray(paid));
        answer.put("MY ALBUMS", toArray(mine));
        return answer;
    }

    private JSONObject album(String name) throws JSONException {
        JSONArray list = new JSONArray();
        JSONObject album = find(name);
        if (album != null) {
            list.put(albumJson(album));
        }
        return new JSONObject().put("albums", list);
    }

    /**
     * Free albums are granted. A paid album is granted only for a purchase the store verified;
     * there is no store here, so a demo-mode request for it answers pending (the app then opens
     * its purchase screen) and a paid-mode validation is refused.
     */
    private JSONObject purchase(Map<String, String> params) throws JSONException {
        String bookName = params.get("book_name");
        String userId = params.get("user_id");
        JSONObject album = find(bookName);
        if (album == null) {
            return new JSONObject().put("status", "error").put("message", "Unknown album");
        }
        if (!"free".equalsIgnoreCase(album.optString("type"))) {
            if ("paid".equalsIgnoreCase(params.get("type"))) {
                return new JSONObject().put("status", "error").put("message", "Purchase could not be verified");
            }
            return new JSONObject().put("status", "pending").put("message", "Purchase required");
        }
        return new JSONObject()
                .put("status", "success")
                .put("message", "Free album granted")
                .put("userId", userId == null ? "" : userId)
                .put("bookName", bookName)
                .put("purchaseStatus", "1")
                .put("productId", text(album, "googleInAppSKU"))
                .put("orderId", "ORD-" + orderCounter.incrementAndGet())
                .put("discount", "0")
                .put("quantity", "1");
    }

    /** The album named so, ignoring case and treating underscores as spaces; null if none. */
    private JSONObject find(String name) {
        if (name == null) {
            return null;
        }
        String wanted = name.replace('_', ' ').trim();
        for (JSONObject album : albums) {
            if (album.optString("albumName").equalsIgnoreCase(wanted)) {
                return album;
            }
        }
        return null;
    }

    private JSONArray toArray(List<JSONObject> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject album : list) {
            array.put(albumJson(album));
        }
        return array;
    }

    /** The album as sent: every key as a string, defaults from the catalogue, URLs made absolute. */
    private JSONObject albumJson(JSONObject album) throws JSONException {
        JSONObject defaults = catalogue.optJSONObject("albumDefaults");
        JSONObject out = new JSONObject();
        for (String key : ALBUM_KEYS) {
            out.put(key, album.has(key) || defaults == null ? text(album, key) : text(defaults, key));
        }
        return out;
    }

    /** The value as a string, "" when missing; a relative "...Url" value is prefixed with the base URL. */
    private String text(JSONObject object, String key) {
        Object value = object.opt(key);
        String text = value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
        if (key.endsWith("Url") && !text.isEmpty() && !text.contains("://")) {
            text = baseUrl() + text;
        }
        return text;
    }
}
