/*
 * Stands in for Google's Places (nearby search, text search, details, autocomplete), Geocoding,
 * Directions and Distance Matrix web services, which can't be reached here. It answers on
 * 127.0.0.1 the paths, parameters and JSON fields that the app builds and reads, computed from the
 * invented places in places.txt beside this file. start() points the app at it by setting the
 * system property maps.api.base (read by ultis.Containts); the key parameter is ignored.
 */
package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import info.zalritra.lbgooglemap.ultis.Containts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapsWebServices {

    private static final double EARTH_RADIUS = 6371008.8;
    private static final double DRIVING_SPEED = 40000.0 / 3600.0;
    private static final double WALKING_SPEED = 5000.0 / 3600.0;
    /** Google returns at most 20 places per page. */
    private static final int PAGE_SIZE = 20;

    private static HttpServer server;
    private static ExecutorService executor;
    private static String base;
    private static List<Place> places;

    /**
     * Starts the server once, on a free port of 127.0.0.1, and points Containts at it. Later
     * calls return the same base, e.g. "http://127.0.0.1:41234".
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            places = loadPlaces();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/maps/api/", new Handler());
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "maps-web-services");
                thread.setDaemon(true);
                return thread;
            });
            server.setExecutor(executor);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty(Containts.API_BASE_PROPERTY, base);
        return base;
    }

    /**
     * Stops the server and clears the setting, so Google's address is the default again.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            base = null;
            System.clearProperty(Containts.API_BASE_PROPERTY);
        }
    }

    public static void main(String[] args) throws IOException {
        String address = start();
        System.out.println("Maps web services on " + address);
        System.out.println("Run the app with -D" + Containts.API_BASE_PROPERTY + "=" + address);
    }

    private static class Place {
        String id;
        String name;
        List<String> types = new ArrayList<>();
        double lat;
        double lng;
        String address;
        String vicinity;
        String phone;
        String website;
        String url;
        String rating;
        String openNow;
        List<String> hours = new ArrayList<>();
        List<String[]> reviews = new ArrayList<>();
    }

    /** A resolved origin or destination: a point and the address shown for it. */
    private static class Location {
        double lat;
        double lng;
        String address;

        Location(double lat, double lng, String address) {
            this.lat = lat;
            this.lng = lng;
            this.address = address;
        }
    }

    private static List<Place> loadPlaces() throws IOException {
        List<Place> list = new ArrayList<>();
        InputStream in = MapsWebServices.class.getResourceAsStream("/webservices/places.txt");
        if (in == null) {
            throw new IOException("/webservices/places.txt is not on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            Place place = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    place = null;
                    continue;
                }
                if (line.startsWith("#")) {
                    continue;
                }
                int eq = line.indexOf('=');
                String key = line.substring(0, eq);
                String value = line.substring(eq + 1);
                if (place == null) {
                    place = new Place();
                    list.add(place);
                }
                switch (key) {
                    case "place_id": place.id = value; break;
                    case "name": place.name = value; break;
                    case "types": place.types.addAll(Arrays.asList(value.split(","))); break;
                    case "lat": place.lat = Double.parseDouble(value); break;
                    case "lng": place.lng = Double.parseDouble(value); break;
                    case "address": place.address = value; break;
                    case "vicinity": place.vicinity = value; break;
                    case "phone": place.phone = value; break;
                    case "website": place.website = value; break;
                    case "url": place.url = value; break;
                    case "rating": place.rating = value; break;
                    case "open_now": place.openNow = value; break;
                    case "hours": place.hours.add(value); break;
                    case "review": place.reviews.add(value.split("\\|", 6)); break;
                    default: throw new IOException("Unknown key in places.txt: " + key);
                }
            }
        }
        return list;
    }

    private static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                Map<String, Object> answer;
                switch (path) {
                    case "/maps/api/place/nearbysearch/json": answer = nearbySearch(query); break;
                    case "/maps/api/place/textsearch/json": answer = textSearch(query); break;
                    case "/maps/api/place/details/json": answer = details(query); break;
                    case "/maps/api/place/autocomplete/json": answer = autocomplete(query); break;
                    case "/maps/api/geocode/json": answer = geocode(query); break;
                    case "/maps/api/directions/json": answer = directions(query); break;
                    case "/maps/api/distancematrix/json": answer = distanceMatrix(query); break;
                    default: answer = null;
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain; charset=UTF-8", "Not found: " + path);
                } else {
                    send(exchange, 200, "application/json; charset=UTF-8", toJson(answer));
                }
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e));
            } finally {
                exchange.close();
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                query.put(key, value);
            }
        }
        return query;
    }

    private static boolean missing(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Map<String, Object> status(String listName, List<?> list, String status) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put(listName, list);
        answer.put("status", status);
        return answer;
    }

    private static Map<String, Object> listAnswer(String listName, List<?> list) {
        return status(listName, list, list.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    // ---- Places ----

    /** location=lat,lng, radius=metres, types= or type= (one or several joined by "|"). */
    private static Map<String, Object> nearbySearch(Map<String, String> query) {
        double[] center = parseLatLng(query.get("location"));
        double radius = -1;
        try {
            if (!missing(query.get("radius"))) {
                radius = Double.parseDouble(query.get("radius").trim());
            }
        } catch (NumberFormatException e) {
            radius = -1;
        }
        // A missing radius gives INVALID_REQUEST here with no rankby=distance alternative, and any
        // radius is accepted; Google's nearby search takes rankby=distance without a radius and
        // rejects a radius above 50,000 metres.
        if (center == null || radius < 0) {
            return status("results", new ArrayList<>(), "INVALID_REQUEST");
        }
        String typeParam = query.containsKey("types") ? query.get("types") : query.get("type");
        List<String> wanted = new ArrayList<>();
        if (!missing(typeParam)) {
            for (String type : typeParam.split("\\|")) {
                wanted.add(type.trim());
            }
        }
        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            boolean typeMatches = wanted.isEmpty() || !Collections.disjoint(wanted, place.types);
            if (typeMatches && distance(center[0], center[1], place.lat, place.lng) <= radius) {
                found.add(place);
            }
        }
        // Results are always ordered by distance and cut to one page with no next_page_token,
        // whereas Google ranks by prominence by default and pages up to 60 results.
        found.sort(Comparator.comparingDouble(p -> distance(center[0], center[1], p.lat, p.lng)));
        List<Object> results = new ArrayList<>();
        for (Place place : found.subList(0, Math.min(PAGE_SIZE, found.size()))) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("geometry", geometry(place.lat, place.lng));
            result.put("name", place.name);
            result.put("place_id", place.id);
            if (place.rating != null) {
                result.put("rating", Double.parseDouble(place.rating));
            }
            result.put("types", place.types);
            result.put("vicinity", place.vicinity);
            results.add(result);
        }
        return listAnswer("results", results);
    }

    /** query=text: the places whose name, address or "name, address" holds it, ignoring case. */
    private static Map<String, Object> textSearch(Map<String, String> query) {
        if (missing(query.get("query"))) {
            return status("results", new ArrayList<>(), "INVALID_REQUEST");
        }
        // Matching is a plain case-insensitive substring test, and every match is returned in file
        // order with no page limit, unlike Google's ranked text search, which returns at most 20
        // results per page.
        List<Object> results = new ArrayList<>();
        for (Place place : matchText(query.get("query"))) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("formatted_address", place.address);
            result.put("geometry", geometry(place.lat, place.lng));
            result.put("name", place.name);
            result.put("place_id", place.id);
            if (place.rating != null) {
                result.put("rating", Double.parseDouble(place.rating));
            }
            result.put("types", place.types);
            results.add(result);
        }
        return listAnswer("results", results);
    }

    /** place_id= (or the older placeid=). */
    private static Map<String, Object> details(Map<String, String> query) {
        String id = query.containsKey("place_id") ? query.get("place_id") : query.get("placeid");
        Place place = missing(id) ? null : findById(id.trim());
        Map<String, Object> answer = new LinkedHashMap<>();
        if (place == null) {
            answer.put("status", missing(id) ? "INVALID_REQUEST" : "ZERO_RESULTS");
            return answer;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("formatted_address", place.address);
        result.put("geometry", geometry(place.lat, place.lng));
        if (place.phone != null) {
            result.put("international_phone_number", place.phone);
        }
        result.put("name", place.name);
        if (place.openNow != null || !place.hours.isEmpty()) {
            Map<String, Object> openingHours = new LinkedHashMap<>();
            if (place.openNow != null) {
                openingHours.put("open_now", Boolean.parseBoolean(place.openNow));
            }
            openingHours.put("weekday_text", place.hours);
            result.put("opening_hours", openingHours);
        }
        result.put("place_id", place.id);
        if (place.rating != null) {
            result.put("rating", Double.parseDouble(place.rating));
        }
        if (!place.reviews.isEmpty()) {
            List<Object> reviews = new ArrayList<>();
            for (String[] fields : place.reviews) {
                long time = Long.parseLong(fields[2]);
                Map<String, Object> review = new LinkedHashMap<>();
                review.put("author_name", fields[0]);
                review.put("language", fields[3]);
                review.put("profile_photo_url", fields[4]);
                review.put("rating", Integer.parseInt(fields[1]));
                review.put("relative_time_description", relativeTime(time));
                review.put("text", fields[5]);
                review.put("time", time);
                reviews.add(review);
            }
            result.put("reviews", reviews);
        }
        result.put("types", place.types);
        if (place.url != null) {
            result.put("url", place.url);
        }
        result.put("vicinity", place.vicinity);
        if (place.website != null) {
            result.put("website", place.website);
        }
        answer.put("result", result);
        answer.put("status", "OK");
        return answer;
    }

    /** input=text: the places whose name starts with it, ignoring case. */
    private static Map<String, Object> autocomplete(Map<String, String> query) {
        String input = query.get("input");
        if (missing(input)) {
            return status("predictions", new ArrayList<>(), "INVALID_REQUEST");
        }
        String prefix = input.trim().toLowerCase(Locale.ROOT);
        List<Object> predictions = new ArrayList<>();
        for (Place place : places) {
            // Only a case-insensitive prefix of the name matches, and all matches are returned,
            // whereas Google also matches words later in the description and returns at most five
            // predictions.
            if (place.name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                Map<String, Object> matched = new LinkedHashMap<>();
                matched.put("length", prefix.length());
                matched.put("offset", 0);
                Map<String, Object> formatting = new LinkedHashMap<>();
                formatting.put("main_text", place.name);
                formatting.put("secondary_text", place.address);
                Map<String, Object> prediction = new LinkedHashMap<>();
                prediction.put("description", place.name + ", " + place.address);
                prediction.put("matched_substrings", Collections.singletonList(matched));
                prediction.put("place_id", place.id);
                prediction.put("structured_formatting", formatting);
                prediction.put("types", place.types);
                predictions.add(prediction);
            }
        }
        return listAnswer("predictions", predictions);
    }

    // ---- Geocoding ----

    /** latlng=lat,lng: the nearest place's address. */
    private static Map<String, Object> geocode(Map<String, String> query) {
        // Only reverse geocoding is served, so a request with address= and no latlng gets
        // INVALID_REQUEST here, though Google geocodes addresses; at most one result comes back,
        // always typed street_address, instead of Google's list of results at several levels.
        double[] point = parseLatLng(query.get("latlng"));
        if (point == null) {
            return status("results", new ArrayList<>(), "INVALID_REQUEST");
        }
        List<Object> results = new ArrayList<>();
        Place place = nearest(point[0], point[1]);
        if (place != null) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("formatted_address", place.address);
            result.put("geometry", geometry(place.lat, place.lng));
            result.put("place_id", place.id);
            result.put("types", Collections.singletonList("street_address"));
            results.add(result);
        }
        return listAnswer("results", results);
    }

    // ---- Directions ----

    /**
     * origin= and destination= as "lat,lng", "place_id:ID" or text; mode=walking for 5 km/h,
     * anything else drives at 40 km/h. One route with one leg of two steps, start to the
     * great-circle midpoint to the end.
     */
    private static Map<String, Object> directions(Map<String, String> query) {
        if (missing(query.get("origin")) || missing(query.get("destination"))) {
            return status("routes", new ArrayList<>(), "INVALID_REQUEST");
        }
        Location from = resolve(query.get("origin"));
        Location to = resolve(query.get("destination"));
        if (from == null || to == null) {
            // Google answers NOT_FOUND when an origin or destination can't be geocoded; this stub
            // gives ZERO_RESULTS.
            return status("routes", new ArrayList<>(), "ZERO_RESULTS");
        }
        // Only walking is told apart: bicycling and transit are driven at 40 km/h here, and
        // waypoints, alternatives and avoid parameters are ignored.
        boolean walking = "walking".equalsIgnoreCase(query.get("mode"));
        double speed = walking ? WALKING_SPEED : DRIVING_SPEED;
        String travelMode = walking ? "WALKING" : "DRIVING";
        double[] mid = midpoint(from.lat, from.lng, to.lat, to.lng);

        long firstMetres = Math.round(distance(from.lat, from.lng, mid[0], mid[1]));
        long totalMetres = firstMetres + Math.round(distance(mid[0], mid[1], to.lat, to.lng));
        long firstSeconds = Math.round(firstMetres / speed);
        long totalSeconds = Math.round(totalMetres / speed);

        List<Object> steps = new ArrayList<>();
        steps.add(step("Head <b>" + compass(from.lat, from.lng, mid[0], mid[1]) + "</b> toward <b>"
                        + to.address + "</b>", "straight", travelMode,
                firstMetres, firstSeconds, from.lat, from.lng, mid[0], mid[1]));
        steps.add(step("Continue <b>" + compass(mid[0], mid[1], to.lat, to.lng) + "</b> to <b>"
                        + to.address + "</b>", "straight", travelMode,
                totalMetres - firstMetres, totalSeconds - firstSeconds, mid[0], mid[1], to.lat, to.lng));

        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("distance", textValue(distanceText(totalMetres), totalMetres));
        leg.put("duration", textValue(durationText(totalSeconds), totalSeconds));
        leg.put("end_address", to.address);
        leg.put("end_location", latLng(to.lat, to.lng));
        leg.put("start_address", from.address);
        leg.put("start_location", latLng(from.lat, from.lng));
        leg.put("steps", steps);

        Map<String, Object> overview = new LinkedHashMap<>();
        overview.put("points", encode(new double[][]{{from.lat, from.lng}, mid, {to.lat, to.lng}}));
        // The route carries only legs and overview_polyline, and the answer has no
        // geocoded_waypoints; Google's routes also have fields such as bounds, summary and
        // warnings.
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("legs", Collections.singletonList(leg));
        route.put("overview_polyline", overview);
        return status("routes", Collections.singletonList(route), "OK");
    }

    private static Map<String, Object> step(String html, String maneuver, String travelMode, long metres,
                                            long seconds, double lat1, double lng1, double lat2, double lng2) {
        Map<String, Object> polyline = new LinkedHashMap<>();
        polyline.put("points", encode(new double[][]{{lat1, lng1}, {lat2, lng2}}));
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("distance", textValue(distanceText(metres), metres));
        step.put("duration", textValue(durationText(seconds), seconds));
        step.put("end_location", latLng(lat2, lng2));
        step.put("html_instructions", html);
        step.put("maneuver", maneuver);
        step.put("polyline", polyline);
        step.put("start_location", latLng(lat1, lng1));
        step.put("travel_mode", travelMode);
        return step;
    }

    // ---- Distance Matrix ----

    /**
     * origins= and destinations=, each a "|"-separated list of "lat,lng", "place_id:ID" or text;
     * mode as for directions. An origin or destination that can't be found gives ZERO_RESULTS
     * elements.
     */
    private static Map<String, Object> distanceMatrix(Map<String, String> query) {
        if (missing(query.get("origins")) || missing(query.get("destinations"))) {
            return status("rows", new ArrayList<>(), "INVALID_REQUEST");
        }
        double speed = "walking".equalsIgnoreCase(query.get("mode")) ? WALKING_SPEED : DRIVING_SPEED;
        List<Location> origins = resolveAll(query.get("origins"));
        List<Location> destinations = resolveAll(query.get("destinations"));
        List<Object> rows = new ArrayList<>();
        for (Location from : origins) {
            List<Object> elements = new ArrayList<>();
            for (Location to : destinations) {
                Map<String, Object> element = new LinkedHashMap<>();
                if (from == null || to == null) {
                    // Google marks an element whose origin or destination can't be geocoded
                    // NOT_FOUND and keeps ZERO_RESULTS for pairs with no route; this stub uses
                    // ZERO_RESULTS for both.
                    element.put("status", "ZERO_RESULTS");
                } else {
                    // The distance is the straight great-circle one from distance(), not along
                    // roads, and the time is that distance at a fixed speed.
                    long metres = Math.round(distance(from.lat, from.lng, to.lat, to.lng));
                    long seconds = Math.round(metres / speed);
                    element.put("distance", textValue(distanceText(metres), metres));
                    element.put("duration", textValue(durationText(seconds), seconds));
                    element.put("status", "OK");
                }
                elements.add(element);
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("elements", elements);
            rows.add(row);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("destination_addresses", addresses(destinations));
        answer.put("origin_addresses", addresses(origins));
        answer.put("rows", rows);
        // The top-level status is OK whenever both lists are given, since no limit on the number
        // of origins or destinations is checked, unlike Google's service.
        answer.put("status", "OK");
        return answer;
    }

    private static List<Location> resolveAll(String list) {
        List<Location> locations = new ArrayList<>();
        for (String item : list.split("\\|")) {
            locations.add(resolve(item));
        }
        return locations;
    }

    private static List<String> addresses(List<Location> locations) {
        List<String> addresses = new ArrayList<>();
        for (Location location : locations) {
            addresses.add(location == null ? "" : location.address);
        }
        return addresses;
    }

    // ---- Lookups ----

    /** "lat,lng" (address of the nearest place), "place_id:ID", or text matched to a place. */
    private static Location resolve(String text) {
        text = text.trim();
        double[] point = parseLatLng(text);
        if (point != null) {
            Place near = nearest(point[0], point[1]);
            return new Location(point[0], point[1], near == null ? text : near.address);
        }
        Place place;
        if (text.startsWith("place_id:")) {
            place = findById(text.substring("place_id:".length()).trim());
        } else {
            List<Place> found = matchText(text);
            place = found.isEmpty() ? null : found.get(0);
        }
        return place == null ? null : new Location(place.lat, place.lng, place.address);
    }

    private static List<Place> matchText(String text) {
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            String description = (place.name + ", " + place.address).toLowerCase(Locale.ROOT);
            if (description.contains(wanted)) {
                found.add(place);
            }
        }
        return found;
    }

    private static Place findById(String id) {
        for (Place place : places) {
            if (place.id.equals(id)) {
                return place;
            }
        }
        return null;
    }

    private static Place nearest(double lat, double lng) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : places) {
            double d = distance(lat, lng, place.lat, place.lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = place;
            }
        }
        return best;
    }

    /** "lat,lng" to {lat, lng}, or null when the text is not two numbers. */
    private static double[] parseLatLng(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- Geometry ----

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dPhi = phi2 - phi1;
        double dLambda = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double[] midpoint(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double lambda1 = Math.toRadians(lng1);
        double dLambda = Math.toRadians(lng2 - lng1);
        double bx = Math.cos(phi2) * Math.cos(dLambda);
        double by = Math.cos(phi2) * Math.sin(dLambda);
        double phi = Math.atan2(Math.sin(phi1) + Math.sin(phi2),
                Math.sqrt((Math.cos(phi1) + bx) * (Math.cos(phi1) + bx) + by * by));
        double lambda = lambda1 + Math.atan2(by, Math.cos(phi1) + bx);
        return new double[]{Math.toDegrees(phi), Math.toDegrees(lambda)};
    }

    private static String compass(double lat1, double lng1, double lat2, double lng2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLambda = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dLambda) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLambda);
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        String[] names = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};
        return names[(int) Math.round(bearing / 45) % 8];
    }

    /** Google's encoded polyline algorithm, at 1e-5 degree precision. */
    static String encode(double[][] points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, encoded);
            encodeValue(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static void encodeValue(long value, StringBuilder encoded) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        encoded.append((char) (value + 63));
    }

    // ---- Texts ----

    private static String distanceText(long metres) {
        if (metres < 1000) {
            return metres + " m";
        }
        return String.format(Locale.US, "%.1f km", metres / 1000.0);
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long hours = minutes / 60;
        minutes = minutes % 60;
        String text = minutes == 1 ? "1 min" : minutes + " mins";
        if (hours == 0) {
            return text;
        }
        return (hours == 1 ? "1 hour" : hours + " hours") + (minutes == 0 ? "" : " " + text);
    }

    private static String relativeTime(long time) {
        long days = (System.currentTimeMillis() / 1000 - time) / 86400;
        if (days < 7) {
            return "in the last week";
        }
        if (days < 30) {
            return days < 14 ? "a week ago" : (days / 7) + " weeks ago";
        }
        if (days < 365) {
            return days < 60 ? "a month ago" : (days / 30) + " months ago";
        }
        return days < 730 ? "a year ago" : (days / 365) + " years ago";
    }

    // ---- JSON ----

    private static Map<String, Object> latLng(double lat, double lng) {
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("lat", lat);
        location.put("lng", lng);
        return location;
    }

    private static Map<String, Object> geometry(double lat, double lng) {
        Map<String, Object> geometry = new LinkedHashMap<>();
        geometry.put("location", latLng(lat, lng));
        return geometry;
    }

    private static Map<String, Object> textValue(String text, long value) {
        Map<String, Object> textValue = new LinkedHashMap<>();
        textValue.put("text", text);
        textValue.put("value", value);
        return textValue;
    }

    private static String toJson(Object value) {
        StringBuilder json = new StringBuilder();
        writeJson(value, json);
        return json.toString();
    }

    private static void writeJson(Object value, StringBuilder json) {
        if (value instanceof Map) {
            json.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    json.append(',');
                }
                first = false;
                writeString(String.valueOf(entry.getKey()), json);
                json.append(':');
                writeJson(entry.getValue(), json);
            }
            json.append('}');
        } else if (value instanceof List) {
            json.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) {
                    json.append(',');
                }
                first = false;
                writeJson(item, json);
            }
            json.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            json.append(value);
        } else if (value == null) {
            json.append("null");
        } else {
            writeString(value.toString(), json);
        }
    }

    private static void writeString(String text, StringBuilder json) {
        json.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': json.append("\\\""); break;
                case '\\': json.append("\\\\"); break;
                case '\n': json.append("\\n"); break;
                case '\r': json.append("\\r"); break;
                case '\t': json.append("\\t"); break;
                case '<': json.append("\\u003c"); break;
                case '>': json.append("\\u003e"); break;
                default:
                    if (c < 0x20) {
                        json.append(String.format("\\u%04x", (int) c));
                    } else {
                        json.append(c);
                    }
            }
        }
        json.append('"');
    }
}
