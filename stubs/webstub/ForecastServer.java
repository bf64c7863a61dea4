// Local stand-in for the Dark Sky forecast web API (https://api.forecast.io/forecast/{key}/{lat},{lng}[,{time}]):
// times, sunrise/sunset and moon phase are computed; the weather values come from weather.csv.
package webstub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ForecastServer {

    private static final double SYNODIC_MONTH_DAYS = 29.530588853;
    /** A new moon, 2000-01-06 18:14 UTC, in unix seconds. */
    private static final long KNOWN_NEW_MOON = 947182440L;
    private static final int DAYS = 8;

    private final String mKeystore;
    private final List<Map<String, Object>> mKinds = new ArrayList<>();
    private HttpsServer mServer;

    /**
     * @param keystore PKCS12 key store (password changeit) holding the server key, e.g. target/tls/server.p12
     */
    public ForecastServer(String keystore) {
        mKeystore = keystore;
    }

    public int start() throws Exception {
        return start(443);
    }

    /**
     * Returns the port bound, so 0 can be passed for any free one.
     */
    public int start(int port) throws Exception {
        readKinds();
        mServer = HttpsServer.create(new InetSocketAddress("api.forecast.io", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls(mKeystore)));
        mServer.createContext("/forecast/", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** TLS with the server key of the PKCS12 key store (password changeit). */
    static SSLContext tls(String keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }

    private void readKinds() throws IOException {
        mKinds.clear();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ForecastServer.class.getResourceAsStream("weather.csv"), StandardCharsets.UTF_8))) {
            String[] names = null;
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] values = line.split(",");
                if (names == null) {
                    names = values;
                    continue;
                }
                Map<String, Object> kind = new LinkedHashMap<>();
                // icon and summary are text, the other columns numbers
                for (int i = 0; i < names.length; i++) {
                    kind.put(names[i], i < 2 ? values[i] : (Object) Double.valueOf(values[i]));
                }
                mKinds.add(kind);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        // /forecast/{key}/{lat},{lng}[,{time}]
        String[] parts = exchange.getRequestURI().getPath().split("/")[3].split(",");
        double latitude = Double.parseDouble(parts[0]);
        double longitude = Double.parseDouble(parts[1]);
        long time = parts.length > 2 ? Long.parseLong(parts[2]) : System.currentTimeMillis() / 1000;
        // No time zone data here: the place's UTC offset is taken from its longitude, to the nearest hour.
        long offset = Math.round(longitude / 15) * 3600;
        long firstDay = Math.floorDiv(time + offset, 86400);

        List<Map<String, Object>> daily = new ArrayList<>();
        for (long day = firstDay; day < firstDay + DAYS; day++) {
            Map<String, Object> weather = new LinkedHashMap<>();
            weather.put("time", day * 86400 - offset);
            weather.putAll(kind(day, latitude, longitude));
            weather.remove("temperature");
            weather.remove("apparentTemperature");
            long[] sun = sunriseSunset(day, latitude, longitude);
            weather.put("sunriseTime", sun[0]);
            weather.put("sunsetTime", sun[1]);
            weather.put("moonPhase", moonPhase(day * 86400 - offset + 43200));
            daily.add(weather);
        }

        Map<String, Object> currently = new LinkedHashMap<>();
        currently.put("time", time);
        currently.putAll(kind(firstDay, latitude, longitude));
        currently.remove("temperatureMin");
        currently.remove("temperatureMax");
        Map<String, Object> today = daily.get(0);
        if (time < (Long) today.get("sunriseTime") || time >= (Long) today.get("sunsetTime")) {
            currently.put("icon", ((String) currently.get("icon")).replace("-day", "-night"));
        }

        Map<String, Object> body = new LinkedHashMap<>();
        body.put("latitude", latitude);
        body.put("longitude", longitude);
        body.put("offset", offset / 3600);
        body.put("currently", currently);
        body.put("daily", Map.of("data", daily));
        byte[] bytes = new ObjectMapper().writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The weather kind of a day (days since 1970-01-01) at a place: the same inputs give the same row. */
    private Map<String, Object> kind(long day, double latitude, double longitude) {
        return mKinds.get((int) Math.floorMod(day + Math.round(latitude) + Math.round(longitude), (long) mKinds.size()));
    }

    /**
     * Sunrise and sunset in unix seconds for a date (days since 1970-01-01), with the NOAA solar
     * calculator's equations (apparent sunrise: zenith 90.833 degrees).
     */
    static long[] sunriseSunset(long day, double latitude, double longitude) {
        // Julian centuries since J2000.0, at the place's solar noon
        double t = (2440587.5 + day + 0.5 - longitude / 360 - 2451545.0) / 36525;
        double meanLongitude = (280.46646 + t * (36000.76983 + t * 0.0003032)) % 360;
        double meanAnomaly = 357.52911 + t * (35999.05029 - 0.0001537 * t);
        double eccentricity = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
        double m = Math.toRadians(meanAnomaly);
        double center = Math.sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t))
                + Math.sin(2 * m) * (0.019993 - 0.000101 * t) + Math.sin(3 * m) * 0.000289;
        double omega = Math.toRadians(125.04 - 1934.136 * t);
        double apparentLongitude = Math.toRadians(meanLongitude + center - 0.00569 - 0.00478 * Math.sin(omega));
        double meanObliquity = 23 + (26 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60) / 60;
        double obliquity = Math.toRadians(meanObliquity + 0.00256 * Math.cos(omega));
        double declination = Math.asin(Math.sin(obliquity) * Math.sin(apparentLongitude));

        double y = Math.pow(Math.tan(obliquity / 2), 2);
        double l0 = Math.toRadians(meanLongitude);
        double equationOfTime = 4 * Math.toDegrees(y * Math.sin(2 * l0) - 2 * eccentricity * Math.sin(m)
                + 4 * eccentricity * y * Math.sin(m) * Math.cos(2 * l0) - 0.5 * y * y * Math.sin(4 * l0)
                - 1.25 * eccentricity * eccentricity * Math.sin(2 * m));

        double lat = Math.toRadians(latitude);
        double cosHourAngle = Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(declination))
                - Math.tan(lat) * Math.tan(declination);
        // polar day or night: clamped to sunrise and sunset at solar noon or 12 hours apart
        double hourAngle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle))));

        double noonMinutes = 720 - 4 * longitude - equationOfTime;
        long midnight = day * 86400;
        return new long[] {
                midnight + Math.round((noonMinutes - 4 * hourAngle) * 60),
                midnight + Math.round((noonMinutes + 4 * hourAngle) * 60) };
    }

    /** Fraction of the lunation at a unix time: 0 new moon, 0.25 first quarter, 0.5 full moon, 0.75 last quarter. */
    static double moonPhase(long time) {
        double lunations = (time - KNOWN_NEW_MOON) / 86400.0 / SYNODIC_MONTH_DAYS;
        return Math.round((lunations - Math.floor(lunations)) * 100) / 100.0;
    }
}
