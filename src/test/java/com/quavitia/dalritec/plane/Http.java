package com.quavitia.dalritec.plane;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** Asks the backend stand-in directly, the way the app's query helper does (GET, older form). */
final class Http {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Http() {
    }

    static String get(String action, String query) throws Exception {
        // The query string is appended as given, so callers must encode any values themselves.
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.ROOT + "/" + action + "/android/3/?" + query)
                .openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // With a non-empty buffer, read returns at least one byte or -1, so the test against 0
            // stops only at end of stream.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** A day some days ahead, as the app writes it ("2024-5-3"). */
    static String dayAhead(int days) {
        // A fixed GMT+8 zone keeps the day from depending on the host's zone.
        java.util.Calendar c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8"));
        c.add(java.util.Calendar.DAY_OF_MONTH, days);
        // Calendar months are 0-based, hence the +1. add carries across month and year ends, and
        // no field is zero padded.
        return c.get(java.util.Calendar.YEAR) + "-" + (c.get(java.util.Calendar.MONTH) + 1) + "-"
                + c.get(java.util.Calendar.DAY_OF_MONTH);
    }
}
