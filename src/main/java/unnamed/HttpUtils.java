/*
 * Reads an HttpEntity's body into a String. A null entity or content gives null, and a content
 * encoding naming gzip wraps the stream for unzipping. The bytes are copied in 4 KB chunks,
 * decoded as UTF-8, and the stream is closed in every case.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/** Reads an HTTP answer body as UTF-8 text, unzipping it when the server sent it gzip-encoded. */
public class HttpUtils {

    public static String httpEntityToString(HttpEntity entity) throws IOException {
        if (entity == null) {
            return null;
        }
        InputStream in = entity.getContent();
        if (in == null) {
            return null;
        }
        Header encoding = entity.getContentEncoding();
        // The check ignores case and matches anywhere in the value, so "GZIP" and "x-gzip" both
        // unzip.
        if (encoding != null && encoding.getValue() != null
                && encoding.getValue().toLowerCase().contains("gzip")) {
            in = new GZIPInputStream(in);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The text is always decoded as UTF-8, whatever charset the entity declares.
            return out.toString("UTF-8");
        } finally {
            // Closing in finally also releases the stream when a read throws.
            in.close();
        }
    }
}
