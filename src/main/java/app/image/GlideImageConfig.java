package app.image;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.e_2;

import imaging.ImageEngine;

/**
 * Holds the bitmap pool given at construction; the final field cannot be replaced afterwards.
 */
public final class GlideImageConfig {
    private final e_2 bitmapPool;

    public GlideImageConfig(ImageEngine engine, e_2 bitmapPool, DecodeFormat decodeFormat) {
        new Handler(Looper.getMainLooper());
        this.bitmapPool = bitmapPool;
    }
}
