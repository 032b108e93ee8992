/*
 * Draws a held bitmap at the canvas origin with no paint, skipping a null or recycled bitmap; the
 * context argument is not stored.
 */
package display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Draws one bitmap.
 */
public class BitmapDisplay implements Display {
    private final Bitmap bitmap;

    public BitmapDisplay(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
