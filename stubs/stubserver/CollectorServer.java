// Stand-in for the analytics collector that com.weltazo.tool.Gamer posts events to (Gamer.init's server URL):
// a POST of a JSON object or array stores each event object; a GET answers all stored events as a JSON array.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectorServer extends HttpStub {
    private final List<Map<String, Object>> events = new ArrayList<>();

    private CollectorServer(int port) {
        super(port);
    }

    /** Listens on 127.0.0.1:port (0 = a free port). */
    public static CollectorServer start(int port) {
        CollectorServer collector = new CollectorServer(port);
        collector.server.createContext("/", collector::handle);
        collector.server.start();
        return collector;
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
                Object body = JSON.parse(requestBody(exchange).readUtf8());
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
        send(exchange, status, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }
}
