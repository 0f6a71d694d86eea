/*
 * Stand-in for the Google Analytics collect endpoint (the tests only): it keeps the body of each
 * hit the app posts to https://www.google-analytics.com/collect and answers 200, or the status a
 * test asks for, with no body.
 */
package host;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalyticsServer {
    public static final List<String> HITS = new CopyOnWriteArrayList<>();
    private static boolean started;
    private static volatile int status;

    private AnalyticsServer() {
    }

    /** Starts the endpoint once, answering 200, and forgets the hits kept so far. */
    public static synchronized void start() {
        if (!started) {
            Network.server().createContext("/collect", exchange -> {
                HITS.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            });
            started = true;
        }
        status = 200;
        HITS.clear();
    }

    public static void answer(int code) {
        status = code;
    }
}
