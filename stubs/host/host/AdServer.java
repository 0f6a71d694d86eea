/*
 * Stand-in for the ad server (the tests and the start only). Ads are not rebuilt: it serves the
 * present list and the popup ad as JSON from the data files in stubs/data/ads, at the paths the app
 * asks for. Every other path of the local server answers 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AdServer {
    public static final String HOST = "ads.example";
    private static boolean started;

    private AdServer() {
    }

    public static synchronized void start() {
        if (!started) {
            serve("/uploads/app_ads/sleepbaby/sleepbaby_ad_400.json", "/ads/sleepbaby_ad_400.json");
            serve("/app/PopupAdvertisement/advertisement.php", "/ads/advertisement.json");
            started = true;
        }
        Network.setDown(HOST, false);
    }

    private static void serve(String path, String dataFile) {
        Network.server().createContext(path, exchange -> send(exchange, dataFile));
    }

    private static void send(HttpExchange exchange, String dataFile) throws IOException {
        byte[] body;
        try (InputStream in = AdServer.class.getResourceAsStream(dataFile)) {
            body = in.readAllBytes();
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
