/*
 * Shares plain text through the system's app chooser; init needs no setup.
 */
package com.quavitia.plane2.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quavitia.plane2.module.thirdparty.ModuleContract;

/**
 * Shares a text through the apps the system offers.
 */
public class ShareModule implements ModuleContract<ShareModule> {

    public void init(Context context) {
    }

    public void share(Activity activity, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The title is put before the content, so apps that read only EXTRA_TEXT still get it. A
        // null part becomes the word "null" through string concatenation.
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + content);
        // Wrapping the intent in createChooser shows the picker each time, titled with the share
        // title.
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
