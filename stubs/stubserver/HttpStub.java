// What the stand-in servers on the JDK's HttpServer share (AccountServer, CollectorServer, IpLocationServer):
// the server on 127.0.0.1, its URL and stop, reading a request's body and sending an answer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;

import okio.Buffer;

abstract class HttpStub {
    /** Created on 127.0.0.1:port (0 = a free port); the subclass adds its handlers and starts it. */
    final HttpServer server;

    HttpStub(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The whole request body. */
    static Buffer requestBody(HttpExchange exchange) throws IOException {
        return new Buffer().readFrom(exchange.getRequestBody());
    }

    /** Answers with status, Content-Type type and bytes (an empty body is sent as none). */
    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
