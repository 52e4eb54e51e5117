package com.quavitia.core.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.quavitia.TestHost;
import com.quavitia.core.KxApplication;
import com.quavitia.model.ForceUpdateQueryAction;
import com.quavitia.model.QuavitiaDownloadService;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** An image not yet cached is downloaded through the download service and then shown. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void downloadedImageIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device has room on its storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Bitmap logo = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        String url = TestHost.serve("/image/ota/ctrip.png", png.toByteArray());

        // built as the flight list builds it (no disk cache): the download goes to the loader's
        // own folder, external storage not being mounted
        ImageLoader loader = ImageLoader.newBuilder()
                .setDownloadQueue(new ForceUpdateQueryAction((KxApplication) app))
                .setContext(app)
                .setMemorySize(1000000)
                .setDownloadType(1)
                .build();
        final ImageView view = new ImageView(app);
        loader.displayImage(url, view);

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(QuavitiaDownloadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(QuavitiaDownloadService.class, start).create().startCommand(0, 1);

        Bitmap shown = TestHost.await(() -> view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null);
        assertNotNull(shown);
        assertEquals(6, shown.getWidth());
        loader.close();
    }
}
