/*
 * On the maps paths no API key is asked for, unlike Google's web APIs. Each answer carries only
 * the fields built here: place id, name, opening periods and at most one photo for details, and a
 * single overview polyline for directions.
 */
package com.quabevik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend and for Google's web APIs, which can't be reached here: a small
 * HTTP server on this machine serving the data files of stubs/data.
 * <ul>
 * <li>GET /v1/venues, GET /v1/moods (each mood with its venues inside), POST /v1/login/facebook
 * and POST /v1/register, each needing the weak token or a token the server gave out in
 * Authorization;</li>
 * <li>GET /images/NAME, the mood images and icons;</li>
 * <li>GET /maps/api/place/details/json, /maps/api/place/photo and /maps/api/directions/json, in
 * Google's shape. Directions are a straight line from origin to destination.</li>
 * </ul>
 * Point the app at it with the system properties backend.url=getBaseUrl() and
 * maps.api.url=getMapsApiUrl().
 */
public class StandInServer {
    private final HttpServer server;
    private final File dataDir;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final JsonArray venues;
    private final JsonArray moods;
    private final JsonObject places;

    /**
     * Starts the server on 127.0.0.1 at the port (0 for any free one), accepting weakToken.
     */
    public static StandInServer start(int port, String weakToken, File dataDir) throws IOException {
        return new StandInServer(port, weakToken, dataDir);
    }

    private StandInServer(int port, String weakToken, File dataDir) throws IOException {
        this.dataDir = dataDir;
        tokens.add(weakToken);
        venues = read("venues.json").getAsJsonArray();
        moods = read("moods.json").getAsJsonArray();
        places = read("places.json").getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/venues", backend(new Handler() {
            @Override
            public void handle(HttpExchange exchange, JsonObject body) throws IOException {
                send(exchange, 200, venues);
            }
        }));
        server.createContext("/v1/moods", backend(new Handler() {
            @Override
            public void handle(HttpExchange exchange, JsonObject body) throws IOException {
                send(exchange, 200, moodsWithVenues());
            }
        }));
        server.createContext("/v1/login/facebook", backend(new Handler() {
            @Override
            public void handle(HttpExchange exchange, JsonObject body) throws IOException {
                if (text(body, "token").isEmpty()) {
                    send(exchange, 400, error("A Facebook token is needed"));
                } else {
                    send(exchange, 200, newToken());
                }
            }
        }));
        server.createContext("/v1/register", backend(new Handler() {
            @Override
            public void handle(HttpExchange exchange, JsonObject body) throws IOException {
                String email = text(body, "email");
                String password = text(body, "password");
                if (email.isEmpty() || password.isEmpty()) {
                    send(exchange, 400, error("E-mail and password are needed"));
                } else if (passwords.putIfAbsent(email, password) != null) {
                    send(exchange, 409, error("This e-mail is already registered"));
                } else {
                    send(exchange, 200, newToken());
                }
            }
        }));
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = new File(exchange.getRequestURI().getPath()).getName();
                File image = new File(new File(dataDir, "images"), name);
                if (image.isFile()) {
                    sendBytes(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    send(exchange, 404, error("No image " + name));
                }
            }
        });
        server.createContext("/maps/api/place/details/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, placeDetails(query(exchange).get("placeid")));
            }
        });
        server.createContext("/maps/api/place/photo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sendPhoto(exchange, query(exchange));
            }
        });
        server.createContext("/maps/api/directions/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, directions(query(exchange)));
            }
        });
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String getMapsApiUrl() {
        return getBaseUrl() + "/maps/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private interface Handler {
        void handle(HttpExchange exchange, JsonObject body) throws IOException;
    }

    /**
     * Checks the Authorization header and reads a JSON body, then hands on to the handler.
     */
    private HttpHandler backend(final Handler handler) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String token = exchange.getRequestHeaders().getFirst("Authorization");
                if (token == null || !tokens.contains(token)) {
                    send(exchange, 401, error("Unauthorized"));
                    return;
                }
                JsonObject body = new JsonObject();
                if ("POST".equals(exchange.getRequestMethod())) {
                    try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                        JsonElement parsed = new JsonParser().parse(reader);
                        if (parsed.isJsonObject()) {
                            body = parsed.getAsJsonObject();
                        }
                    } catch (RuntimeException e) {
                        send(exchange, 400, error("The body is not JSON"));
                        return;
                    }
                }
                handler.handle(exchange, body);
            }
        };
    }

    private JsonObject newToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return answer;
    }

    private JsonArray moodsWithVenues() {
        Map<String, JsonElement> byId = new HashMap<>();
        for (JsonElement venue : venues) {
            byId.put(venue.getAsJsonObject().get("id").getAsString(), venue);
        }
        JsonArray answer = new JsonArray();
        for (JsonElement element : moods) {
            JsonObject mood = element.getAsJsonObject().deepCopy();
            mood.addProperty("image", getBaseUrl() + "/images/" + mood.get("image").getAsString());
            mood.addProperty("icon", getBaseUrl() + "/images/" + mood.get("icon").getAsString());
            JsonArray moodVenues = new JsonArray();
            for (JsonElement id : mood.getAsJsonArray("venues")) {
                moodVenues.add(byId.get(id.getAsString()));
            }
            mood.add("venues", moodVenues);
            answer.add(mood);
        }
        return answer;
    }

    /**
     * Opening hours are the same each day but the closed days; a close time earlier than the open
     * time is on the next day.
     */
    private JsonObject placeDetails(String placeId) {
        JsonObject answer = new JsonObject();
        // A request without placeid gets NOT_FOUND here, whereas Google answers INVALID_REQUEST.
        JsonObject place = placeId == null ? null : places.getAsJsonObject(placeId);
        if (place == null) {
            answer.addProperty("status", "NOT_FOUND");
            return answer;
        }
        JsonArray hours = place.getAsJsonArray("hours");
        String open = hours.get(0).getAsString();
        String close = hours.get(1).getAsString();
        JsonArray periods = new JsonArray();
        for (int day = 0; day < 7; day++) {
            if (place.getAsJsonArray("closedDays").contains(new JsonPrimitive(day))) {
                continue;
            }
            JsonObject period = new JsonObject();
            period.add("open", dayTime(day, open));
            // A close time equal to the open time closes on the next day, 24 hours later. Google
            // instead gives an always-open place one period with no close.
            period.add("close", dayTime(close.compareTo(open) <= 0 ? (day + 1) % 7 : day, close));
            periods.add(period);
        }
        JsonObject openingHours = new JsonObject();
        openingHours.add("periods", periods);
        JsonObject result = new JsonObject();
        result.addProperty("place_id", placeId);
        result.add("name", place.get("name"));
        result.add("opening_hours", openingHours);
        if (!place.get("photo").isJsonNull()) {
            JsonObject photo = new JsonObject();
            // The place id doubles as the photo reference, and sendPhoto looks the place up by it
            // again. Google's photo references are separate opaque strings.
            photo.addProperty("photo_reference", placeId);
            JsonArray attributions = new JsonArray();
            attributions.add("Stand-in photo");
            photo.add("html_attributions", attributions);
            JsonArray photos = new JsonArray();
            photos.add(photo);
            result.add("photos", photos);
        }
        answer.addProperty("status", "OK");
        answer.add("result", result);
        return answer;
    }

    private static JsonObject dayTime(int day, String time) {
        JsonObject dayTime = new JsonObject();
        dayTime.addProperty("day", day);
        dayTime.addProperty("time", time);
        return dayTime;
    }

    private void sendPhoto(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject place = places.getAsJsonObject(String.valueOf(query.get("photoreference")));
        if (place == null || place.get("photo").isJsonNull()) {
            send(exchange, 404, error("No photo"));
            return;
        }
        BufferedImage photo = ImageIO.read(new File(new File(dataDir, "images"), place.get("photo").getAsString()));
        // Both maxwidth and maxheight must be given here, whereas Google needs only one of them.
        int width = Math.min(Integer.parseInt(query.get("maxwidth")), 1600);
        int height = Math.min(Integer.parseInt(query.get("maxheight")), 1600);
        // The photo is stretched to exactly this size, unlike Google, which keeps its aspect ratio
        // within the bounds.
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        scaled.createGraphics().drawImage(photo, 0, 0, width, height, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", png);
        sendBytes(exchange, 200, "image/png", png.toByteArray());
    }

    private static JsonObject directions(Map<String, String> query) {
        // Origin and destination must both be "lat,lng" here. Google also takes addresses and
        // place ids and reads a travel mode, which this ignores.
        String[] from = query.get("origin").split(",");
        String[] to = query.get("destination").split(",");
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(new double[][]{
                {Double.parseDouble(from[0]), Double.parseDouble(from[1])},
                {Double.parseDouble(to[0]), Double.parseDouble(to[1])}}));
        JsonObject route = new JsonObject();
        route.add("overview_polyline", polyline);
        JsonArray routes = new JsonArray();
        // Only overview_polyline is set, whereas Google's routes also carry legs and bounds.
        routes.add(route);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        answer.add("routes", routes);
        return answer;
    }

    /**
     * Google's encoded polyline format: each value is the difference from the one before in 1e-5
     * degrees, shifted left with its sign in the lowest bit, sent 5 bits a character from 63 up,
     * 0x20 marking that more follow.
     */
    static String encode(double[][] points) {
        StringBuilder encoded = new StringBuilder();
        long[] previous = new long[2];
        for (double[] point : points) {
            for (int d = 0; d < 2; d++) {
                long value = Math.round(point[d] * 1e5);
                long delta = value - previous[d];
                previous[d] = value;
                long bits = delta < 0 ? ~(delta << 1) : delta << 1;
                while (bits >= 0x20) {
                    encoded.append((char) ((0x20 | (bits & 0x1f)) + 63));
                    bits >>= 5;
                }
                encoded.append((char) (bits + 63));
            }
        }
        return encoded.toString();
    }

    private JsonElement read(String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString().trim();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int code, JsonElement body) throws IOException {
        sendBytes(exchange, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
