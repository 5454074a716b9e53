/*
 * Creates the image loader's caches when first needed: kind 0 the memory cache, kind 1 the disk
 * cache in the app's cache folder.
 */
package app.cache;

import android.content.Context;

import coil.disk.DiskCache;
import coil.memory.MemoryCache;

import java.io.File;

import kotlin.jvm.functions.Function0;

public final class CacheProvider implements Function0 {
    public final Context context;
    public final int kind;

    public CacheProvider(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind == 0) {
            return new MemoryCache.Builder(context).build();
        }
        return new DiskCache.Builder().directory(new File(context.getCacheDir(), "image_cache")).build();
    }
}
