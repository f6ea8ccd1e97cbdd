package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's ad config server, on 127.0.0.1. It answers the three paths that the
 * module requests with JSON files from a data folder:
 * loadAdConf -> DIR/appKey/channel/config.json, loadAdParam -> DIR/appKey/channel/param_adChannel.json,
 * adsRule -> DIR/rule.json; 404 where there is no file.
 * Run alone: java stubs/server/adserver/AdServer.java PORT DIR
 */
public class AdServer {

    private final HttpServer server;
    private final File dataDir;

    public AdServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        // The server binds to the loopback address only, so it answers requests made on this
        // machine alone. The maker's config server, which the module reaches through its
        // server_url setting, is remote.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/yunsdk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        String app = query.get("appKey") + File.separator + query.get("channel") + File.separator;
        String name = null;
        switch (exchange.getRequestURI().getPath()) {
            case "/yunsdk/client/channel/loadAdConf":
                name = app + "config.json";
                break;
            case "/yunsdk/admgmt/client/channel/loadAdParam":
                name = app + "param_" + query.get("adChannel") + ".json";
                break;
            case "/yunsdk/client/ads/adsRule":
                name = "rule.json";
                break;
            default:
                break;
        }
        File file = name == null ? null : new File(dataDir, name);
        boolean found = file != null && file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : "{}".getBytes(StandardCharsets.UTF_8);
        System.out.println("ad server: " + exchange.getRequestURI() + " -> " + (found ? file : "404"));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ad server on http://127.0.0.1:" + server.getPort() + ", data " + args[1]);
    }
}
