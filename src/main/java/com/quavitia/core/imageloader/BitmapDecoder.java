/*
 * Decodes bitmaps with BitmapFactory; decodeFile opens the path, delegates to decodeStream and
 * closes the stream itself.
 */
package com.quavitia.core.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {
    /**
     * Returns null when the stream cannot be decoded and leaves closing the stream to the caller;
     * DecodeOptions is a BitmapFactory.Options, so it passes straight to the decoder.
     */
    public static Bitmap decodeStream(InputStream is, Rect outPadding, DecodeOptions options) {
        Bitmap bm = null;
        Bitmap result = null;
        bm = BitmapFactory.decodeStream(is, outPadding, options);
        if (bm != null) {
            result = bm;
        }

        return result;

    }

    /**
     * A missing file is logged and yields null; the finally block closes the stream even if
     * decoding throws.
     */
    public static Bitmap decodeFile(String filePath, DecodeOptions options) {
        Bitmap bm = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(filePath));
            try {
                bm = decodeStream(fileInputStream, null, options);
            } finally {
                try {
                    fileInputStream.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bm;

    }
}
