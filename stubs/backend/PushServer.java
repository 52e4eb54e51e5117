package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's push server (the real one can't be had). Route HTTP on 127.0.0.1:18081
 * ({@code GET /v1.0/kcm/route/route/<uuid>} answers {@code {"k":"127.0.0.1:18082"}},
 * {@code POST /v2.0/kcm/route/apps/register/<deviceid>} keeps the device's app info) and the
 * framed TCP socket on 18082: frames are 0x10, op, 16-bit big-endian length, JSON body. Op 01
 * registers the client's service id and app list, 02 is a heartbeat (answered 0x82), 03 carries a
 * message {@code {"k":[id,text]}} which the client acknowledges with 83, 04 checks the link and is
 * answered with 84. {@link #send} pushes a message to a connected client.
 */
public final class PushServer {
    public static final String HOST = "127.0.0.1";
    public static final int ROUTE_PORT = 18081;
    public static final int SOCKET_PORT = 18082;

    private static HttpServer route;
    private static ServerSocket socket;

    /** One connected client: its service id and the tags and app ids it registered. */
    static final class Client {
        final Socket socket;
        volatile String serviceId = "";
        volatile JSONArray registrations = new JSONArray();
        volatile long lastSeen = Catalog.now();

        Client(Socket socket) {
            this.socket = socket;
        }

        boolean matches(String key) {
            if (key == null || key.equals(serviceId)) {
                return true;
            }
            for (int i = 0; i < registrations.length(); i++) {
                JSONArray r = registrations.optJSONArray(i);
                for (int j = 0; r != null && j < r.length(); j++) {
                    if (key.equals(r.optString(j))) {
                        return true;
                    }
                }
            }
            return false;
        }

        synchronized void write(int op, String body) throws IOException {
            byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            byte[] frame = new byte[4 + b.length];
            frame[0] = 0x10;
            frame[1] = (byte) op;
            frame[2] = (byte) (b.length >> 8);
            frame[3] = (byte) b.length;
            System.arraycopy(b, 0, frame, 4, b.length);
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
        }
    }

    private static final Set<Client> CLIENTS = ConcurrentHashMap.newKeySet();
    /** Devices registered over HTTP: device id to the posted app info. */
    private static final Map<String, JSONObject> DEVICES = new LinkedHashMap<>();
    /** Message id to its state: "sent" until the client's 83 arrives, then "acked". */
    private static final Map<Integer, String> DELIVERY = new ConcurrentHashMap<>();
    private static final AtomicInteger MESSAGE_IDS = new AtomicInteger(100);

    private PushServer() {
    }

    /** Binds route HTTP and the socket once per JVM; later calls do nothing. */
    public static synchronized void ensureStarted() {
        if (route != null || System.getProperties().containsKey("backend.push.started")) {
            return;
        }
        HttpServer s = null;
        try {
            s = HttpServer.create(new InetSocketAddress(HOST, ROUTE_PORT), 0);
            s.createContext("/", PushServer::handleRoute);
            s.setExecutor(Executors.newSingleThreadExecutor(r -> daemon(r, "push-route")));
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(HOST, SOCKET_PORT), 50);
            s.start();
            route = s;
            socket = ss;
            daemon(PushServer::acceptLoop, "push-accept").start();
            System.getProperties().put("backend.push.started", Boolean.TRUE);
        } catch (IOException e) {
            if (s != null) {
                s.stop(0);
            }
            throw new IllegalStateException("push stand-in cannot bind " + HOST + ":" + ROUTE_PORT + "/" + SOCKET_PORT, e);
        }
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("push route on " + ROUTE_PORT + ", socket on " + SOCKET_PORT);
        Thread.currentThread().join();
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    // ------------------------------------------------------------------ route HTTP

    private static void handleRoute(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String answer;
        if (path.startsWith("/v1.0/kcm/route/route/")) {
            answer = json("k", HOST + ":" + SOCKET_PORT);
        } else if (path.startsWith("/v2.0/kcm/route/apps/register/") && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String device = path.substring("/v2.0/kcm/route/apps/register/".length());
            String body = read(ex.getRequestBody());
            JSONObject info;
            try {
                info = new JSONObject(body).optJSONObject("appinfo");
            } catch (JSONException e) {
                info = null;
            }
            if (device.isEmpty() || info == null) {
                answer = "{\"code\":\"1\",\"msg\":\"参数错误\"}";
            } else {
                synchronized (DEVICES) {
                    DEVICES.put(device, info);
                }
                answer = "{\"code\":\"0\",\"msg\":\"注册成功\"}";
            }
        } else {
            answer = "{\"code\":\"404\",\"msg\":\"unknown\"}";
        }
        byte[] b = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private static String json(String k, String v) {
        JSONObject o = new JSONObject();
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    // ------------------------------------------------------------------ framed socket

    private static void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Client c = new Client(s);
                CLIENTS.add(c);
                daemon(() -> serve(c), "push-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Client c) {
        try (Socket s = c.socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int version = in.read();
                if (version < 0) {
                    break;
                }
                int op = in.readUnsignedByte();
                int len = in.readUnsignedShort();
                byte[] body = new byte[len];
                in.readFully(body);
                c.lastSeen = Catalog.now();
                if (version != 0x10) {
                    continue;
                }
                handleFrame(c, op, new String(body, StandardCharsets.UTF_8).trim());
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            CLIENTS.remove(c);
        }
    }

    private static void handleFrame(Client c, int op, String body) throws IOException {
        switch (op) {
            case 0x01: {
                // {"<service uuid>": [[tag, appUuid, version, channel, statusClass], ...]}
                try {
                    JSONObject o = new JSONObject(body);
                    Iterator<?> keys = o.keys();
                    if (keys.hasNext()) {
                        String id = (String) keys.next();
                        c.serviceId = id;
                        JSONArray regs = o.optJSONArray(id);
                        c.registrations = regs == null ? new JSONArray() : regs;
                    }
                } catch (JSONException e) {
                    // not a registration; ignored
                }
                break;
            }
            case 0x02:
                c.write(0x82, "");
                break;
            case 0x83:
            case 0x84: {
                try {
                    JSONArray k = new JSONObject(body).optJSONArray("k");
                    if (op == 0x83 && k != null && k.length() > 0) {
                        DELIVERY.put(k.optInt(0), "acked");
                    }
                } catch (JSONException e) {
                    // ignored
                }
                break;
            }
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ sending

    /**
     * Sends a message (the text the app's push receiver parses, e.g.
     * {@code {"type":"msg","data":{"scheme":"kxplane://message.center","content":"..."}}}) to every
     * connected client whose service id, tag or app id equals {@code target} (null: all). Returns
     * the message id, or -1 when no client matched.
     */
    public static int send(String target, String message) {
        int id = MESSAGE_IDS.incrementAndGet();
        JSONArray k = new JSONArray();
        k.put(id);
        k.put(message);
        JSONObject body = new JSONObject();
        try {
            body.put("k", k);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        boolean sent = false;
        for (Client c : new ArrayList<>(CLIENTS)) {
            if (c.matches(target)) {
                try {
                    c.write(0x03, body.toString());
                    sent = true;
                } catch (IOException e) {
                    CLIENTS.remove(c);
                }
            }
        }
        if (!sent) {
            return -1;
        }
        DELIVERY.put(id, "sent");
        return id;
    }

    /** Asks every connected client to answer a link check (op 04, answered by 84). */
    public static int checkLinks() {
        int n = 0;
        for (Client c : new ArrayList<>(CLIENTS)) {
            try {
                c.write(0x04, "");
                n++;
            } catch (IOException e) {
                CLIENTS.remove(c);
            }
        }
        return n;
    }

    /** True once the client acknowledged the message (op 83). */
    public static boolean acknowledged(int messageId) {
        return "acked".equals(DELIVERY.get(messageId));
    }

    /** Service ids of the connected clients that registered. */
    public static List<String> connectedClients() {
        List<String> ids = new ArrayList<>();
        for (Client c : CLIENTS) {
            if (!c.serviceId.isEmpty()) {
                ids.add(c.serviceId);
            }
        }
        return ids;
    }

    /** Device ids registered over HTTP. */
    public static List<String> registeredDevices() {
        synchronized (DEVICES) {
            return new ArrayList<>(DEVICES.keySet());
        }
    }
}
