// Stand-in for the IP-location lookup that com.weltazo.tool.LocationManager asks (LocationManager.IpLookupUrl):
// a GET answers one text line "country|0|region|city|isp|ip" for the caller's address (or the query's ip=),
// from a small table of address prefixes; an address outside the table gets "0|0|0|0|0|ip".
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class IpLocationServer extends HttpStub {
    /** Address prefix -> "country|0|region|city|isp" (names as the lookup gives them, in Chinese). */
    private static final String[][] TABLE = {
            {"127.", "日本|0|东京都|东京|本机"},
            {"1.2.", "中国|0|福建省|福州市|电信"},
            {"8.8.", "美国|0|加利福尼亚|山景城|谷歌"},
            {"202.96.", "中国|0|上海|上海市|联通"},
    };

    private IpLocationServer(int port) {
        super(port);
    }

    /** Listens on 127.0.0.1:port (0 = a free port). */
    public static IpLocationServer start(int port) {
        IpLocationServer s = new IpLocationServer(port);
        s.server.createContext("/", IpLocationServer::handle);
        s.server.start();
        return s;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        String query = exchange.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("ip=")) {
                    ip = pair.substring(3);
                }
            }
        }
        String place = "0|0|0|0|0";
        for (String[] row : TABLE) {
            if (ip.startsWith(row[0])) {
                place = row[1];
                break;
            }
        }
        send(exchange, 200, "text/plain; charset=utf-8", (place + "|" + ip).getBytes(StandardCharsets.UTF_8));
    }
}
