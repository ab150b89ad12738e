// Stand-in for the game's score server, which is not rebuilt: it answers the score table's
// POST ?r=score/get with one line, a JSON array of the records in a data file (records.tsv beside
// this file) whose level is the posted sl, or sl followed by _LR.
// Start: java stubs/scoreserver/ScoreServer.java PORT [DATA_FILE]   (listens on 127.0.0.1 only)
package scoreserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.StringJoiner;

public class ScoreServer {

    static final String[] FIELDS = {"username", "level", "score", "tu", "seq"};

    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer;
            int status = 200;
            if ("POST".equals(exchange.getRequestMethod()) && "r=score/get".equals(exchange.getRequestURI().getQuery())) {
                answer = records(dataFile, param(body, "sl")).getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                answer = "not found".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    static String param(String form, String name) {
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && keyValue[0].equals(name))
                return URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
        }
        return "";
    }

    static String records(Path dataFile, String level) throws IOException {
        StringJoiner array = new StringJoiner(",", "[", "]");
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] values = line.split("\t");
            if (values.length != FIELDS.length || !(values[1].equals(level) || values[1].equals(level + "_LR")))
                continue;
            StringJoiner record = new StringJoiner(",", "{", "}");
            for (int i = 0; i < FIELDS.length; i++)
                record.add("\"" + FIELDS[i] + "\":\"" + values[i].replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
            array.add(record.toString());
        }
        return array.toString();
    }

    public static void main(String[] args) throws IOException {
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/scoreserver/records.tsv");
        HttpServer server = start(Integer.parseInt(args[0]), dataFile);
        System.out.println("Score server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/?r=score/get");
    }
}
