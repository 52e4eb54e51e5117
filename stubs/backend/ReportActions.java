package backend;

import backend.BackendServer.Json;
import backend.BackendServer.Req;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * The analytics and monitor hosts: getCollectConfig (the collection switches), appevent.php (the
 * event log uploads) and broker-service (the monitor's batches, CATDOT_URL). What the uploads
 * bring is kept.
 */
public final class ReportActions {
    private static final String RECEIVED_KEY = "backend.reports.received";

    private ReportActions() {
    }

    static void register() {
        BackendServer.register("getCollectConfig", ReportActions::collectConfig);
        BackendServer.register("appevent.php", ReportActions::appEvent);
        BackendServer.register("broker-service", ReportActions::batch);
    }

    /**
     * What arrived, by kind ("appevent": event log lines, "batch": monitor batches). JVM-wide, as
     * Store.markPaid, so a test in another class loader than the serving one reads the live list.
     */
    @SuppressWarnings("unchecked")
    public static List<String> received(String kind) {
        Properties p = System.getProperties();
        synchronized (p) {
            Map<String, List<String>> all = (Map<String, List<String>>) p.get(RECEIVED_KEY);
            if (all == null) {
                all = new HashMap<>();
                p.put(RECEIVED_KEY, all);
            }
            return all.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
        }
    }

    /** Collection for Android clients from the oldest version still served, every session. */
    static Object collectConfig(Req req) {
        JSONArray none = new JSONArray();
        return Json.ok(Json.of("enable", "2", "rate", "100", "version", InfoActions.MIN_VERSION, "login", "0",
                "promotion", "0", "local", none, "channel", none, "device", new JSONArray().put("android"),
                "server", none, "network", none));
    }

    /** An event log upload: "logs" is the log file, gzip in Base64; each of its lines is kept. */
    static Object appEvent(Req req) throws IOException {
        byte[] gz;
        try {
            gz = Base64.getDecoder().decode(req.get("logs"));
        } catch (IllegalArgumentException e) {
            return Json.fail(10006, "日志无法读取");
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
            in.transferTo(text);
        } catch (IOException e) {
            return Json.fail(10006, "日志无法读取");
        }
        int n = 0;
        for (String line : text.toString(StandardCharsets.UTF_8.name()).split("\n")) {
            if (!line.isEmpty()) {
                received("appevent").add(line);
                n++;
            }
        }
        return Json.ok(Json.of("count", n));
    }

    /** A monitor batch: the header line, then one line per request; kept as it came. */
    static Object batch(Req req) {
        received("batch").add(req.params.get("_body"));
        return Json.ok(null);
    }
}
