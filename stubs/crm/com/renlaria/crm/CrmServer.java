// Stand-in for the CRM server that the app's helper talks to; the real one can't be had here.
// A small working server on the JDK's com.sun.net.httpserver, answering only from what it was sent:
//   POST /sms {"phone","message"} queues a message (as the CRM web app would); GET /sms/pending lists
//   those not yet reported; POST /sms/{id}/result records a result; GET /sms lists all with results;
//   POST /calls stores a call; PUT /calls/{id}/recording stores its recording's size and type;
//   GET /calls lists them; GET /files/{name} serves FILES_DIR (no login, as for card images).
// Every other request needs "Authorization: Bearer TOKEN", else 401.
// Run: java stubs/crm/com/renlaria/crm/CrmServer.java PORT TOKEN [FILES_DIR]
package com.renlaria.crm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrmServer {

    private final String token;
    private final Path filesDir;
    private final HttpServer server;
    private final Map<String, String> messages = new LinkedHashMap<>();
    private final Map<String, String> smsResults = new LinkedHashMap<>();
    private final Map<String, String> calls = new LinkedHashMap<>();
    private final Map<String, String> recordings = new LinkedHashMap<>();
    private int nextId = 1;

    public CrmServer(int port, String token, Path filesDir) throws IOException {
        this.token = token;
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8);
        if (path[0].equals("files") && path.length == 2 && method.equals("GET")) {
            Path file = filesDir == null ? null : filesDir.resolve(path[1]).normalize();
            if (file == null || !file.startsWith(filesDir) || !Files.isRegularFile(file)) {
                send(exchange, 404, "{\"error\":\"not found\"}", "application/json");
            } else {
                String type = Files.probeContentType(file);
                send(exchange, 200, Files.readAllBytes(file), type == null ? "application/octet-stream" : type);
            }
            return;
        }
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            send(exchange, 401, "{\"error\":\"unauthorized\"}", "application/json");
            return;
        }
        String route = method + " " + path[0] + (path.length > 1 ? " {id}" : "") + (path.length > 2 ? " " + path[2] : "");
        String id = path.length > 1 ? path[1] : "";
        switch (route) {
            case "POST sms": {
                String phone = field(text, "phone");
                String message = field(text, "message");
                if (phone == null || message == null) {
                    send(exchange, 400, "{\"error\":\"phone and message are required\"}", "application/json");
                    return;
                }
                String newId = String.valueOf(nextId++);
                messages.put(newId, "{\"id\":\"" + newId + "\",\"phone\":\"" + phone + "\",\"message\":\"" + message + "\"");
                send(exchange, 201, "{\"id\":\"" + newId + "\"}", "application/json");
                return;
            }
            case "GET sms {id}":
                if (id.equals("pending")) {
                    List<String> pending = new ArrayList<>();
                    messages.forEach((key, value) -> {
                        if (!smsResults.containsKey(key)) pending.add(value + "}");
                    });
                    send(exchange, 200, "[" + String.join(",", pending) + "]", "application/json");
                    return;
                }
                break;
            case "GET sms": {
                List<String> all = new ArrayList<>();
                messages.forEach((key, value) -> all.add(value + ",\"result\":" + smsResults.getOrDefault(key, "null") + "}"));
                send(exchange, 200, "[" + String.join(",", all) + "]", "application/json");
                return;
            }
            case "POST sms {id} result":
                if (messages.containsKey(id) && text.trim().startsWith("{")) {
                    smsResults.put(id, text.trim());
                    send(exchange, 200, "{\"ok\":true}", "application/json");
                    return;
                }
                break;
            case "POST calls": {
                if (!text.trim().startsWith("{")) break;
                String newId = String.valueOf(nextId++);
                calls.put(newId, text.trim());
                send(exchange, 201, "{\"id\":\"" + newId + "\"}", "application/json");
                return;
            }
            case "PUT calls {id} recording":
                if (calls.containsKey(id)) {
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    recordings.put(id, "{\"bytes\":" + body.length + ",\"type\":\"" + (type == null ? "" : type) + "\"}");
                    send(exchange, 200, "{\"ok\":true}", "application/json");
                    return;
                }
                break;
            case "GET calls": {
                List<String> all = new ArrayList<>();
                calls.forEach((key, value) -> all.add("{\"id\":\"" + key + "\",\"call\":" + value
                        + ",\"recording\":" + recordings.getOrDefault(key, "null") + "}"));
                send(exchange, 200, "[" + String.join(",", all) + "]", "application/json");
                return;
            }
            default:
        }
        send(exchange, 404, "{\"error\":\"not found\"}", "application/json");
    }

    // The raw (still escaped) text of a string field of a flat JSON object.
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static void send(HttpExchange exchange, int status, String body, String type) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8), type + "; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java CrmServer.java PORT TOKEN [FILES_DIR]");
            System.exit(2);
        }
        Path files = args.length > 2 ? Path.of(args[2]).toAbsolutePath().normalize() : null;
        CrmServer crm = new CrmServer(Integer.parseInt(args[0]), args[1], files);
        System.out.println("CRM stand-in on http://127.0.0.1:" + crm.port());
    }
}
