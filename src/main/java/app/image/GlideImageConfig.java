/*
 * Keeps the Glide BitmapPool passed to its constructor in a final field, so the reference cannot
 * change after construction.
 */
package app.image;

import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import com.bumptech.glide.load.engine.cache.MemoryCache;

public final class GlideImageConfig {
    private final BitmapPool bitmapPool;

    public GlideImageConfig(MemoryCache engine, BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        new Handler(Looper.getMainLooper());
        this.bitmapPool = bitmapPool;
    }
}
