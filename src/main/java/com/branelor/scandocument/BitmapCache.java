package com.branelor.scandocument;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded page images by path, holding at most maxBytes of pixels; the least recently used go
 * first.
 */
public class BitmapCache extends LruCache<String, Bitmap>
{
    public BitmapCache(int maxBytes)
    {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String path, Bitmap bitmap)
    {
        // Counts bytes, so maxBytes bounds pixel memory. For example, 1000 x 1000 ARGB_8888 counts
        // 4,000,000.
        return bitmap.getByteCount();
    }
}
