package com.cydelor.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 位图合成与回收
 */
public class BitmapUtils {

    /**
     * 把 second 接在 first 之后合成一张新位图。
     *
     * @param horizontal true 横向拼接（两图垂直居中），false 纵向拼接（水平居中）
     * @param overlap    true 时两图重叠 space 像素，false 时中间留出 space 像素
     */
    public static Bitmap combineBitmaps(Bitmap first, Bitmap second, boolean horizontal, boolean overlap, int space) {
        int step = overlap ? -space : space;
        int width = horizontal ? first.getWidth() + second.getWidth() + step : Math.max(first.getWidth(), second.getWidth());
        int height = horizontal ? Math.max(first.getHeight(), second.getHeight()) : first.getHeight() + second.getHeight() + step;
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (horizontal) {
            canvas.drawBitmap(first, 0, (height - first.getHeight()) / 2f, null);
            canvas.drawBitmap(second, first.getWidth() + step, (height - second.getHeight()) / 2f, null);
        } else {
            canvas.drawBitmap(first, (width - first.getWidth()) / 2f, 0, null);
            canvas.drawBitmap(second, (width - second.getWidth()) / 2f, first.getHeight() + step, null);
        }
        return result;
    }

    /**
     * 以 background 拉伸铺满作为背景，target 四周留 padding 像素后居中绘制。
     */
    public static Bitmap addBackground(Bitmap background, Bitmap target, int padding) {
        int width = target.getWidth() + padding * 2;
        int height = target.getHeight() + padding * 2;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(background, null, new Rect(0, 0, width, height), null);
        canvas.drawBitmap(target, padding, padding, null);
        return result;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** True when the file at path is missing or cannot be read as a picture. */
    public static boolean isInvalidImage(String path) {
        if (path == null || path.isEmpty() || !new java.io.File(path).exists()) {
            return true;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth <= 0 || options.outHeight <= 0;
    }
    public static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) { return imaging.BitmapLoader.decode(path, maxWidth, maxHeight); }

    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) { return imaging.BitmapLoader.decode(path, maxWidth, maxHeight); }

    public static boolean saveBitmap(Bitmap bitmap, String path) { return imaging.BitmapLoader.saveBitmap(bitmap, path); }

    /** Writes bitmap as a JPEG of the given quality to path; false when it can't be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return false;
        }
        try (java.io.OutputStream out = new java.io.FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
