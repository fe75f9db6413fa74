// Stand-in for the brand cloud (the firmware hub that net/ApiService talks to): a small REST server
// on 127.0.0.1 for the calls the app makes. Runs pass its baseUrl() as -Dixtabex.cloud.url and -Dixtabex.firmware.url.
//   POST /api/v1/firmware/list                                  [RequestDevice] -> [ResponseFirmware]
//   GET  /api/v1/firmware/download/{sku}/{version}/{deviceVersion} -> the firmware file
//   GET  /api/v2/device/list?offsetTimestamp=N                  -> [ResponseRemoteDevice] changed after N
//   GET  /media/logos/{sku}.png                                 -> the device's logo
//   POST /api/v1/device/add                                     RequestRegisterToken -> ResponseRegisterToken
//   POST /api/v1/device/statistic/upload   multipart: statisticFile, sku, token, serialNumber -> {...}
//   GET  /check                                                 -> 200 (for -Dixtabex.check.url)
// Errors come as {"errors": {field: {"errors": [text]}}}, the shape net/ErrorParser reads.
package com.ixtabex.stub.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CloudServer {

    private static final String FIRMWARE_LIST = "/api/v1/firmware/list";
    private static final String FIRMWARE_DOWNLOAD = "/api/v1/firmware/download/";
    private static final String DEVICE_LIST = "/api/v2/device/list";
    private static final String LOGOS = "/media/logos/";
    private static final String TOKEN_ADD = "/api/v1/device/add";
    private static final String STATISTIC_UPLOAD = "/api/v1/device/statistic/upload";
    private static final String CHECK = "/check";

    private final CloudStore store;
    private HttpServer server;
    private ExecutorService executor;

    /** Keeps uploaded statistics in memory only. */
    public CloudServer() {
        this(null);
    }

    /** statisticsDir: folder that also receives each uploaded statistics file (null: memory only). */
    public CloudServer(File statisticsDir) {
        this.store = new CloudStore(statisticsDir);
    }

    /** Starts on 127.0.0.1 at an ephemeral port. */
    public synchronized CloudServer start() throws IOException {
        return start(0);
    }

    public synchronized CloudServer start(int port) throws IOException {
        if (server != null) return this;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stub");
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
        server = null;
        executor = null;
    }

    public synchronized int port() {
        if (server == null) throw new IllegalStateException("Cloud stand-in is not started");
        return server.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:40123, the value for -Dixtabex.cloud.url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The value for -Dixtabex.check.url. */
    public String checkUrl() {
        return baseUrl() + CHECK;
    }

    /** Where the client downloads a firmware from (the path that UpdateManager.getUrlForUpdate builds). */
    public String firmwareUrl(String sku, int version, String deviceVersion) {
        return baseUrl() + FIRMWARE_DOWNLOAD + encode(sku) + "/" + version + "/" + encode(deviceVersion);
    }

    public String logoUrl(String sku) {
        return baseUrl() + LOGOS + encode(sku) + ".png";
    }

    public CloudStore store() {
        return store;
    }

    // ---- seeding ----

    public CloudStore.Firmware addFirmware(String sku, String deviceVersion, int version, byte[] bytes) {
        return addFirmware(sku, deviceVersion, version, bytes, "");
    }

    public CloudStore.Firmware addFirmware(String sku, String deviceVersion, int version, byte[] bytes, String description) {
        return store.addFirmware(sku, deviceVersion, version, bytes, description);
    }

    /** Adds or changes a device, stamped now; project 0, English description = name. */
    public CloudStore.Device addDevice(String sku, String name, int brandId, byte[] logoPng) {
        return store.addDevice(sku, name, brandId, 0, "", Collections.singletonMap("en", name), logoPng, 0);
    }

    /** lastChangedAt in epoch seconds, or 0 for now. translations: locale -> text. */
    public CloudStore.Device addDevice(String sku, String name, int brandId, int projectId, String projectName,
                                       Map<String, String> translations, byte[] logoPng, int lastChangedAt) {
        return store.addDevice(sku, name, brandId, projectId, projectName, translations, logoPng, lastChangedAt);
    }

    public List<CloudStore.TokenRegistration> tokens() {
        return store.tokens();
    }

    public List<CloudStore.StatisticUpload> statistics() {
        return store.statistics();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            if (path.equals(FIRMWARE_LIST)) {
                if (method.equals("POST")) firmwareList(exchange); else methodNotAllowed(exchange);
            } else if (path.startsWith(FIRMWARE_DOWNLOAD)) {
                if (method.equals("GET")) firmwareDownload(exchange, path.substring(FIRMWARE_DOWNLOAD.length()));
                else methodNotAllowed(exchange);
            } else if (path.equals(DEVICE_LIST)) {
                if (method.equals("GET")) deviceList(exchange); else methodNotAllowed(exchange);
            } else if (path.startsWith(LOGOS)) {
                if (method.equals("GET")) logo(exchange, path.substring(LOGOS.length()));
                else methodNotAllowed(exchange);
            } else if (path.equals(TOKEN_ADD)) {
                if (method.equals("POST")) tokenAdd(exchange); else methodNotAllowed(exchange);
            } else if (path.equals(STATISTIC_UPLOAD)) {
                if (method.equals("POST")) statisticUpload(exchange); else methodNotAllowed(exchange);
            } else if (path.equals(CHECK)) {
                send(exchange, 200, null, null);
            } else {
                error(exchange, 404, "path", "No such endpoint: " + path);
            }
        } catch (RuntimeException e) {
            error(exchange, 500, "server", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void firmwareList(HttpExchange exchange) throws IOException {
        JsonElement body = parseJson(readBody(exchange));
        if (body == null || !body.isJsonArray()) {
            error(exchange, 400, "devices", "A JSON array of devices is expected.");
            return;
        }
        // One answer per requested model and hardware version: its newest firmware.
        Set<String> seen = new LinkedHashSet<>();
        JsonArray result = new JsonArray();
        for (JsonElement element : body.getAsJsonArray()) {
            String sku = stringField(element, "sku");
            String deviceVersion = stringField(element, "deviceVersion");
            if (sku == null || deviceVersion == null) {
                error(exchange, 400, "devices", "Each device needs sku and deviceVersion.");
                return;
            }
            if (!seen.add(sku + "\n" + deviceVersion)) continue;
            CloudStore.Firmware firmware = store.latestFirmware(sku, deviceVersion);
            if (firmware == null) continue;
            JsonObject json = new JsonObject();
            json.addProperty("sku", firmware.sku);
            json.addProperty("version", firmware.version);
            json.addProperty("sizeInBytes", firmware.bytes.length);
            json.addProperty("crc32", firmware.crc32());
            json.addProperty("deviceVersion", firmware.deviceVersion);
            json.addProperty("description", firmware.description);
            result.add(json);
        }
        sendJson(exchange, 200, result);
    }

    private void firmwareDownload(HttpExchange exchange, String rest) throws IOException {
        String[] segments = rest.split("/", -1);
        if (segments.length != 3) {
            error(exchange, 404, "firmware", "Expected /{sku}/{version}/{deviceVersion}.");
            return;
        }
        int version;
        try {
            version = Integer.parseInt(segments[1]);
        } catch (NumberFormatException e) {
            error(exchange, 400, "version", "Version must be a number.");
            return;
        }
        CloudStore.Firmware firmware = store.findFirmware(decode(segments[0]), version, decode(segments[2]));
        if (firmware == null) {
            error(exchange, 404, "firmware", "No such firmware.");
            return;
        }
        send(exchange, 200, "application/octet-stream", firmware.bytes);
    }

    private void deviceList(HttpExchange exchange) throws IOException {
        String offset = query(exchange).get("offsetTimestamp");
        int offsetTimestamp;
        try {
            offsetTimestamp = Integer.parseInt(offset);
        } catch (NumberFormatException e) {
            error(exchange, 400, "offsetTimestamp", "offsetTimestamp must be a number.");
            return;
        }
        JsonArray result = new JsonArray();
        for (CloudStore.Device device : store.devicesChangedAfter(offsetTimestamp)) {
            JsonObject json = new JsonObject();
            json.addProperty("sku", device.sku);
            json.addProperty("name", device.name);
            json.addProperty("logo", logoUrl(device.sku));
            JsonObject brand = new JsonObject();
            brand.addProperty("id", device.brandId);
            json.add("brand", brand);
            json.addProperty("lastChangedAt", device.lastChangedAt);
            JsonObject project = new JsonObject();
            project.addProperty("id", device.projectId);
            project.addProperty("projectName", device.projectName);
            json.add("project", project);
            JsonArray translations = new JsonArray();
            for (Map.Entry<String, String> t : device.translations.entrySet()) {
                JsonObject translation = new JsonObject();
                translation.addProperty("locale", t.getKey());
                translation.addProperty("translation", t.getValue());
                translations.add(translation);
            }
            JsonObject description = new JsonObject();
            description.add("translations", translations);
            json.add("description", description);
            result.add(json);
        }
        sendJson(exchange, 200, result);
    }

    private void logo(HttpExchange exchange, String file) throws IOException {
        if (!file.endsWith(".png")) {
            error(exchange, 404, "logo", "No such logo.");
            return;
        }
        CloudStore.Device device = store.device(decode(file.substring(0, file.length() - 4)));
        if (device == null || device.logo == null) {
            error(exchange, 404, "logo", "No such logo.");
            return;
        }
        send(exchange, 200, "image/png", device.logo);
    }

    private void tokenAdd(HttpExchange exchange) throws IOException {
        JsonElement body = parseJson(readBody(exchange));
        String token = stringField(body, "token");
        String deviceId = stringField(body, "deviceId");
        if (token == null || token.trim().isEmpty()) {
            error(exchange, 400, "token", "This value should not be blank.");
            return;
        }
        if (deviceId == null || deviceId.trim().isEmpty()) {
            error(exchange, 400, "deviceId", "This value should not be blank.");
            return;
        }
        int typeId;
        try {
            JsonElement type = body.getAsJsonObject().get("typeId");
            typeId = type == null || type.isJsonNull() ? 0 : type.getAsInt();
        } catch (RuntimeException e) {
            error(exchange, 400, "typeId", "typeId must be a number.");
            return;
        }
        String vendorId = stringField(body, "vendorId");
        CloudStore.TokenRegistration r = store.registerToken(token, deviceId, typeId, vendorId == null ? "" : vendorId);
        JsonObject json = new JsonObject();
        json.addProperty("id", r.id);
        json.addProperty("token", r.token);
        json.addProperty("deviceId", r.deviceId);
        json.addProperty("typeId", r.typeId);
        json.addProperty("vendorId", r.vendorId);
        sendJson(exchange, 200, json);
    }

    private void statisticUpload(HttpExchange exchange) throws IOException {
        MultipartForm form = MultipartForm.parse(exchange.getRequestHeaders().getFirst("Content-Type"), readBody(exchange));
        if (form == null) {
            error(exchange, 400, "statisticFile", "A multipart/form-data body is expected.");
            return;
        }
        MultipartForm.Part file = form.parts.get("statisticFile");
        if (file == null) {
            error(exchange, 400, "statisticFile", "This value should not be blank.");
            return;
        }
        for (String field : new String[]{"sku", "token", "serialNumber"}) {
            if (!form.parts.containsKey(field)) {
                error(exchange, 400, field, "This value should not be blank.");
                return;
            }
        }
        String fileName = file.fileName == null || file.fileName.isEmpty() ? "statistic.zip" : file.fileName;
        CloudStore.StatisticUpload upload;
        try {
            upload = store.addStatistic(form.parts.get("sku").text(), form.parts.get("token").text(),
                    form.parts.get("serialNumber").text(), fileName, file.bytes);
        } catch (IOException e) {
            error(exchange, 500, "statisticFile", "Cannot keep the file: " + e.getMessage());
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("id", upload.id);
        json.addProperty("sku", upload.sku);
        json.addProperty("serialNumber", upload.serialNumber);
        json.addProperty("fileName", upload.fileName);
        json.addProperty("size", upload.bytes.length);
        sendJson(exchange, 200, json);
    }

    // ---- helpers ----

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = exchange.getRequestBody()) {
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonElement parseJson(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String stringField(JsonElement element, String name) {
        if (element == null || !element.isJsonObject()) return null;
        JsonElement value = element.getAsJsonObject().get(name);
        if (value == null || !value.isJsonPrimitive()) return null;
        return value.getAsString();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) result.put(decode(pair), "");
            else result.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return result;
    }

    private static void error(HttpExchange exchange, int code, String field, String message) throws IOException {
        JsonArray texts = new JsonArray();
        texts.add(message);
        JsonObject fieldErrors = new JsonObject();
        fieldErrors.add("errors", texts);
        JsonObject errors = new JsonObject();
        errors.add(field, fieldErrors);
        JsonObject json = new JsonObject();
        json.add("errors", errors);
        sendJson(exchange, code, json);
    }

    private static void methodNotAllowed(HttpExchange exchange) throws IOException {
        error(exchange, 405, "method", "Method " + exchange.getRequestMethod() + " not allowed.");
    }

    private static void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the stand-in until the process ends. Arguments (each optional, repeatable where it seeds):
     *   --port N                                     (default: an ephemeral port)
     *   --statistics DIR                             folder for uploaded statistics files
     *   --firmware SKU,DEVICE_VERSION,VERSION,FILE   VERSION is the packed code (2.5.7 = 205007)
     *   --device SKU,NAME,BRAND_ID,LOGO_PNG          LOGO_PNG may be empty (no logo)
     */
    public static void main(String[] args) throws Exception {
        int port = 0;
        File statisticsDir = null;
        Map<String, String[]> pending = new LinkedHashMap<>();
        int n = 0;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (i + 1 >= args.length) throw new IllegalArgumentException("Missing value after " + arg);
            String value = args[++i];
            switch (arg) {
                case "--port": port = Integer.parseInt(value); break;
                case "--statistics": statisticsDir = new File(value); break;
                case "--firmware":
                case "--device": pending.put(arg + "#" + (n++), value.split(",", -1)); break;
                default: throw new IllegalArgumentException("Unknown argument " + arg);
            }
        }
        CloudServer cloud = new CloudServer(statisticsDir);
        for (Map.Entry<String, String[]> e : pending.entrySet()) {
            String[] v = e.getValue();
            if (e.getKey().startsWith("--firmware#")) {
                if (v.length != 4) throw new IllegalArgumentException("--firmware SKU,DEVICE_VERSION,VERSION,FILE");
                cloud.addFirmware(v[0], v[1], Integer.parseInt(v[2]), Files.readAllBytes(Paths.get(v[3])));
            } else {
                if (v.length != 4) throw new IllegalArgumentException("--device SKU,NAME,BRAND_ID,LOGO_PNG");
                byte[] logo = v[3].isEmpty() ? null : Files.readAllBytes(Paths.get(v[3]));
                cloud.addDevice(v[0], v[1], Integer.parseInt(v[2]), logo);
            }
        }
        cloud.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(cloud::stop));
        System.out.println("Brand cloud stand-in at " + cloud.baseUrl()
                + " (run the app with -Dixtabex.cloud.url=" + cloud.baseUrl()
                + " -Dixtabex.firmware.url=" + cloud.baseUrl()
                + " -Dixtabex.check.url=" + cloud.checkUrl() + ")");
        Thread.currentThread().join();
    }
}
