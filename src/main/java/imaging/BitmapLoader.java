package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads bitmaps from files (sampled down to a maximum size) or assets, and saves them as JPEG.
 */
public class BitmapLoader {
    private static final int DEFAULT_MAX_SIZE = 1024;

    /**
     * Decodes the file at path with the largest power-of-two sample size that keeps both sides at
     * least maxWidth x maxHeight, or the whole image when it is smaller. Null when it can't be read.
     */
    public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decode(String path, int maxWidth, int maxHeight) {
        return loadBitmap(path, maxWidth, maxHeight);
    }

    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        return loadBitmap(path, maxWidth, maxHeight);
    }

    public static Bitmap decodeSampled(String path, int maxWidth, int maxHeight) {
        return loadBitmap(path, maxWidth, maxHeight);
    }

    public static Bitmap load(String path, int maxWidth, int maxHeight) {
        return loadBitmap(path, maxWidth, maxHeight);
    }

    /**
     * The image at path as a list: empty when it can't be read.
     */
    public static List<Bitmap> loadBitmaps(String path) {
        List<Bitmap> bitmaps = new ArrayList<>();
        Bitmap bitmap = loadBitmap(path, DEFAULT_MAX_SIZE, DEFAULT_MAX_SIZE);
        if (bitmap != null) {
            bitmaps.add(bitmap);
        }
        return bitmaps;
    }

    /**
     * Loads a file path, or else an asset path, at full size; null when neither exists.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        if (path == null) {
            return null;
        }
        if (new File(path).isFile()) {
            return BitmapFactory.decodeFile(path);
        }
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes bitmap as a JPEG to path, creating its folder; false when it can't be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveToFile(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path);
    }
}
