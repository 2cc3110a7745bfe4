// Stand-in for the SDK's ad server (not available here): init, reqAd and upload, answered from a data file.
package adserver;

import com.ad.sdk.background.encrypt.EncryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decrypts each request, issues tokens at init and checks them at reqAd (an unknown token gets
 * code 401), answers each space from the data file's "spaces", and stores uploaded logs in the
 * upload folder, answering "200". Usage: AdServer [PORT [DATA_FILE [UPLOAD_DIR]]], by default
 * 8080, stubs/adserver/ads.json and target/uploads.
 */
public class AdServer {
    private final HttpServer server;
    private final JSONObject data;
    private final Path uploadDir;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public AdServer(int port, Path dataFile, Path uploadDir) throws Exception {
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        this.uploadDir = Files.createDirectories(uploadDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sdk/v1/ad/init", exchange -> answer(exchange, () -> {
            request(exchange);
            return init();
        }));
        server.createContext("/sdk/v2/ad/reqAd", exchange -> answer(exchange, () -> reqAd(request(exchange))));
        server.createContext("/sdk/v1/ad/upload", this::upload);
        server.start();
    }

    /** The address to give the SDK as its ad.sdk.server setting. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject init() throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return new JSONObject().put("code", 0).put("msg", "ok")
                .put("data", new JSONObject().put("token", token).put("app_info", data.getJSONObject("app_info")));
    }

    private JSONObject reqAd(JSONObject request) throws Exception {
        if (!tokens.contains(request.optString("token"))) {
            return new JSONObject().put("code", 401).put("msg", "token invalid");
        }
        // The SDK sends the space in show_type.
        String space = request.optString("show_type");
        JSONObject spaces = new JSONObject();
        JSONObject spaceConfig = data.getJSONObject("spaces").optJSONObject(space);
        if (spaceConfig != null) {
            spaces.put(space, spaceConfig);
        }
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", spaces);
    }

    private static JSONObject request(HttpExchange exchange) throws IOException {
        try {
            return new JSONObject(EncryptUtil.decrypt(exchange.getRequestBody()));
        } catch (Exception e) {
            throw new IOException("undecryptable request", e);
        }
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        try {
            send(exchange, EncryptUtil.encrypt(handler.handle().toString()));
        } catch (Exception e) {
            send(exchange, EncryptUtil.encrypt(new JSONObject().toString()));
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Files.write(uploadDir.resolve(System.currentTimeMillis() + "-" + UUID.randomUUID() + ".upload"), body);
        send(exchange, "200");
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private interface Handler {
        JSONObject handle() throws Exception;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/adserver/ads.json");
        Path uploads = Paths.get(args.length > 2 ? args[2] : "target/uploads");
        AdServer server = new AdServer(port, dataFile, uploads);
        System.out.println("ad server at " + server.getAddress() + " (run the SDK with -Dad.sdk.server=" + server.getAddress() + ")");
    }
}
