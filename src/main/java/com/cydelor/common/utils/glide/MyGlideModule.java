/*
 * Configures Glide so the in-memory resource cache and the bitmap pool are each LRU-bounded to the
 * same byte size, and registers no extra components.
 */
package com.cydelor.common.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 5 × 1024 × 1024 = 5,242,880 bytes, used as the cap for both the memory cache and the
        // bitmap pool.
        int cacheSize = 1024 * 1024 * 5;
        int mBitmapPoolSize = (int) (cacheSize);
        builder.setMemoryCache(new LruResourceCache(cacheSize));
        builder.setBitmapPool(new LruBitmapPool(mBitmapPoolSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }
}
