package display;

import android.graphics.Canvas;

/**
 * Something that draws itself, with its top-left corner at the canvas origin.
 */
public interface Display {
    void draw(Canvas canvas);
}
