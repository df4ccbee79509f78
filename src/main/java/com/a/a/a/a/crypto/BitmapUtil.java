package com.a.a.a.a.crypto;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap to PNG bytes, as the WeChat share thumbnail takes them.
 */
public class BitmapUtil {
    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            // With recycle true the caller must not use the bitmap afterwards.
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
