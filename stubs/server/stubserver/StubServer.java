package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the two servers the app talks to, on 127.0.0.1 and a free port: the vendor's
 * update server (the files of a folder: version config and APKs) and the school's server
 * (api/securitydesktop/info and api/securitydesktop/version, as HomeApi calls them).
 */
public class StubServer {

    /** The version each device last posted, by device id. */
    public final Map<String, String> versions = new ConcurrentHashMap<>();
    /** Every request, as "METHOD /path?query". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public StubServer(File folder, String schoolPassword) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (path.equals("/api/securitydesktop/info")) {
                String version = versions.get(String.valueOf(form(exchange.getRequestURI().getRawQuery()).get("device_id")));
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("code", version == null ? 404 : 200);
                answer.put("msg", version == null ? "device not found" : "ok");
                if (version != null) {
                    Map<String, String> data = new LinkedHashMap<>();
                    data.put("password", schoolPassword);
                    data.put("version", version);
                    answer.put("data", data);
                }
                send(exchange, 200, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/securitydesktop/version") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                versions.put(fields.get("device_id"), fields.get("version"));
                send(exchange, 200, "{\"code\":200,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                File file = new File(folder, path);
                boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath());
                send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
        });
        server.start();
    }

    /** The base URL, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
