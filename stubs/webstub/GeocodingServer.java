// Local stand-in for the Google Maps reverse geocoding web API (https://maps.google.com/maps/api/geocode/json?latlng=..):
// answers with the nearest place of gazetteer.csv, or ZERO_RESULTS farther than 100 km from every place.
package webstub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeocodingServer {

    private static final double MAX_DISTANCE_KM = 100;
    private static final double EARTH_RADIUS_KM = 6371;

    /** latitude, longitude, formatted address */
    private final List<String[]> mPlaces = new ArrayList<>();
    private final String mKeystore;
    private HttpsServer mServer;

    /**
     * @param keystore PKCS12 key store (password changeit) holding the server key, e.g. target/tls/server.p12
     */
    public GeocodingServer(String keystore) {
        mKeystore = keystore;
    }

    public int start() throws Exception {
        return start(443);
    }

    /**
     * Returns the port bound, so 0 can be passed for any free one.
     */
    public int start(int port) throws Exception {
        mPlaces.clear();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                GeocodingServer.class.getResourceAsStream("gazetteer.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#")) {
                    mPlaces.add(line.split(",", 3));
                }
            }
        }
        mServer = HttpsServer.create(new InetSocketAddress("maps.google.com", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ForecastServer.tls(mKeystore)));
        mServer.createContext("/maps/api/geocode/json", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] latlng = null;
        // Only latlng is read; Google also honours parameters such as language and result_type,
        // which this stub ignores.
        for (String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
            if (parameter.startsWith("latlng=")) {
                latlng = URLDecoder.decode(parameter.substring(7), StandardCharsets.UTF_8).split(",");
            }
        }
        // A query without latlng throws here, whereas Google answers with the status
        // INVALID_REQUEST.
        double latitude = Double.parseDouble(latlng[0]);
        double longitude = Double.parseDouble(latlng[1]);

        String nearest = null;
        double nearestDistance = MAX_DISTANCE_KM;
        for (String[] place : mPlaces) {
            double distance = distance(latitude, longitude, Double.parseDouble(place[0]), Double.parseDouble(place[1]));
            if (distance <= nearestDistance) {
                nearestDistance = distance;
                nearest = place[2];
            }
        }

        Map<String, Object> body = new LinkedHashMap<>();
        // This gives at most one result, holding only formatted_address; Google returns a list of
        // results, each also carrying address_components, geometry, place_id and types.
        body.put("results", nearest == null ? List.of() : List.of(Map.of("formatted_address", nearest)));
        body.put("status", nearest == null ? "ZERO_RESULTS" : "OK");
        byte[] bytes = new ObjectMapper().writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Great-circle distance in km (haversine). */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }
}
