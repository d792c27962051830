// Stand-in for the analytics collector that com.weltazo.tool.Gamer posts events to (Gamer.init's server URL):
// a POST of a JSON object or array stores each event object; a GET answers all stored events as a JSON array.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectorServer {
    private final HttpServer server;
    private final List<Map<String, Object>> events = new ArrayList<>();

    private CollectorServer(HttpServer server) {
        this.server = server;
    }

    /** Listens on 127.0.0.1:port (0 = a free port). */
    public static CollectorServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            CollectorServer collector = new CollectorServer(http);
            http.createContext("/", collector::handle);
            http.start();
            return collector;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every event stored so far, oldest first. */
    public List<Map<String, Object>> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                Object body = JSON.parse(read(exchange.getRequestBody()));
                List<Map<String, Object>> posted = new ArrayList<>();
                if (body instanceof JSONArray) {
                    for (Object item : (JSONArray) body) {
                        posted.add((JSONObject) item);
                    }
                } else {
                    posted.add((JSONObject) body);
                }
                synchronized (events) {
                    events.addAll(posted);
                }
                answer = "{\"code\":0,\"stored\":" + posted.size() + "}";
            } catch (RuntimeException e) {
                status = 400;
                answer = "{\"code\":1,\"msg\":\"not a JSON event or array of events\"}";
            }
        } else {
            answer = JSON.toJSONString(events());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
