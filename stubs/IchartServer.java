/*
 * Stand-in for the retired ichart CSV price service, for running and testing here.
 * Serves GET /table.csv?s=CODE.ss&a=..&b=..&c=..&d=..&e=..&f=..&g=d (or CODE.sz) from a CSV file
 * of daily prices with a leading Symbol column: a and d are the start and end months counted
 * from 0, b and e the days, c and f the years, both ends inclusive. Rows go out newest first;
 * no matching row gives 404.
 * Start it from the project root: java stubs/IchartServer.java [port, default 8099] [prices file]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IchartServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        String prices = args.length > 1 ? args[1] : "stubs/prices.csv";
        start(port, prices);
        System.out.println("Price service stand-in on 127.0.0.1:" + port + ", prices from " + prices);
    }

    /** Starts serving the given file on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port, String prices) throws IOException {
        final List<String> rows = Files.readAllLines(Paths.get(prices), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/table.csv", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = new HashMap<String, String>();
                for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
                String from = date(query, "c", "a", "b");
                String to = date(query, "f", "d", "e");
                List<String> found = new ArrayList<String>();
                for (String row : rows.subList(1, rows.size())) {
                    String[] symbolAndRest = row.split(",", 2);
                    String day = symbolAndRest[1].substring(0, 10);
                    if (symbolAndRest[0].equalsIgnoreCase(query.get("s"))
                            && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                        found.add(symbolAndRest[1]);
                    }
                }
                if (found.isEmpty()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                Collections.sort(found, Collections.reverseOrder());
                StringBuilder body = new StringBuilder("Date,Open,High,Low,Close,Volume,Adj Close\n");
                for (String row : found) {
                    body.append(row).append('\n');
                }
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/csv");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /** YYYY-MM-DD from the year, zero-based month and day parameters. */
    static String date(Map<String, String> query, String year, String month, String day) {
        return String.format("%04d-%02d-%02d", Integer.parseInt(query.get(year)),
                Integer.parseInt(query.get(month)) + 1, Integer.parseInt(query.get(day)));
    }
}
