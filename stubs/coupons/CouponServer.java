/*
 * Stand-in for the coupon server that AddActivity asks (GET /api/applytoken?token=...). A coupon
 * grants "purchased" and "pro", so this stand-in knows no coupon: every answer is
 * {"data":[]}, which the app reads as "Token not found". It records the tokens it was asked about.
 *
 * Start: java -cp target/classes coupons.CouponServer [port]   (listens on 127.0.0.1, default 8080)
 */
package coupons;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CouponServer {
    public final List<String> tokensAsked = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public CouponServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/applytoken", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // Records the decoded query with a leading "token=" removed. For ?token=a%20b it
            // records "a b". With no query it records an empty string, and any other parameters
            // stay in the entry.
            tokensAsked.add(query == null ? "" : URLDecoder.decode(query.replaceFirst("^token=", ""), StandardCharsets.UTF_8));
            byte[] body = "{\"data\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address to store as the app's "coupon_server" setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CouponServer server = new CouponServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("coupon stand-in listening on " + server.address());
    }
}
