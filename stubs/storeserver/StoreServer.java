// A small working replacement for the store server behind ethink_store.php (JDK only).
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves GET /ethink_store.php (the apps of stubs/storeserver/apps.tsv as JSON) and the icons
 * it names under /icons/. Paths are relative to the working directory, the project root.
 * Run: java -cp target/classes storeserver.StoreServer [port]
 */
public class StoreServer {

    public static final int DEFAULT_PORT = 8089;
    static final String DIR = "stubs/storeserver/";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Store server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts the server on port (0 = a free one). getAddress().getPort() gives the port, stop(0)
     * stops it.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ethink_store.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String iconBase = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icons/";
                StringBuilder json = new StringBuilder("{\"details\":[");
                for (String line : Files.readAllLines(new File(DIR + "apps.tsv").toPath())) {
                    String[] f = line.split("\t");
                    if (line.startsWith("#") || f.length < 4) {
                        continue;
                    }
                    json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{")
                            .append("\"apps_name\":").append(quote(f[0]))
                            .append(",\"app_links\":").append(quote(f[1]))
                            .append(",\"app_icon\":").append(quote(iconBase + f[3]))
                            .append(",\"acc_link\":").append(quote(f[2])).append('}');
                }
                send(exchange, 200, "application/json", json.append("]}").toString().getBytes("UTF-8"));
            }
        });
        server.createContext("/icons/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File icon = new File(DIR + "icons", new File(exchange.getRequestURI().getPath()).getName());
                if (icon.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(icon.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                }
            }
        });
        server.start();
        return server;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
