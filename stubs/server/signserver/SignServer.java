/*
 * Stand-in for the fingerprint server, which can't be had here. It answers POST
 * /security/dfp/sign: the fingerprint is the SHA-256 hex of the device fields of the posted
 * environment info (a flat JSON object), so one device always gets the same fingerprint;
 * exp_time is now plus LIFETIME and ttl is LIFETIME, in milliseconds. An empty or non-JSON body
 * gets 400. Tests start it in-process; alone: java stubs/server/signserver/SignServer.java PORT
 */
package signserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignServer {

    public static final long LIFETIME = 24L * 60 * 60 * 1000;

    /** One member of a flat JSON object: a string key and a string, number, boolean or null. */
    private static final String MEMBER = "\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*"
            + "(\"(?:[^\"\\\\]|\\\\.)*\"|-?\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?|true|false|null)\\s*";
    private static final Pattern MEMBER_PATTERN = Pattern.compile(MEMBER);
    private static final Pattern OBJECT_PATTERN = Pattern.compile("\\s*\\{(?:" + MEMBER + "(?:," + MEMBER + ")*)?}\\s*");

    private final HttpServer server;

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public SignServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/security/dfp/sign", this::sign);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void sign(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "{\"error\":\"POST only\"}";
        } else if (!OBJECT_PATTERN.matcher(body).matches()) {
            status = 400;
            reply = "{\"error\":\"the body is no JSON object\"}";
        } else {
            reply = "{\"dfp\":\"" + fingerPrint(body) + "\",\"exp_time\":" + (System.currentTimeMillis() + LIFETIME)
                    + ",\"ttl\":" + LIFETIME + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The hash of the fields sorted by name, so their order doesn't matter. */
    private static String fingerPrint(String body) {
        Map<String, String> fields = new TreeMap<>();
        Matcher member = MEMBER_PATTERN.matcher(body);
        while (member.find()) {
            fields.put(member.group(1), member.group(2));
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(fields.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        SignServer server = new SignServer(Integer.parseInt(args[0]));
        System.out.println("Fingerprint server stand-in on http://127.0.0.1:" + server.getPort() + "/security/dfp/sign");
    }
}
