/*
 * Draws a crop window over an image and lets touch gestures move, resize and pinch-scale it. The
 * window's coordinates live in the Edge constants rather than in fields of this view: resetWindow
 * and the gesture methods write them, and onDraw reads them. setBitmapRect must give a non-empty
 * image rect before anything happens, because drawing, touch handling and resetWindow all stop on
 * an empty one. On a touch, ACTION_DOWN picks a handle with findHandle, and each ACTION_MOVE sends
 * that handle to moveWindow or resizeWindow. A pinch goes through the scale detector to
 * scaleWindow instead.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.cydelor.editor.crop.cropwindow.edge.Edge;

import cropper.PaintUtil;

/**
 * The crop window drawn over the image: the area outside the window dimmed, the border, corner
 * marks, the thirds guidelines and the window's size. Dragging inside moves the window, dragging a
 * corner or an edge resizes it, a pinch scales it; the window stays inside the image's rect and,
 * with a fixed aspect ratio, keeps that ratio. The window itself is the shared {@link Edge} values.
 */
public class CropWindowView extends View {
    /**
     * Guideline modes: OFF never draws the thirds lines, ON_TOUCH draws them only while a drag
     * holds a handle, and ON always draws them.
     */
    public static final int GUIDELINES_OFF = 0;
    public static final int GUIDELINES_ON_TOUCH = 1;
    public static final int GUIDELINES_ON = 2;

    /**
     * The part of the window the current drag grabbed: the four corners and four sides resize,
     * CENTER moves the whole window.
     */
    private enum Handle { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, CENTER }

    private final Paint borderPaint;
    private final Paint overlayPaint = new Paint();
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How close (24dp) a touch must be to a corner or side to grab it; it is also the length of
     * the drawn corner marks.
     */
    private final float touchRadius;
    /**
     * The smallest width or height (40dp) that resizeWindow and scaleWindow leave the window.
     */
    private final float minSize;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Empty until setBitmapRect is called; while it is empty, onDraw draws nothing, touches are
     * refused and resetWindow does nothing.
     */
    private final RectF bitmapRect = new RectF();
    private boolean fixedAspectRatio;
    private float aspectRatio = 1f;
    private int guidelines = GUIDELINES_ON_TOUCH;
    private boolean borderVisible = true;
    private boolean cornersVisible = true;
    private boolean sizeTextVisible = true;
    private boolean cropTouchEnabled = true;
    private boolean imageTouchEnabled = true;
    private boolean movable = true;
    private boolean resizable = true;
    private boolean multiTouchEnabled;
    /**
     * Image pixels per view pixel, used only for the size text: a window 300 view pixels wide at a
     * scale of 2.5 shows as 750.
     */
    private float bitmapScale = 1f;
    /**
     * Null while no drag is in progress; set on ACTION_DOWN and cleared on up, on cancel and when
     * a pinch starts.
     */
    private Handle handle;
    /**
     * The pointer's previous position, from which ACTION_MOVE works out the move delta.
     */
    private float lastX;
    private float lastY;

    public CropWindowView(Context context) {
        this(context, null);
    }

    public CropWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderPaint = PaintUtil.newBorderPaint(context);
        overlayPaint.setColor(0xB0000000);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(density);
        guidelinePaint.setColor(0xAAFFFFFF);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(4 * density);
        cornerPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);
        touchRadius = 24 * density;
        minSize = 40 * density;
        // Each scale event's factor goes to scaleWindow; onTouchEvent feeds this detector only
        // when both multi-touch and resizing are enabled.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleWindow(detector.getScaleFactor());
                return true;
            }
        });
    }

    /** The image's rect in this view and its pixels per view pixel (for the size text). */
    public void setBitmapRect(RectF rect, float bitmapScale) {
        bitmapRect.set(rect);
        this.bitmapScale = bitmapScale;
        invalidate();
    }

    /** Puts the window on the largest rect of the current ratio (or the whole image) centred on the image. */
    public void resetWindow() {
        // Example: an 800x400 image with a fixed ratio of 1 gives 800/400 = 2 > 1, so the width is
        // cut to 400 and a 400x400 window is centred. Without a fixed ratio, the window covers the
        // whole image.
        if (bitmapRect.isEmpty()) return;
        float width = bitmapRect.width();
        float height = bitmapRect.height();
        if (fixedAspectRatio) {
            if (width / height > aspectRatio) {
                width = height * aspectRatio;
            } else {
                height = width / aspectRatio;
            }
        }
        Edge.LEFT.setCoordinate(bitmapRect.centerX() - width / 2);
        Edge.TOP.setCoordinate(bitmapRect.centerY() - height / 2);
        Edge.RIGHT.setCoordinate(bitmapRect.centerX() + width / 2);
        Edge.BOTTOM.setCoordinate(bitmapRect.centerY() + height / 2);
        invalidate();
    }

    /**
     * The window isn't refitted here; resetWindow applies the new setting to the current image
     * rect.
     */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
    }

    public boolean isFixedAspectRatio() {
        return fixedAspectRatio;
    }

    public void setAspectRatio(float ratio) {
        // A zero or negative ratio is ignored and the previous one kept, since resetWindow and
        // resizeWindow divide by it.
        if (ratio > 0) aspectRatio = ratio;
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setBorderVisible(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public void setCornersVisible(boolean visible) {
        cornersVisible = visible;
        invalidate();
    }

    public void setSizeTextVisible(boolean visible) {
        sizeTextVisible = visible;
        invalidate();
    }

    public void setOverlayColor(int color) {
        overlayPaint.setColor(color);
        invalidate();
    }

    public void setCropTouchEnabled(boolean enabled) {
        cropTouchEnabled = enabled;
    }

    public void setImageTouchEnabled(boolean enabled) {
        imageTouchEnabled = enabled;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    public void setMultiTouchEnabled(boolean enabled) {
        multiTouchEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmapRect.isEmpty()) return;
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        // Four dim strips: full width above and below the window, then the left and right strips
        // only between t and b, so no area is darkened twice.
        canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, t, overlayPaint);
        canvas.drawRect(bitmapRect.left, b, bitmapRect.right, bitmapRect.bottom, overlayPaint);
        canvas.drawRect(bitmapRect.left, t, l, b, overlayPaint);
        canvas.drawRect(r, t, bitmapRect.right, b, overlayPaint);
        if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && handle != null)) {
            for (int i = 1; i < 3; i++) {
                // i = 1 and 2 give lines at a third and two thirds: with l = 0 and r = 300, x is
                // 100 and 200.
                float x = l + (r - l) * i / 3;
                float y = t + (b - t) * i / 3;
                canvas.drawLine(x, t, x, b, guidelinePaint);
                canvas.drawLine(l, y, r, y, guidelinePaint);
            }
        }
        if (borderVisible) canvas.drawRect(l, t, r, b, borderPaint);
        if (cornersVisible) {
            float len = touchRadius;
            canvas.drawLine(l, t, l + len, t, cornerPaint);
            canvas.drawLine(l, t, l, t + len, cornerPaint);
            canvas.drawLine(r, t, r - len, t, cornerPaint);
            canvas.drawLine(r, t, r, t + len, cornerPaint);
            canvas.drawLine(l, b, l + len, b, cornerPaint);
            canvas.drawLine(l, b, l, b - len, cornerPaint);
            canvas.drawLine(r, b, r - len, b, cornerPaint);
            canvas.drawLine(r, b, r, b - len, cornerPaint);
        }
        if (sizeTextVisible) {
            String size = Math.round((r - l) * bitmapScale) + " x " + Math.round((b - t) * bitmapScale);
            // The size text normally sits 4px above the window's top edge; when that would run off
            // the top of the view (ascent is negative), it is drawn just inside the window
            // instead.
            canvas.drawText(size, l + 8, t + textPaint.ascent() - 4 < 0 ? t + textPaint.getTextSize() : t - 4, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views when the view or crop touches are
        // disabled, or no image is set.
        if (!isEnabled() || !cropTouchEnabled || bitmapRect.isEmpty()) return false;
        // The pinch is checked first, and while it runs any drag is dropped, so the window is
        // never moved and scaled at once.
        if (multiTouchEnabled && resizable) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                handle = null;
                return true;
            }
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = findHandle(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                // A touch outside every handle is consumed only when imageTouchEnabled, and the
                // later events of that gesture then give the same answer.
                if (handle == null) return imageTouchEnabled;
                // Stops a parent view from taking over the drag once a handle is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (handle == null) return imageTouchEnabled;
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                if (handle == Handle.CENTER) {
                    moveWindow(dx, dy);
                } else {
                    // Resizing uses the absolute pointer position, so the grabbed side follows the
                    // finger; moving uses the delta instead.
                    resizeWindow(handle, event.getX(), event.getY());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean had = handle != null;
                handle = null;
                invalidate();
                return had || imageTouchEnabled;
            default:
                // Other actions, such as a second pointer going down, are consumed only while a
                // drag holds a handle.
                return handle != null;
        }
    }

    private Handle findHandle(float x, float y) {
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        // Corners are tested before sides and sides before the centre, so a touch near a corner
        // picks the corner. When resizing is off, only CENTER can be chosen.
        if (resizable) {
            if (near(x, y, l, t)) return Handle.TOP_LEFT;
            if (near(x, y, r, t)) return Handle.TOP_RIGHT;
            if (near(x, y, l, b)) return Handle.BOTTOM_LEFT;
            if (near(x, y, r, b)) return Handle.BOTTOM_RIGHT;
            // A side is grabbed only when the pointer is within the window's span on the other
            // axis, so touches beyond a corner's radius don't catch a side.
            boolean inX = x > l && x < r;
            boolean inY = y > t && y < b;
            if (inY && Math.abs(x - l) < touchRadius) return Handle.LEFT;
            if (inY && Math.abs(x - r) < touchRadius) return Handle.RIGHT;
            if (inX && Math.abs(y - t) < touchRadius) return Handle.TOP;
            if (inX && Math.abs(y - b) < touchRadius) return Handle.BOTTOM;
        }
        // CENTER needs the touch to be strictly inside the window; anything else gives null,
        // meaning no drag.
        if (movable && x > l && x < r && y > t && y < b) return Handle.CENTER;
        return null;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) < touchRadius && Math.abs(y - py) < touchRadius;
    }

    /** Moves the window by (dx, dy), stopping at the image's edges. */
    void moveWindow(float dx, float dy) {
        // The deltas are clamped so no side passes the image's edge, and the size stays the same:
        // a window 10px from the image's left edge dragged by -25 moves only -10.
        dx = Math.max(bitmapRect.left - Edge.LEFT.getCoordinate(), Math.min(dx, bitmapRect.right - Edge.RIGHT.getCoordinate()));
        dy = Math.max(bitmapRect.top - Edge.TOP.getCoordinate(), Math.min(dy, bitmapRect.bottom - Edge.BOTTOM.getCoordinate()));
        Edge.LEFT.offset(dx);
        Edge.RIGHT.offset(dx);
        Edge.TOP.offset(dy);
        Edge.BOTTOM.offset(dy);
    }

    /** Drags the handle to (x, y): the opposite side stays, the window stays inside the image. */
    void resizeWindow(Handle h, float x, float y) {
        float l = Edge.LEFT.getCoordinate();
        float t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate();
        float b = Edge.BOTTOM.getCoordinate();
        // The pointer is pulled into the image's rect first, so dragging past the image stops the
        // side at its edge.
        x = Math.max(bitmapRect.left, Math.min(x, bitmapRect.right));
        y = Math.max(bitmapRect.top, Math.min(y, bitmapRect.bottom));
        boolean left = h == Handle.LEFT || h == Handle.TOP_LEFT || h == Handle.BOTTOM_LEFT;
        boolean right = h == Handle.RIGHT || h == Handle.TOP_RIGHT || h == Handle.BOTTOM_RIGHT;
        boolean top = h == Handle.TOP || h == Handle.TOP_LEFT || h == Handle.TOP_RIGHT;
        boolean bottom = h == Handle.BOTTOM || h == Handle.BOTTOM_LEFT || h == Handle.BOTTOM_RIGHT;
        // Each dragged side stays at least minSize from the opposite side.
        if (left) l = Math.min(x, r - minSize);
        if (right) r = Math.max(x, l + minSize);
        if (top) t = Math.min(y, b - minSize);
        if (bottom) b = Math.max(y, t + minSize);
        if (fixedAspectRatio) {
            float width = r - l;
            float height = b - t;
            // A left or right side handle sets the height from the width, and a top or bottom side
            // handle sets the width from the height. A corner keeps its relatively larger
            // dimension and grows the other: with ratio 1, a 200x150 drag becomes 200x200.
            boolean horizontal = left || right;
            boolean vertical = top || bottom;
            if (horizontal && (!vertical || width / height > aspectRatio)) {
                height = width / aspectRatio;
            } else {
                width = height * aspectRatio;
            }
            float cx = (l + r) / 2;
            float cy = (t + b) / 2;
            // The side opposite the dragged handle stays put; for a top or bottom side handle, the
            // window keeps its horizontal centre, and likewise vertically for a left or right side
            // handle.
            l = right ? l : left ? r - width : cx - width / 2;
            r = l + width;
            t = bottom ? t : top ? b - height : cy - height / 2;
            b = t + height;
            // When the ratio-corrected window would leave the image, this move step is dropped and
            // the window stays as it was.
            if (l < bitmapRect.left || r > bitmapRect.right || t < bitmapRect.top || b > bitmapRect.bottom) return;
        }
        // No invalidate here or in moveWindow; onTouchEvent redraws after calling them.
        Edge.LEFT.setCoordinate(l);
        Edge.TOP.setCoordinate(t);
        Edge.RIGHT.setCoordinate(r);
        Edge.BOTTOM.setCoordinate(b);
    }

    /** Scales the window about its centre, keeping its ratio, within the image and the minimum size. */
    void scaleWindow(float factor) {
        float cx = (Edge.LEFT.getCoordinate() + Edge.RIGHT.getCoordinate()) / 2;
        float cy = (Edge.TOP.getCoordinate() + Edge.BOTTOM.getCoordinate()) / 2;
        // Both sides are scaled by the same factor, so the window keeps its current ratio.
        float width = Edge.getWidth() * factor;
        float height = Edge.getHeight() * factor;
        // A factor that would go below minSize or beyond the image is rejected whole, not clamped
        // to the limit.
        if (Math.min(width, height) < minSize || width > bitmapRect.width() || height > bitmapRect.height()) return;
        // The centre is then shifted to keep the window inside the image: on an image whose left
        // is 0, a new width of 200 with cx 50 moves cx to 100.
        cx = Math.max(bitmapRect.left + width / 2, Math.min(cx, bitmapRect.right - width / 2));
        cy = Math.max(bitmapRect.top + height / 2, Math.min(cy, bitmapRect.bottom - height / 2));
        Edge.LEFT.setCoordinate(cx - width / 2);
        Edge.RIGHT.setCoordinate(cx + width / 2);
        Edge.TOP.setCoordinate(cy - height / 2);
        Edge.BOTTOM.setCoordinate(cy + height / 2);
        invalidate();
    }
}
