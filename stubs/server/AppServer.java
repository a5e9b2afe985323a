/* Stand-in for the app's own server (R.string.nkhcbqMarriag, here http://localhost:8080/), which is not
 * reachable from this machine. It does what the app asks of it: the app settings at /<package>.json (from
 * settings.json beside this file), push registrations at /push/api-user/ (kept, and printed), the image
 * index at /push/img/ and the images at /push/img/img_N.jpg (from the img folder), and the banner page at
 * /a/<package>.banner.html. Run: java server.AppServer [port] [folder]. See README. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class AppServer {

    private final HttpServer http;
    private final File folder;
    private final List<String> registrations = Collections.synchronizedList(new ArrayList<>());

    public AppServer(int port, File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server");
        new AppServer(port, folder).start();
        System.out.println("App server on http://localhost:" + port + "/ serving " + folder);
    }

    public AppServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The registration bodies received so far. */
    public List<String> registrations() {
        return registrations;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.equals("/push/api-user/")) {
            String registration = new String(body, StandardCharsets.UTF_8);
            registrations.add(registration);
            System.out.println("Registration: " + registration);
            send(exchange, 200, "application/json", "{\"success\":1}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/push/img/")) {
            String[] names = new File(folder, "img").list((dir, name) -> name.matches("img_\\d+\\.jpg"));
            String ids = names == null ? "" : Arrays.stream(names).sorted()
                    .map(name -> name.substring(4, name.length() - 4)).collect(Collectors.joining(","));
            send(exchange, 200, "application/json", ("{\"img\":\"" + ids + "\"}").getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/push/img/img_\\d+\\.jpg")) {
            sendFile(exchange, new File(folder, "img/" + path.substring("/push/img/".length())), "image/jpeg");
        } else if (path.matches("/a/[\\w.]+\\.banner\\.html")) {
            sendFile(exchange, new File(folder, "banner.html"), "text/html; charset=utf-8");
        } else if (path.matches("/[\\w.]+\\.json")) {
            sendFile(exchange, new File(folder, "settings.json"), "application/json");
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
