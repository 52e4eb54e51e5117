/*
 * Download callbacks that pass their work to the main thread through a Handler on the main looper.
 * On completion, the thread is detached from the service and an install view intent for the
 * downloaded file is started as a new task. On failure, only the detach runs, and progress reports
 * are ignored.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalritec.services.download.DownloadService;

import java.io.File;

/** A finished download is offered for installing; either way its thread leaves the service. */
public class ServiceDownloadCallback implements DownloadCallback {

    private final DownloadService service;
    /**
     * Bound to the main looper, so the posted runnables run on the UI thread whichever thread
     * calls the callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ServiceDownloadCallback(DownloadService service) {
        this.service = service;
    }

    @Override
    public void onProgress(DownloadThread thread, int percent) {
    }

    @Override
    public void onComplete(final DownloadThread thread, final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The detach comes before the install attempt, so the thread leaves the service
                // even when no activity can handle the intent.
                DownloadService.detachThreadFrom(service, thread);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // Needed because the intent is started from a service, which has no task of its
                // own to start it in.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    service.startActivity(install);
                } catch (ActivityNotFoundException e) {
                    // When no installer can handle the intent, the error is only printed.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onFailed(final DownloadThread thread) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadService.detachThreadFrom(service, thread);
            }
        });
    }
}
