/*
 * Computes the download folder once, when the class loads, and creates it on demand.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** The folder downloaded APKs go to, on the external storage. */
public final class DownloadStorage {

    public static final String path = new File(Environment.getExternalStorageDirectory(), "dalritec/download").getAbsolutePath();

    private DownloadStorage() {
    }

    public static void mkdir() throws IOException {
        File dir = new File(path);
        // Also throws when a plain file already holds that path, since it is not a folder and
        // cannot be made one.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + path);
        }
    }
}
