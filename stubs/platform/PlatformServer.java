/*
 * Stand-in for the game platform's server, which is not rebuilt here. On 127.0.0.1 it serves
 * /api/plat/<region>/config from config/<region>.json beside it, and every other path from the
 * files beside it: the game page (game/), the third-party game and the update package update.apk.
 * In a config, ${host} stands for this server's own address and ${apkMd5} for update.apk's MD5.
 * Run from the project folder: java stubs/platform/PlatformServer.java [port, 18080] [data folder]
 */
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformServer {
    private static final Pattern CONFIG = Pattern.compile("/api/plat/(\\d+)/config");

    public static HttpServer start(int port, Path root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Matcher config = CONFIG.matcher(path);
            Path file = config.matches() ? root.resolve("config/" + config.group(1) + ".json")
                    : root.resolve(path.substring(1) + (path.endsWith("/") ? "index.html" : "")).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = Files.readAllBytes(file);
            if (config.matches()) {
                body = new String(body, StandardCharsets.UTF_8).replace("${host}", host)
                        .replace("${apkMd5}", md5(root.resolve("update.apk"))).getBytes(StandardCharsets.UTF_8);
            }
            String type = URLConnection.guessContentTypeFromName(file.toString());
            send(exchange, 200, type == null ? "application/octet-stream" : type, body);
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static String md5(Path file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path root = Paths.get(args.length > 1 ? args[1] : "stubs/platform").toAbsolutePath().normalize();
        start(port, root);
        System.out.println("Platform stand-in on http://127.0.0.1:" + port + ", serving " + root + " (Ctrl-C stops it)");
    }
}
