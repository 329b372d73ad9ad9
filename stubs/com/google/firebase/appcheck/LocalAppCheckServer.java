// Stand-in for Firebase's App Check server (not to be had here): a loopback HTTP server that
// answers the token exchange and Play Integrity challenge requests from what each request
// carries. The client is pointed at it with System.setProperty("appcheck.baseUrl", baseUrl()).
package com.google.firebase.appcheck;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalAppCheckServer implements AutoCloseable {
    private static final Pattern PATH = Pattern.compile("/v1/projects/([^/]+)/apps/([^/]+):(\\w+)");

    private final HttpServer server;
    // Debug secrets entered into the allow list (the Firebase console's, here).
    private final Set<String> allowedSecrets = ConcurrentHashMap.newKeySet();
    public final AtomicInteger requests = new AtomicInteger();
    public volatile Headers lastHeaders;

    public LocalAppCheckServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/projects/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void allowDebugSecret(String secret) {
        allowedSecrets.add(secret);
    }

    /** The token this server hands out for an attestation (a debug secret, say) of an app. */
    public static String tokenFor(String appId, String attestation) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((appId + ":" + attestation).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        lastHeaders = exchange.getRequestHeaders();
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        String query = exchange.getRequestURI().getQuery();
        JSONObject body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            body = null;
        }
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || !path.matches()) {
                send(exchange, 404, error(404, "Not found.", "NOT_FOUND"));
            } else if (query == null || !query.startsWith("key=") || query.length() == 4) {
                send(exchange, 403, error(403, "Method doesn't allow unregistered callers.", "PERMISSION_DENIED"));
            } else if (body == null) {
                send(exchange, 400, error(400, "Invalid JSON payload received.", "INVALID_ARGUMENT"));
            } else if (path.group(3).equals("generatePlayIntegrityChallenge")) {
                send(exchange, 200, new JSONObject().put("challenge", UUID.randomUUID().toString()).put("ttl", "3600s"));
            } else {
                answerExchange(exchange, path.group(2), path.group(3), body);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answerExchange(HttpExchange exchange, String appId, String method, JSONObject body)
            throws IOException, JSONException {
        String field;
        switch (method) {
            case "exchangeDebugToken": field = "debugToken"; break;
            case "exchangePlayIntegrityToken": field = "playIntegrityToken"; break;
            case "exchangeRecaptchaEnterpriseToken": field = "recaptchaEnterpriseToken"; break;
            default:
                send(exchange, 404, error(404, "Method not found.", "NOT_FOUND"));
                return;
        }
        String attestation = body.optString(field);
        if (attestation.isEmpty()) {
            send(exchange, 400, error(400, "Missing " + field + ".", "INVALID_ARGUMENT"));
        } else if (field.equals("debugToken") && !allowedSecrets.contains(attestation)) {
            send(exchange, 403, error(403, "App attestation failed.", "PERMISSION_DENIED"));
        } else {
            // A limited-use token lives five minutes, any other one hour.
            String ttl = body.optBoolean("limitedUse") ? "300s" : "3600s";
            // Any non-empty Play Integrity or reCAPTCHA Enterprise token is accepted here, and the
            // returned token is a hex SHA-256 of appId and attestation; Firebase App Check
            // verifies the attestation and issues a signed JWT.
            send(exchange, 200, new JSONObject().put("token", tokenFor(appId, attestation)).put("ttl", ttl));
        }
    }

    private static JSONObject error(int code, String message, String status) throws JSONException {
        return new JSONObject().put("error",
                new JSONObject().put("code", code).put("message", message).put("status", status));
    }

    private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
