package unnamed;

import java.io.File;

/** Told how a download goes. */
public interface DownloadCallback {
    void onProgress(DownloadThread thread, int percent);

    void onComplete(DownloadThread thread, File file);

    void onFailed(DownloadThread thread);
}
