// Stand-in for the app's backend, answering from the files beside it: java stubs/backend/Backend.java PORT
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;

public class Backend {
    public static void main(String[] args) throws Exception {
        Path dir = Path.of("stubs/backend");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body;
            if (name.equals("apidev.php")) {
                String device = "";
                for (String pair : (query == null ? "" : query).split("&")) {
                    if (pair.startsWith("devId=")) device = URLDecoder.decode(pair.substring(6), "UTF-8");
                }
                boolean refused = device.isEmpty() || Files.readAllLines(dir.resolve("blocked.txt")).contains(device);
                body = (refused ? "{\"status\":false,\"message\":\"This device is blocked.\"}" : "{\"status\":true}").getBytes();
            } else if (name.equals("channels.php")) {
                body = Files.readAllBytes(dir.resolve("channels.json"));
            } else if (name.endsWith(".png") && !name.contains("/") && Files.exists(dir.resolve(name))) {
                body = Files.readAllBytes(dir.resolve(name));
            } else {
                body = new byte[0];
            }
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
