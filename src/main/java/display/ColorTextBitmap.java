package display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws text on a filled background of the given color, padding pixels wider on every side; no
 * background where the color is missing or unreadable.
 */
public class ColorTextBitmap extends TextBitmap {
    private final Integer backgroundColor;
    private final int padding;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorTextBitmap(Context context, String text, String backgroundColor, int padding) {
        super(context, text, null);
        this.backgroundColor = parse(backgroundColor);
        this.padding = padding;
    }

    @Override
    public void draw(Canvas canvas) {
        if (backgroundColor != null) {
            backgroundPaint.setColor(backgroundColor);
            canvas.drawRect(0, 0, textWidth() + padding * 2, paint.descent() - paint.ascent() + padding * 2, backgroundPaint);
        }
        drawText(canvas, padding, padding);
    }
}
