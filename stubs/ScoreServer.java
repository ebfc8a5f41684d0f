/*
 * Stand-in for the game's own server, which cannot be had: the licence (membership and version)
 * check the game runs at start, and the score upload of the high-score screen. It listens where
 * the .jad's URL property points (http://localhost:8080/) and speaks the game's binary protocol
 * (PostWorker, NetworkSession.buildRequest / handleResponse):
 *
 *   request:  u16 length, 0x00, u16 protocol version, 8 bytes MIDlet-Version, type byte;
 *             type 0 = membership check (14 bytes), type 1 = score upload (22 bytes:
 *             + s32 classic score + s32 challenge score), all big-endian.
 *   reply:    packets of u16 length (including itself), type byte, payload;
 *             1 = auth result (status byte), 4 = score accepted.
 *
 * As a licence server it always refuses: every user is told it is no member (status 0), so the
 * game's own trial count decides. Uploaded scores are kept while it runs; GET lists them, one
 * line each: "<MIDlet-Version> <classic> <challenge>".
 *
 * Run:  java stubs/ScoreServer.java [port]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer {

    static final int MSG_CLV_VERSION = 0;
    static final int MSG_CLV_SCORE = 1;

    final List<String> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("ScoreServer listening on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        ScoreServer stand = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", stand::handle);
        server.start();
        return server;
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        if ("GET".equals(exchange.getRequestMethod())) {
            StringBuilder list = new StringBuilder();
            synchronized (scores) {
                for (String line : scores) {
                    list.append(line).append('\n');
                }
            }
            reply = list.toString().getBytes(StandardCharsets.US_ASCII);
        } else {
            reply = answer(readAll(exchange.getRequestBody()));
            if (reply == null) {
                status = 400;
                reply = new byte[0];
            }
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The reply packets for one request, or null when the request breaks the protocol. */
    byte[] answer(byte[] req) {
        if (req.length < 14 || u16(req, 0) != req.length || req[2] != 0) {
            return null;
        }
        String version = new String(req, 5, 8, StandardCharsets.US_ASCII).trim();
        switch (req[13]) {
        case MSG_CLV_VERSION:
            System.out.println("membership check, protocol " + u16(req, 3) + ", version " + version + ": refused");
            return new byte[] {0, 4, 1, 0};
        case MSG_CLV_SCORE:
            if (req.length != 22) {
                return null;
            }
            String line = version + " " + s32(req, 14) + " " + s32(req, 18);
            synchronized (scores) {
                scores.add(line);
            }
            System.out.println("scores " + line);
            return new byte[] {0, 3, 4};
        default:
            return null;
        }
    }

    static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF);
    }

    static int s32(byte[] b, int at) {
        return b[at] << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] chunk = new byte[256];
        for (int n; (n = in.read(chunk)) != -1; ) {
            all.write(chunk, 0, n);
        }
        return all.toByteArray();
    }
}
