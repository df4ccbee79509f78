/*
 * Crops every image Glide loads into a circle: the centered square on the shorter side is cut out,
 * then painted through a clamped bitmap shader as a filled circle onto an ARGB_8888 bitmap taken
 * from Glide's pool when possible. The requested output width and height are not used, so the
 * result's side always equals the shorter side of the source.
 */
package com.renvifen.mediapack.allvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideCircleTransform extends BitmapTransformation {
    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return circleCrop(pool, toTransform);
    }

    private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        int size = Math.min(source.getWidth(), source.getHeight()); //此处是获取长宽中的小值作为圆的直径，如果图片大小不一，此处可以依自己需求改良修改
        // Centers the square crop: for a 300x200 source, size is 200, x is (300-200)/2 = 50 and y
        // is 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // Reuses a pooled bitmap of exactly this size and config when Glide has one; otherwise a
        // new one is allocated.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);//着色器
        paint.setShader(shader);
        paint.setAntiAlias(true);//是否抗锯齿
        // The circle is centered with radius half the side, so it touches all four edges and only
        // pixels inside it are painted.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);//画一个圆

        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key, and since it depends only on the class, every
        // instance counts as the same transformation.
        return getClass().getName();
    }
}
