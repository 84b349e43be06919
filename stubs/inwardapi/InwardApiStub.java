// Stand-in for the inward API (http://inventory-api.example/dhlstockinwardapi/api/inward), a server that
// can't be had here. Serves it on a loopback port; the JVM's proxy setting points the app's URL at it.
// Given the barcodes expected for inward, it records each inward once and counts them.
package inwardapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class InwardApiStub {
    private final Set<String> expected;
    private final Set<String> inwards = new HashSet<>();
    private final HttpServer server;

    public InwardApiStub(String... expectedBarcodes) throws IOException {
        expected = new HashSet<>(Arrays.asList(expectedBarcodes));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dhlstockinwardapi/api/inward", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        System.out.println("inward API stand-in: " + exchange.getRequestURI());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String barcode = query.get("barcodeno");
        if (query.containsKey("getCount")) {
            answer(exchange, 200, String.valueOf(inwards.size()));
        } else if (barcode != null && inwards.contains(barcode)) {
            answer(exchange, 500, "Cannot insert duplicate key: barcode " + barcode + " is already inwarded");
        } else if (barcode != null && expected.contains(barcode)) {
            String date = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
            inwards.add(barcode);
            answer(exchange, 200, "{\"ExpEanReadDetailsDHL1\":[{\"BarcodeNO\":" + JSONObject.quote(barcode)
                    + ",\"InwardDate\":\"" + date + "\"}]}");
        } else {
            answer(exchange, 200, "{\"ExpEanReadDetailsDHL1\":[]}");
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
