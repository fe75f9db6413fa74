// Stand-in for the YouTube Data API v3 (the live-streaming part the app's AuthTask calls through the
// real client library): a small REST server on 127.0.0.1. Runs pass its rootUrl() as
// -Dixtabex.youtube.url. Callers are told apart by their bearer token, as the Google sign-in
// stand-in (com.google.android.gms.auth.GoogleAuthUtil) makes it: "stand-in:<account name>".
//   GET youtube/v3/liveBroadcasts?part=..&broadcastType=all|persistent|event&mine=true -> the caller's broadcasts
//   GET youtube/v3/liveStreams?part=..&id=a,b                                          -> the caller's streams
// An account whose live streaming is not enabled gets 403 liveStreamingNotEnabled; a request
// without a stand-in token gets 401 authError. enableLiveStreaming(account) does what enabling
// does on YouTube: the account gets its default stream (with an RTMP ingestion address on this
// server) and its default persistent broadcast, bound to that stream. Nothing else is canned.
package com.ixtabex.stub.youtube;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class YoutubeServer {
    private static final String TOKEN_PREFIX = "Bearer stand-in:";

    /** Per account: its broadcasts and streams, in creation order. Null: live streaming not enabled. */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private HttpServer server;
    private ServerSocket rtmpSocket;
    private ExecutorService executor;
    private int nextId = 1;

    private static final class Account {
        final List<JsonObject> broadcasts = new ArrayList<>();
        final List<JsonObject> streams = new ArrayList<>();
    }

    public synchronized YoutubeServer start() throws IOException {
        if (server != null) return this;
        // The ingest port is held open so the address handed out names a listening socket.
        rtmpSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "youtube-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        try {
            rtmpSocket.close();
        } catch (IOException ignored) {
        }
        server = null;
    }

    /** The API root, for -Dixtabex.youtube.url (the client adds "youtube/v3/"). */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The RTMP ingestion address this server hands out for its streams. */
    public String ingestionAddress() {
        return "rtmp://127.0.0.1:" + rtmpSocket.getLocalPort() + "/live2";
    }

    /** Enabling live streaming creates the default stream and the default persistent broadcast bound to it. */
    public synchronized void enableLiveStreaming(String accountName) {
        if (accounts.get(accountName) != null) return;
        Account account = new Account();
        accounts.put(accountName, account);
        JsonObject stream = insertStream(account, "Default stream", true);
        JsonObject broadcast = insertBroadcast(account, "Live stream", "persistent", true);
        bind(broadcast, stream);
    }

    /** The broadcasts the account has, as the API would list them. */
    public synchronized List<JsonObject> broadcastsOf(String accountName) {
        Account account = accounts.get(accountName);
        return account == null ? new ArrayList<>() : new ArrayList<>(account.broadcasts);
    }

    private JsonObject insertStream(Account account, String title, boolean isDefault) {
        String id = "stream-" + nextId++;
        JsonObject snippet = new JsonObject();
        snippet.addProperty("title", title);
        snippet.addProperty("isDefaultStream", isDefault);
        JsonObject ingestion = new JsonObject();
        ingestion.addProperty("ingestionAddress", ingestionAddress());
        ingestion.addProperty("streamName", "key-" + id);
        JsonObject cdn = new JsonObject();
        cdn.addProperty("ingestionType", "rtmp");
        cdn.add("ingestionInfo", ingestion);
        JsonObject stream = new JsonObject();
        stream.addProperty("kind", "youtube#liveStream");
        stream.addProperty("id", id);
        stream.add("snippet", snippet);
        stream.add("cdn", cdn);
        account.streams.add(stream);
        return stream;
    }

    private JsonObject insertBroadcast(Account account, String title, String type, boolean isDefault) {
        String id = "broadcast-" + nextId++;
        JsonObject snippet = new JsonObject();
        snippet.addProperty("title", title);
        snippet.addProperty("isDefaultBroadcast", isDefault);
        JsonObject broadcast = new JsonObject();
        broadcast.addProperty("kind", "youtube#liveBroadcast");
        broadcast.addProperty("id", id);
        broadcast.add("snippet", snippet);
        broadcast.add("contentDetails", new JsonObject());
        broadcast.addProperty("type", type);
        account.broadcasts.add(broadcast);
        return broadcast;
    }

    private static void bind(JsonObject broadcast, JsonObject stream) {
        broadcast.getAsJsonObject("contentDetails").addProperty("boundStreamId", stream.get("id").getAsString());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith(TOKEN_PREFIX)) {
                error(exchange, 401, "authError", "Invalid Credentials");
                return;
            }
            String accountName = auth.substring(TOKEN_PREFIX.length());
            synchronized (this) {
                Account account = accounts.get(accountName);
                if (!"GET".equals(exchange.getRequestMethod())) {
                    error(exchange, 405, "methodNotAllowed", "Only the list calls are served");
                } else if (account == null) {
                    error(exchange, 403, "liveStreamingNotEnabled", "The user is not enabled for live streaming.");
                } else if (path.endsWith("/youtube/v3/liveBroadcasts")) {
                    String type = query.getOrDefault("broadcastType", "event");
                    JsonArray items = new JsonArray();
                    for (JsonObject b : account.broadcasts) {
                        if ("all".equals(type) || type.equals(b.get("type").getAsString())) items.add(listed(b));
                    }
                    list(exchange, "youtube#liveBroadcastListResponse", items);
                } else if (path.endsWith("/youtube/v3/liveStreams")) {
                    List<String> ids = Arrays.asList(query.getOrDefault("id", "").split(","));
                    JsonArray items = new JsonArray();
                    for (JsonObject s : account.streams) {
                        if (ids.contains(s.get("id").getAsString())) items.add(s);
                    }
                    list(exchange, "youtube#liveStreamListResponse", items);
                } else {
                    error(exchange, 404, "notFound", "No such call: " + path);
                }
            }
        } finally {
            exchange.close();
        }
    }

    // The broadcast type is kept for filtering; the API does not return it as a field.
    private static JsonObject listed(JsonObject broadcast) {
        JsonObject copy = broadcast.deepCopy();
        copy.remove("type");
        return copy;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(decode(pair.substring(0, eq)),
                    decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void list(HttpExchange exchange, String kind, JsonArray items) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("kind", kind);
        body.add("items", items);
        send(exchange, 200, body);
    }

    // The shape GoogleJsonResponseException parses: error.errors[].reason.
    private static void error(HttpExchange exchange, int code, String reason, String message) throws IOException {
        JsonObject item = new JsonObject();
        item.addProperty("domain", "youtube.liveBroadcast");
        item.addProperty("reason", reason);
        item.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(item);
        JsonObject error = new JsonObject();
        error.add("errors", errors);
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        send(exchange, code, body);
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
