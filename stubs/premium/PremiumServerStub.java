/*
 * Stand-in for the premium server that PremiumApi posts to: a licence server, so this one refuses
 * every request. It answers each endpoint under /app/api/calculator with the status code 40000
 * in the x-calculator-statusCode header: no promo code is valid and no user is paid.
 * PremiumApi is pointed at it with the system property premium.server, e.g. http://127.0.0.1:8099.
 */
package premium;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class PremiumServerStub {
    public static final int REFUSED = 40000;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/api/calculator/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                body.readAllBytes();
            }
            byte[] reply = "{}".getBytes("UTF-8");
            exchange.getResponseHeaders().add("x-calculator-statusCode", String.valueOf(REFUSED));
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("premium server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
