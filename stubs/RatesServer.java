/*
 * Stand-in for the online rate service that CurrencyUtils.convertCurrency asks, which can't be
 * reached from here. An HTTP server on localhost answering
 *   GET /latest?amount=A&from=F&to=T
 * with {"amount":A,"base":"F","date":"YYYY-MM-DD","rates":{"T":value}}, the value worked out from
 * its own table of reference rates per euro: value = A * rate(T) / rate(F). An unknown code
 * gets 404 with a JSON message.
 *
 * Start: java stubs/RatesServer.java <port>   (the build starts it before the tests)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class RatesServer {

    /** Units of each currency per 1 EUR. */
    private static final Map<String, Double> RATES = Map.of(
            "EUR", 1.0, "USD", 1.0866, "GBP", 0.8571, "JPY", 169.31, "CHF", 0.9847,
            "CAD", 1.4827, "AUD", 1.6347, "CNY", 7.8525, "SEK", 11.6015, "NOK", 11.6445);

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/latest", RatesServer::latest);
        server.start();
        System.out.println("RatesServer listening on port " + args[0]);
    }

    private static void latest(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }

        double amount = Double.parseDouble(query.getOrDefault("amount", "1"));
        String from = query.getOrDefault("from", "EUR");
        String to = query.getOrDefault("to", "USD");

        String body;
        int status = 200;
        if (!RATES.containsKey(from) || !RATES.containsKey(to)) {
            status = 404;
            body = "{\"message\":\"not found\"}";
        } else {
            double value = amount * RATES.get(to) / RATES.get(from);
            body = "{\"amount\":" + amount + ",\"base\":\"" + from + "\",\"date\":\"" + LocalDate.now()
                    + "\",\"rates\":{\"" + to + "\":" + value + "}}";
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
