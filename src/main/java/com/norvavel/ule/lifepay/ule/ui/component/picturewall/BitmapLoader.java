/*
 * Loads and caches bitmaps for the picture wall through static state. init stores the tile size
 * unit and spacing, builds a fixed thread pool and sets a cache directory under external storage.
 * loaderBitmap then submits one PictureWallImageTask per URL to that pool, along with the caller's
 * Handler and attribute object. The file cache maps a URL to a file named after its last path
 * segment, and getBmpType chooses the compression format from that name's suffix. After release,
 * loaderBitmap throws until init runs again.
 */
package com.norvavel.ule.lifepay.ule.ui.component.picturewall;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.norvavel.ule.api.base.util.UleLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {
    private static String CACHE_FILE_PATH;

    public static final int BITMAP_LOADED = 0;
    public static final int BITMAP_LOAD_ERR = 1;

    private static boolean initialized = false;
    private static int bitmapSizeUnit = 0;
    private static int bitmapSpacing = 0;
    private static ExecutorService threadPool = null;

    /**
     * A repeated call replaces unit and spacing and swaps in a new pool. shutdown still runs the
     * tasks already queued on the old pool, so earlier loads finish with the settings they were
     * given.
     */
    public static void init(int bitmap_size_unit, int bitmap_spacing,
                            int thread_pool_size) {
        if (!initialized) {
            bitmapSizeUnit = bitmap_size_unit;
            bitmapSpacing = bitmap_spacing;
            threadPool = Executors.newFixedThreadPool(thread_pool_size);
            initialized = true;
        } else {
            bitmapSizeUnit = bitmap_size_unit;
            bitmapSpacing = bitmap_spacing;
            if (threadPool != null)
                threadPool.shutdown();
            threadPool = Executors.newFixedThreadPool(thread_pool_size);
        }
        CACHE_FILE_PATH = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/ULE/Cache/";
    }

    /**
     * Throws before init or after release. The task captures the unit and spacing in effect at
     * submission.
     */
    public static void loaderBitmap(String image_url, Handler handler,
                                    Object attriubtes) throws Exception {
        if (!initialized)
            throw new Exception("BitmapLoader is not initialized");
        PictureWallImageTask task = new PictureWallImageTask(image_url, handler,
                bitmapSizeUnit, bitmapSpacing, attriubtes);
        threadPool.execute(task);
    }

    public static Bitmap getBitmapFromFile(String image_url) {

        String file_name = getBmpFileName(image_url);
        return file_name == null ? null : BitmapFactory.decodeFile
                (CACHE_FILE_PATH + file_name);
    }

    /**
     * An existing file is never overwritten, so the first copy saved under a name wins. Bitmaps
     * are written at quality 100.
     */
    public static void saveBitmapToFile(Bitmap bmp, String iamge_url) {
        String file_name = getBmpFileName(iamge_url);
        if (file_name == null)
            return;
        Bitmap.CompressFormat type = getBmpType(file_name);
        if (type != null) {
            File f = new File(CACHE_FILE_PATH + file_name);
            if (f.exists()) {
                return;
            }
            FileOutputStream out = null;
            try {
                f.createNewFile();
                out = new FileOutputStream(f);
                bmp.compress(type, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                UleLog.excaption(e);
            } catch (IOException e) {
                UleLog.excaption(e);
            } finally {
                if (out != null)
                    try {
                        out.close();
                    } catch (IOException e) {
                        UleLog.excaption(e);
                    }
            }
        }
    }

    /**
     * Returns everything after the last slash: a URL ending in /img/b.png gives b.png. With no
     * slash, lastIndexOf gives -1 and the whole string is returned. Any query string stays in the
     * name.
     */
    public static String getBmpFileName(String image_url) {
        if (image_url == null)
            return null;
        int last_slash = image_url.lastIndexOf("/");
        return image_url.substring(last_slash + 1);

    }

    /**
     * Falls back to JPEG when the upper-cased suffix is not a CompressFormat constant name. b.png
     * gives PNG, but b.jpg gives JPG, which valueOf rejects with IllegalArgumentException, so JPEG
     * is used. A name without a dot is taken whole as the suffix.
     */
    public static Bitmap.CompressFormat getBmpType(String file_name) {
        if (file_name == null)
            return null;
        int last_dot = file_name.lastIndexOf(".");
        String suffix = file_name.substring(last_dot + 1);

        // default value is JPEG
        Bitmap.CompressFormat retVal = Bitmap.CompressFormat.JPEG;
        try {
            retVal = Bitmap.CompressFormat.valueOf(suffix.toUpperCase());
        } catch (Exception e) {
            // suffix is not a known format name
            UleLog.excaption(e);
            retVal = Bitmap.CompressFormat.JPEG;
        }
        if (retVal == null) {
            retVal = Bitmap.CompressFormat.JPEG;
        }
        return retVal;
    }

    public static void release() {
        if (threadPool != null) {
            threadPool.shutdown();
            threadPool = null;
        }
        initialized = false;
    }
}
