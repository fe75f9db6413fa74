// Stand-in for the device (a device is not rebuilt): a plain server on loopback for the protocol that
// the app's flow/device/api2/network code speaks. TCP 5006 takes one command line at a time and answers
// a header line and a body line; TCP 5005 carries file downloads and firmware uploads in 8192-byte
// chunks; params and events are pushed by UDP to the port a client announces with setStatusPort.
// It keeps its own state (parameters, a media folder tree, statistics files, firmware) and every
// answer is built from that state.
package com.ixtabex.stub.device;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start: {@code DeviceServer server = DeviceServer.start(InetAddress.getLoopbackAddress())}, stop:
 * {@code server.close()}. As a program: {@code java DeviceServer.java [--storage DIR] [--media DIR]
 * [--legacy] [--push-ms N]}; it then reads device-side actions from stdin (snapshot, battery N,
 * extdc 0|1, wifi-off, wifi-on, power-off, quit).
 */
public final class DeviceServer implements Closeable {

    public static final int COMMAND_PORT = 5006;
    public static final int TRANSFER_PORT = 5005;
    static final int CHUNK = 8192;
    static final int MAX_SESSIONS = 6;
    static final int MAX_TRANSFERS = 2;
    /** A firmware upload or a transfer pause longer than this ends the received image. */
    static final int IDLE_MILLIS = 1000;
    static final int SOCKET_TIMEOUT = 15000;

    public static final String SKU = "26391";
    public static final String SERIAL = "DS26391-0001";
    public static final String HARDWARE_VERSION = "2";
    static final List<String> COMMANDS = Arrays.asList("start_video", "stop_video", "snapshot", "shutter",
            "fw_update", "format", "download", "delete", "ls", "stop_operation");

    /** Settings for a run; the defaults suit the app as it is. */
    public static final class Options {
        /** The device's storage (card); null: a temp folder, removed on close. */
        public File storage;
        /** Where the snapshot/recording content comes from (a .jpg and an .avi); null: src/main/assets/demo. */
        public File media;
        /** false: an older device that reports no Parameters but an IR value (downloads and uploads then ACK each chunk). */
        public boolean embeddedParameters = true;
        /** Period of the params push to every announced client; 0: push only on change. */
        public long pushPeriodMillis = 5000;
        public int commandPort = COMMAND_PORT;
        public int transferPort = TRANSFER_PORT;
    }

    // ---------------------------------------------------------------------------------- state

    private final Options options;
    private final File storage;
    private final boolean tempStorage;
    private final File firmwareDir;
    private final byte[] photoSource;
    private final byte[] videoSource;

    private String softwareVersion = "3.2.5";
    /** Device clock = host clock + this offset (setDateTime moves it). */
    private long clockOffset;
    private int battery = 80;
    private boolean extDc;
    private int recMode;
    private long recordingSince = -1;
    /** Settings and live values (Integer or String), in the order the device reports them. */
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> capabilities = new LinkedHashMap<>();
    private final List<int[]> profileDistances = new ArrayList<>();
    private final List<Integer> profileSelected = new ArrayList<>();
    private int fileCounter;
    /** Each file's size at its last listing: a download sends no more than that (the log may grow meanwhile). */
    private final Map<File, Long> listedSizes = new ConcurrentHashMap<>();
    private final List<byte[]> firmwareImages = new ArrayList<>();
    private volatile boolean radioOn = true;

    // ---------------------------------------------------------------------------------- network

    private final ServerSocket commandServer;
    private final ServerSocket transferServer;
    private final DatagramSocket pushSocket;
    private final ThreadPoolExecutor sessionPool;
    private final ThreadPoolExecutor transferPool;
    private final ScheduledThreadPoolExecutor pusher;
    private final Thread commandAcceptor;
    private final Thread transferAcceptor;
    private final List<Session> sessions = new ArrayList<>();
    private final LinkedBlockingDeque<Socket> pendingTransfers = new LinkedBlockingDeque<>();
    private final Set<Socket> activeTransfers = ConcurrentHashMap.newKeySet();
    private final AtomicInteger sessionIds = new AtomicInteger();
    private volatile boolean closed;

    private final class Session {
        final int id = sessionIds.incrementAndGet();
        final Socket socket;
        int statusPort;
        long lastActive = System.currentTimeMillis();

        Session(Socket socket) {
            this.socket = socket;
        }
    }

    public static DeviceServer start(InetAddress address) throws IOException {
        return start(address, new Options());
    }

    public static DeviceServer start(InetAddress address, Options options) throws IOException {
        if (!address.isLoopbackAddress()) throw new IllegalArgumentException("loopback only: " + address);
        return new DeviceServer(address, options);
    }

    private DeviceServer(InetAddress address, Options options) throws IOException {
        this.options = options;
        tempStorage = options.storage == null;
        File base = tempStorage ? Files.createTempDirectory("device-stand-in").toFile() : options.storage;
        storage = tempStorage ? new File(base, "card") : base;
        firmwareDir = tempStorage ? new File(base, "firmware") : new File(base.getParentFile(), base.getName() + "-firmware");
        if (!storage.isDirectory() && !storage.mkdirs()) throw new IOException("no storage " + storage);
        firmwareDir.mkdirs();
        File media = options.media != null ? options.media : new File("src/main/assets/demo");
        photoSource = firstFile(media, ".jpg");
        videoSource = firstFile(media, ".avi");
        initState();

        ServerSocket command = null, transfer = null;
        DatagramSocket push = null;
        try {
            command = bind(address, options.commandPort);
            transfer = bind(address, options.transferPort);
            push = new DatagramSocket(new InetSocketAddress(address, 0));
        } catch (IOException e) {
            closeQuietly(command);
            closeQuietly(transfer);
            if (tempStorage) deleteTree(base);
            throw e;
        }
        commandServer = command;
        transferServer = transfer;
        pushSocket = push;
        // one spare session thread, so a client let in by evicting the idlest one need not wait for it
        sessionPool = new ThreadPoolExecutor(MAX_SESSIONS + 1, MAX_SESSIONS + 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(4), threads("device-session"));
        sessionPool.allowCoreThreadTimeOut(true);
        transferPool = new ThreadPoolExecutor(MAX_TRANSFERS, MAX_TRANSFERS, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(2), threads("device-transfer"));
        transferPool.allowCoreThreadTimeOut(true);
        pusher = new ScheduledThreadPoolExecutor(1, threads("device-push"));
        if (options.pushPeriodMillis > 0) {
            pusher.scheduleWithFixedDelay(this::pushParamsToAll, options.pushPeriodMillis, options.pushPeriodMillis, TimeUnit.MILLISECONDS);
        }
        commandAcceptor = threads("device-accept-command").newThread(this::acceptCommands);
        transferAcceptor = threads("device-accept-transfer").newThread(this::acceptTransfers);
        commandAcceptor.start();
        transferAcceptor.start();
    }

    private static ServerSocket bind(InetAddress address, int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port), 8);
        return server;
    }

    private static ThreadFactory threads(String name) {
        AtomicInteger n = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    private static byte[] firstFile(File dir, String extension) throws IOException {
        File[] files = dir.listFiles((d, name) -> name.toLowerCase(Locale.US).endsWith(extension));
        if (files == null || files.length == 0) return null;
        Arrays.sort(files);
        return Files.readAllBytes(files[0].toPath());
    }

    private void initState() throws IOException {
        range("Brightness", 0, 20, 1);
        range("Contrast", 0, 20, 1);
        range("Zoom", 1000, 8000, 100);
        choice("PiP", 0, 1);
        range("Distance", 10, 990, 10);
        range("ReticleBrightness", 0, 10, 1);
        choice("Mode", 0, 1, 2, 3);
        choice("Palette", 0, 1, 2, 3, 4, 5, 6, 7);
        choice("ReticleColor", 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        choice("LCD", 0, 1);
        choice("Profile", 0, 1, 2);
        choice("ModeShutter", 0, 1, 2);
        choice("Units", 0, 1);
        choice("TimeFormat", 0, 1);
        choice("GunAngle", 0, 1);
        choice("AutoOff", 0, 1, 2, 3);
        choice("Language", 0, 1, 2, 3, 4);

        values.put("Brightness", 10);
        values.put("Contrast", 10);
        values.put("Zoom", 1000);
        values.put("PiP", "0");
        values.put("Mode", 0);
        values.put("Palette", 0);
        values.put("ReticleColor", 4);
        values.put("ReticleBrightness", 5);
        values.put("LCD", "1");
        values.put("ModeShutter", 0);
        values.put("Units", 0);
        values.put("TimeFormat", "1");
        values.put("GunAngle", 0);
        values.put("AutoOff", 3);
        values.put("Language", 0);
        values.put("Profile", 0);
        if (!options.embeddedParameters) {
            // an older device has the IR illuminator of its model's built-in list: 0..3000 in steps of 300
            range("IR", 0, 3000, 300);
            values.put("IR", 0);
        }
        profileDistances.add(new int[]{100, 200, 300});
        profileDistances.add(new int[]{50, 100, 150, 200});
        profileDistances.add(new int[]{300, 400, 500, 600});
        for (int i = 0; i < profileDistances.size(); i++) profileSelected.add(-1);

        for (File f : listSorted(storage)) {
            Matcher m = NUMBERED.matcher(f.getName());
            if (m.matches()) fileCounter = Math.max(fileCounter, Integer.parseInt(m.group(1)));
            for (File g : listSorted(f)) {
                Matcher n = NUMBERED.matcher(g.getName());
                if (n.matches()) fileCounter = Math.max(fileCounter, Integer.parseInt(n.group(1)));
            }
        }
        if (listSorted(storage).isEmpty()) {
            // a card as a device leaves it: one folder with a photo and a clip, and its usage log
            if (photoSource != null) writeMedia(".jpg", photoSource, "img_");
            if (videoSource != null) writeMedia(".avi", videoSource, "vid_");
        }
        logUsage("power_on sku=" + SKU + " serial=" + SERIAL + " version=" + softwareVersion);
    }

    private static final Pattern NUMBERED = Pattern.compile("[a-z]+_(\\d{4})(\\.[a-z0-9]+)?");

    private void range(String key, int min, int max, int step) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("min", min);
        c.put("max", max);
        c.put("step", step);
        capabilities.put(key, c);
    }

    private void choice(String key, Integer... allowed) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("values", Arrays.asList(allowed));
        capabilities.put(key, c);
    }

    // ---------------------------------------------------------------------------------- accept loops

    private void acceptCommands() {
        while (!closed) {
            Socket socket;
            try {
                socket = commandServer.accept();
            } catch (IOException e) {
                continue;
            }
            if (!radioOn) {
                closeQuietly(socket);
                continue;
            }
            Session session = new Session(socket);
            Session evicted = null;
            synchronized (this) {
                if (sessions.size() >= MAX_SESSIONS) {
                    evicted = Collections.min(sessions, (a, b) -> Long.compare(a.lastActive, b.lastActive));
                    sessions.remove(evicted);
                }
                sessions.add(session);
            }
            if (evicted != null) closeQuietly(evicted.socket);
            try {
                sessionPool.execute(() -> serve(session));
            } catch (RejectedExecutionException e) {
                endSession(session);
            }
        }
    }

    private void acceptTransfers() {
        while (!closed) {
            try {
                Socket socket = transferServer.accept();
                if (radioOn) {
                    socket.setSoTimeout(SOCKET_TIMEOUT);
                    pendingTransfers.offerLast(socket);
                } else {
                    closeQuietly(socket);
                }
            } catch (IOException e) {
                // closed or a failed accept: go round again unless closed
            }
        }
    }

    /**
     * The newest transfer connection the client opened before its command; older ones are dropped, and so
     * is one the client has closed already (its command failed), while its next one may not be accepted yet.
     */
    private Socket takeTransfer() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        Socket socket;
        do {
            socket = pendingTransfers.pollLast(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            Socket stale;
            while ((stale = pendingTransfers.pollFirst()) != null) closeQuietly(stale);
        } while (socket != null && closedByClient(socket));
        return socket;
    }

    /** The client sends nothing on a transfer connection before its command's answer: end of stream means closed. */
    private static boolean closedByClient(Socket socket) {
        try {
            socket.setSoTimeout(1);
            try {
                if (socket.getInputStream().read() < 0) {
                    closeQuietly(socket);
                    return true;
                }
            } catch (SocketTimeoutException e) {
                // open, nothing sent yet
            }
            socket.setSoTimeout(SOCKET_TIMEOUT);
            return false;
        } catch (IOException e) {
            closeQuietly(socket);
            return true;
        }
    }

    // ---------------------------------------------------------------------------------- command port

    private void serve(Session session) {
        try {
            Socket socket = session.socket;
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                session.lastActive = System.currentTimeMillis();
                String[] reply = handle(session, line);
                out.write(reply[0] + "\r\n" + reply[1] + "\r\n");
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            endSession(session);
        }
    }

    private void endSession(Session session) {
        closeQuietly(session.socket);
        boolean wasOwner;
        synchronized (this) {
            wasOwner = owner() == session;
            sessions.remove(session);
        }
        if (wasOwner) pushParamsToAll();
    }

    /**
     * The owner is the longest-connected client that announced a status port (before any has, the
     * longest-connected client); the others are guests.
     */
    private synchronized Session owner() {
        for (Session s : sessions) if (s.statusPort > 0) return s;
        return sessions.isEmpty() ? null : sessions.get(0);
    }

    private static String[] reply(String header, String body) {
        return new String[]{header, body};
    }

    private String[] handle(Session session, String line) {
        int q = line.indexOf('?');
        String name = q < 0 ? line : line.substring(0, q);
        Map<String, String> args = new LinkedHashMap<>();
        if (q >= 0) {
            for (String pair : line.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) args.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String body;
        try {
            body = execute(session, name, args);
        } catch (RuntimeException e) {
            body = null;
        }
        return reply(name, body == null ? FAIL : body);
    }

    private static final String OK = "ok";
    private static final String FAIL = "fail";

    /** Runs one command; null means fail. */
    private String execute(Session session, String name, Map<String, String> args) {
        String value = args.get("newValue");
        String path = args.get("path");
        switch (name) {
            case "getDeviceInfo":
                return deviceInfo();
            case "getParams":
                return paramsBody(session);
            case "setStatusPort": {
                int port = Integer.parseInt(value);
                if (port <= 0 || port > 65535) return null;
                Session before = owner();
                synchronized (this) {
                    session.statusPort = port;
                }
                if (owner() != before) pushParamsToAll();
                else pushParams(session);
                return OK;
            }
            case "ls":
                return list(path);
            case "download":
                return download(path);
            case "delete":
                return delete(path);
            case "fw_update":
                return firmwareUpdate();
            case "stop_operation":
                for (Socket s : activeTransfers) closeQuietly(s);
                return OK;
            case "format":
                return format();
            case "snapshot":
                return snapshot() != null ? OK : null;
            case "shutter":
                logUsage("shutter");
                return OK;
            case "start_video":
                return startVideo();
            case "stop_video":
                return stopVideo();
            case "setRecMode":
                return setRecMode(Integer.parseInt(value));
            case "setDateTime":
                return setDateTime(value);
            case "enableGunAngle":
                return setValue("GunAngle", value);
            default:
                if (name.startsWith("set") && value != null) return setValue(name.substring(3), value);
                return null;
        }
    }

    // ---------------------------------------------------------------------------------- identity, params

    private synchronized String deviceInfo() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("sku", SKU);
        info.put("serialNumber", SERIAL);
        info.put("softwareVersion", softwareVersion);
        info.put("hardwareVersion", HARDWARE_VERSION);
        if (options.embeddedParameters) {
            info.put("Parameters", capabilities);
            info.put("Commands", COMMANDS);
        }
        return Json.write(info);
    }

    private synchronized Map<String, Object> params(Session session) {
        Map<String, Object> p = new LinkedHashMap<>();
        boolean recording = recordingSince >= 0;
        p.put("RecMode", recMode);
        p.put("RecStatus", recording ? 1 : 0);
        p.put("RecTime", recording ? (int) ((System.currentTimeMillis() - recordingSince) / 1000) : 0);
        p.put("Battery", battery);
        p.put("ExtDC", extDc ? 1 : 0);
        p.put("AccessLevel", owner() == session ? 0 : 1);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!e.getKey().equals("Profile")) p.put(e.getKey(), e.getValue());
        }
        int index = (Integer) values.get("Profile");
        Map<String, Object> profile = new LinkedHashMap<>();
        profile.put("Index", index);
        profile.put("SelectedDistance", profileSelected.get(index));
        List<Integer> distances = new ArrayList<>();
        for (int d : profileDistances.get(index)) distances.add(d);
        profile.put("Distances", distances);
        p.put("Profile", profile);
        p.put("DateTime", format("yyyy-MM-dd HH:mm:ss", deviceNow()));
        return p;
    }

    private String paramsBody(Session session) {
        return Json.write(Collections.singletonMap("Parameters", params(session)));
    }

    /** set&lt;Key&gt;?newValue=v: only keys the device has, only values its ranges and lists allow. */
    private String setValue(String key, String raw) {
        synchronized (this) {
            int v = Integer.parseInt(raw.trim());
            if (key.equals("SelectedDistance")) {
                int index = (Integer) values.get("Profile");
                boolean known = v == -1;
                for (int d : profileDistances.get(index)) known |= d == v;
                if (!known) return null;
                profileSelected.set(index, v);
            } else {
                Map<String, Object> c = capabilities.get(key);
                if (c == null || !values.containsKey(key)) return null;
                if (c.containsKey("values")) {
                    if (!((List<?>) c.get("values")).contains(v)) return null;
                } else {
                    int min = (Integer) c.get("min"), max = (Integer) c.get("max"), step = (Integer) c.get("step");
                    if (v < min || v > max || (v - min) % step != 0) return null;
                }
                // a value the device reports as text ("0"/"1") stays text
                values.put(key, values.get(key) instanceof String ? String.valueOf(v) : (Object) v);
            }
        }
        pushParamsToAll();
        return OK;
    }

    private String setDateTime(String raw) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setLenient(false);
            long wanted = f.parse(raw.trim()).getTime();
            synchronized (this) {
                clockOffset = wanted - System.currentTimeMillis();
            }
        } catch (java.text.ParseException e) {
            return null;
        }
        pushParamsToAll();
        return OK;
    }

    private String setRecMode(int mode) {
        synchronized (this) {
            if (mode < 0 || mode > 2 || recordingSince >= 0) return null;
            recMode = mode;
        }
        pushParamsToAll();
        return OK;
    }

    private long deviceNow() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    // ---------------------------------------------------------------------------------- camera

    private String startVideo() {
        synchronized (this) {
            if (recMode == 0 || recordingSince >= 0 || videoSource == null) return null;
            recordingSince = System.currentTimeMillis();
        }
        logUsage("start_video");
        pushParamsToAll();
        return OK;
    }

    private String stopVideo() {
        File clip;
        synchronized (this) {
            if (recordingSince < 0) return null;
            recordingSince = -1;
            try {
                clip = writeMedia(".avi", videoSource, "vid_");
            } catch (IOException e) {
                return null;
            }
        }
        logUsage("stop_video " + relative(clip));
        pushParamsToAll();
        return OK;
    }

    /** Takes a photo into the current folder and tells the clients (Events: ev_saved_snapshot). */
    public File snapshot() {
        File photo;
        synchronized (this) {
            if (photoSource == null) return null;
            try {
                photo = writeMedia(".jpg", photoSource, "img_");
            } catch (IOException e) {
                return null;
            }
        }
        logUsage("snapshot " + relative(photo));
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("Type", "ev_saved_snapshot");
        event.put("Path", "1:/" + relative(photo));
        pushEvent(event);
        pushParamsToAll();
        return photo;
    }

    /** New files go to the newest img_NNNN folder; a folder holds up to 50 files, then a new one starts. */
    private synchronized File writeMedia(String extension, byte[] content, String prefix) throws IOException {
        List<File> folders = new ArrayList<>();
        for (File f : listSorted(storage)) if (f.isDirectory() && FOLDER.matcher(f.getName()).matches()) folders.add(f);
        File folder = folders.isEmpty() ? null : folders.get(folders.size() - 1);
        if (folder == null || listSorted(folder).size() >= 50) {
            int next = folder == null ? 1 : Integer.parseInt(folder.getName().substring(4)) + 1;
            folder = new File(storage, String.format(Locale.US, "img_%04d", next));
            if (!folder.mkdir()) throw new IOException("mkdir " + folder);
            folder.setLastModified(deviceNow());
        }
        File file = new File(folder, String.format(Locale.US, "%s%04d%s", prefix, ++fileCounter, extension));
        Files.write(file.toPath(), content);
        file.setLastModified(deviceNow());
        return file;
    }

    private static final Pattern FOLDER = Pattern.compile("img_\\d{4}");

    /**
     * The usage log in the card's root: info.stt holds the device's info lines, jrnl.stt one line per
     * device event; after a delete the next event writes them anew.
     */
    private synchronized void logUsage(String event) {
        File info = new File(storage, "info.stt");
        File log = new File(storage, "jrnl.stt");
        try (FileOutputStream out = new FileOutputStream(log, true)) {
            if (!info.exists()) {
                Files.write(info.toPath(), ("sku=" + SKU + "\nserial=" + SERIAL + "\nversion=" + softwareVersion + "\n").getBytes(StandardCharsets.UTF_8));
                info.setLastModified(deviceNow());
            }
            out.write((format("yyyy-MM-dd HH:mm:ss", deviceNow()) + " " + event + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        log.setLastModified(deviceNow());
    }

    private String format() {
        synchronized (this) {
            recordingSince = -1;
            for (File f : listSorted(storage)) deleteTree(f);
            fileCounter = 0;
        }
        pushParamsToAll();
        return OK;
    }

    // ---------------------------------------------------------------------------------- files

    /** "1:/" is the card's root; the rest names a folder or a file in it. Anything leading outside is refused. */
    private File resolve(String path) {
        if (path == null || !path.startsWith("1:/")) return null;
        String rest = path.substring(3);
        if (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
        if (rest.isEmpty()) return storage;
        File file = storage;
        for (String part : rest.split("/")) {
            if (part.isEmpty() || part.startsWith(".") || part.contains("\\")) return null;
            file = new File(file, part);
        }
        return file;
    }

    private synchronized String list(String path) {
        File dir = resolve(path);
        if (dir == null || !dir.isDirectory()) return null;
        List<Object> entries = new ArrayList<>();
        for (File f : listSorted(dir)) {
            Map<String, Object> e = new LinkedHashMap<>();
            if (f.isDirectory()) {
                e.put("folder", f.getName());
            } else {
                e.put("file", f.getName());
                e.put("size", f.length());
                listedSizes.put(f, f.length());
            }
            e.put("date", format("dd.MM.yy HH:mm", f.lastModified()));
            entries.add(e);
        }
        return Json.write(Collections.singletonMap("filelist", entries));
    }

    private String delete(String path) {
        synchronized (this) {
            File f = resolve(path);
            if (f == null || f.equals(storage) || !f.exists()) return null;
            if (!deleteTree(f)) return null;
        }
        pushParamsToAll();
        return OK;
    }

    /**
     * Streams the file on the transfer connection the client opened before the command. A file in a
     * media folder goes as the device type makes the client read it: with embedded Parameters all
     * chunks then END+OK (or END+FAIL on cancel) from the client; without, an ACK per chunk and END.
     * The statistics client always ACKs, so root files (.stt) always go the ACK way.
     */
    private String download(String path) {
        File file;
        synchronized (this) {
            file = resolve(path);
            if (file == null || !file.isFile()) return null;
        }
        boolean ack = !options.embeddedParameters || file.getParentFile().equals(storage);
        return startTransfer(socket -> sendFile(socket, file, ack));
    }

    private String firmwareUpdate() {
        boolean ack = !options.embeddedParameters;
        return startTransfer(socket -> receiveFirmware(socket, ack));
    }

    private interface TransferJob {
        void run(Socket socket) throws IOException;
    }

    private String startTransfer(TransferJob job) {
        Socket socket;
        try {
            socket = takeTransfer();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        if (socket == null) return null;
        activeTransfers.add(socket);
        try {
            transferPool.execute(() -> {
                try {
                    job.run(socket);
                } catch (IOException e) {
                    // the client closed or stopped the transfer
                } finally {
                    activeTransfers.remove(socket);
                    closeQuietly(socket);
                }
            });
        } catch (RejectedExecutionException e) {
            activeTransfers.remove(socket);
            closeQuietly(socket);
            return null;
        }
        return OK;
    }

    private void sendFile(Socket socket, File file, boolean ack) throws IOException {
        byte[] content = Files.readAllBytes(file.toPath());
        content = Arrays.copyOf(content, (int) Math.min(content.length, listedSizes.getOrDefault(file, (long) content.length)));
        OutputStream out = socket.getOutputStream();
        InputStream in = socket.getInputStream();
        for (int offset = 0; offset < content.length; offset += CHUNK) {
            out.write(content, offset, Math.min(CHUNK, content.length - offset));
            out.flush();
            if (ack) {
                if (!"ACK".equals(readToken(in))) return;
            } else if (in.available() > 0 && "END".equals(readToken(in))) {
                readToken(in); // FAIL: the client cancelled
                return;
            }
        }
        // ACK way: END follows the last ACK; the other way: END then OK (or FAIL). The usage log's own
        // download (a root file) is not journaled: the app deletes the log right after fetching it.
        String end = readToken(in);
        if ("END".equals(end) && (ack || "OK".equals(readToken(in))) && !file.getParentFile().equals(storage)) {
            logUsage("download " + relative(file));
        }
    }

    /**
     * The client sends no size: with ACKs a chunk shorter than 8192 bytes (or a pause after a full one)
     * ends the image; without, a pause ends it. A closed connection before that drops the image.
     */
    private void receiveFirmware(Socket socket, boolean ack) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        byte[] buffer = new byte[CHUNK];
        while (true) {
            int n = readChunk(socket, in, buffer, image.size() == 0 ? SOCKET_TIMEOUT : IDLE_MILLIS);
            if (n < 0) return; // closed: cancelled or failed, nothing is kept
            if (n == 0) break;
            image.write(buffer, 0, n);
            if (ack) {
                out.write("ACK\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                if (n < CHUNK) break;
            }
        }
        String answer = install(image.toByteArray());
        out.write(answer.getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** Reads up to a chunk; stops early on a pause. -1: closed before any byte; 0: a pause before any byte. */
    private static int readChunk(Socket socket, InputStream in, byte[] buffer, int firstWait) throws IOException {
        int total = 0;
        socket.setSoTimeout(firstWait);
        while (total < buffer.length) {
            int n;
            try {
                n = in.read(buffer, total, buffer.length - total);
            } catch (SocketTimeoutException e) {
                break;
            }
            if (n < 0) return total == 0 ? -1 : total;
            total += n;
            socket.setSoTimeout(IDLE_MILLIS);
        }
        return total;
    }

    private static final Pattern FIRMWARE_HEADER = Pattern.compile("sku=(\\S+) version=(\\d+\\.\\d+\\.\\d+)");

    /**
     * Keeps every received image. An image whose first line reads "sku=&lt;sku&gt; version=a.b.c" is installed
     * when the sku is this device's (END, OK: updated) and refused otherwise (END, FAIL); any other image is
     * kept to be applied later (END, END, OK: sent).
     */
    private String install(byte[] image) {
        synchronized (this) {
            firmwareImages.add(image);
            try {
                Files.write(new File(firmwareDir, String.format(Locale.US, "image_%02d.bin", firmwareImages.size())).toPath(), image);
            } catch (IOException e) {
                return "END\r\nFAIL\r\n";
            }
        }
        int end = 0;
        while (end < image.length && end < 80 && image[end] != '\n') end++;
        Matcher m = FIRMWARE_HEADER.matcher(new String(image, 0, end, StandardCharsets.US_ASCII).trim());
        if (m.matches()) {
            if (!m.group(1).equals(SKU)) {
                logUsage("fw_update refused sku=" + m.group(1));
                return "END\r\nFAIL\r\n";
            }
            synchronized (this) {
                softwareVersion = m.group(2);
            }
            logUsage("fw_update installed version=" + m.group(2));
            return "END\r\nOK\r\n";
        }
        logUsage("fw_update stored bytes=" + image.length);
        return "END\r\nEND\r\nOK\r\n";
    }

    /** A token ends at CR or LF (the client ends some with a lone CR); null when the connection ends. */
    private static String readToken(InputStream in) throws IOException {
        StringBuilder token = new StringBuilder();
        while (true) {
            int c = in.read();
            if (c < 0) return token.length() == 0 ? null : token.toString();
            if (c == '\r' || c == '\n') {
                if (token.length() > 0) return token.toString();
            } else {
                token.append((char) c);
            }
        }
    }

    // ---------------------------------------------------------------------------------- pushes

    private void pushParams(Session session) {
        if (session.statusPort > 0) send(session, "getParams", paramsBody(session));
    }

    /** Sends the current params to every client that announced its status port. */
    public void pushParamsToAll() {
        for (Session s : snapshotSessions()) pushParams(s);
    }

    private void pushEvent(Map<String, Object> event) {
        String body = Json.write(Collections.singletonMap("Event", event));
        for (Session s : snapshotSessions()) if (s.statusPort > 0) send(s, "Events", body);
    }

    private synchronized List<Session> snapshotSessions() {
        return new ArrayList<>(sessions);
    }

    private void send(Session session, String header, String body) {
        byte[] data = (header + "\r\n" + body + "\r\n").getBytes(StandardCharsets.UTF_8);
        if (data.length > 1024) System.err.println("device stand-in: push over 1024 bytes (" + data.length + ")");
        try {
            pushSocket.send(new DatagramPacket(data, data.length, session.socket.getInetAddress(), session.statusPort));
        } catch (IOException e) {
            // a push is best effort, like on the device
        }
    }

    // ---------------------------------------------------------------------------------- device-side actions

    public synchronized void setBattery(int level) {
        battery = level;
    }

    public synchronized void setExternalPower(boolean on) {
        extDc = on;
    }

    /** The Wi-Fi is switched off on the device: clients are told (ev_wifi_off) and dropped; nobody gets in. */
    public void wifiOff() {
        pushEvent(Collections.singletonMap("Type", "ev_wifi_off"));
        radioOn = false;
        for (Session s : snapshotSessions()) endSession(s);
    }

    public void wifiOn() {
        radioOn = true;
    }

    /** The device is switched off: clients are told (ev_power_off), then the server stops. */
    public void powerOff() {
        pushEvent(Collections.singletonMap("Type", "ev_power_off"));
        close();
    }

    // ---------------------------------------------------------------------------------- state for tests

    public File storage() {
        return storage;
    }

    public synchronized String softwareVersion() {
        return softwareVersion;
    }

    /** The current value of a reported parameter (as the device would report it to its owner), or null. */
    public Object param(String key) {
        return params(owner()).get(key);
    }

    public synchronized List<byte[]> firmwareImages() {
        return new ArrayList<>(firmwareImages);
    }

    public synchronized int sessionCount() {
        return sessions.size();
    }

    // ---------------------------------------------------------------------------------- lifecycle

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        closeQuietly(commandServer);
        closeQuietly(transferServer);
        for (Session s : snapshotSessions()) closeQuietly(s.socket);
        Socket s;
        while ((s = pendingTransfers.pollFirst()) != null) closeQuietly(s);
        for (Socket t : activeTransfers) closeQuietly(t);
        pusher.shutdownNow();
        sessionPool.shutdownNow();
        transferPool.shutdownNow();
        try {
            commandAcceptor.join(2000);
            transferAcceptor.join(2000);
            sessionPool.awaitTermination(2, TimeUnit.SECONDS);
            transferPool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        pushSocket.close();
        if (tempStorage) deleteTree(storage.getParentFile());
    }

    private static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static List<File> listSorted(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return new ArrayList<>();
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list);
        return list;
    }

    private static boolean deleteTree(File f) {
        for (File child : listSorted(f)) deleteTree(child);
        return f.delete();
    }

    private String relative(File f) {
        return storage.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** The JSON the device writes: maps (in order), lists, strings, numbers. */
    static final class Json {
        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object value) {
            if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    string(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) value) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                sb.append(value);
            } else if (value == null) {
                sb.append("null");
            } else {
                string(sb, value.toString());
            }
        }

        private static void string(StringBuilder sb, String s) {
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------------------------- main

    public static void main(String[] args) throws Exception {
        Options options = new Options();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--storage": options.storage = new File(args[++i]); break;
                case "--media": options.media = new File(args[++i]); break;
                case "--legacy": options.embeddedParameters = false; break;
                case "--push-ms": options.pushPeriodMillis = Long.parseLong(args[++i]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        DeviceServer server = start(InetAddress.getLoopbackAddress(), options);
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("device stand-in: sku " + SKU + " on 127.0.0.1:" + options.commandPort + " (commands), "
                + options.transferPort + " (transfers), storage " + server.storage());
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.closed && (line = console.readLine()) != null) {
            String[] word = line.trim().split("\\s+");
            switch (word[0]) {
                case "snapshot": System.out.println(server.snapshot()); break;
                case "battery": server.setBattery(Integer.parseInt(word[1])); server.pushParamsToAll(); break;
                case "extdc": server.setExternalPower("1".equals(word[1])); server.pushParamsToAll(); break;
                case "wifi-off": server.wifiOff(); break;
                case "wifi-on": server.wifiOn(); break;
                case "power-off": case "quit": server.powerOff(); break;
                default: if (!word[0].isEmpty()) System.out.println("?");
            }
        }
        // stdin closed (run in the background): serve until stopped
        while (!server.closed) Thread.sleep(1000);
    }
}
