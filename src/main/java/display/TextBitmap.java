/*
 * Renders a text string, optionally centered on a sticker bitmap, in white 16 sp text. draw picks
 * the origin: (0,0) with no usable sticker, otherwise the offset that centers the text. drawText
 * then picks a solid or gradient fill and paints. Subclasses reuse paint, textWidth, parse and
 * drawText to place text elsewhere.
 */
package display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;

/**
 * Draws text over an optional sticker bitmap; with gradient on and both colors given, the text is
 * filled left to right from the start color to the end color.
 */
public class TextBitmap implements Display {
    protected final String text;
    protected final Bitmap sticker;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean gradient;
    private Integer startColor;
    private Integer endColor;

    public TextBitmap(Context context, String text, Bitmap sticker) {
        // A null text becomes an empty string, so measureText and drawText never receive null.
        this.text = text == null ? "" : text;
        this.sticker = sticker;
        paint.setColor(Color.WHITE);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    /**
     * Colors in #RRGGBB or #AARRGGBB form; a missing or unreadable one turns the gradient off.
     */
    public void setGradientColors(String start, String end) {
        startColor = parse(start);
        endColor = parse(end);
    }

    /**
     * Returns null for a null string or for one that Color.parseColor rejects. For example, "#12"
     * throws inside parseColor and comes back as null.
     */
    protected static Integer parse(String color) {
        try {
            return color == null ? null : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    protected float textWidth() {
        return paint.measureText(text);
    }

    protected void drawText(Canvas canvas, float left, float top) {
        if (gradient && startColor != null && endColor != null) {
            // The gradient spans exactly the text's measured width starting at left, so it moves
            // with the text. CLAMP holds the end colors beyond that span.
            paint.setShader(new LinearGradient(left, 0, left + textWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
        }
        // canvas.drawText takes a baseline. ascent is negative, so top - ascent drops the baseline
        // far enough that the text's top edge sits at top.
        canvas.drawText(text, left, top - paint.ascent(), paint);
    }

    @Override
    public void draw(Canvas canvas) {
        float left = 0;
        float top = 0;
        if (sticker != null && !sticker.isRecycled()) {
            canvas.drawBitmap(sticker, 0, 0, null);
            // Centers the text in the sticker; for example, a 200 px sticker with 120 px of text
            // gives left = 40.
            left = (sticker.getWidth() - textWidth()) / 2;
            top = (sticker.getHeight() - (paint.descent() - paint.ascent())) / 2;
        }
        drawText(canvas, left, top);
    }
}
