/*
 * Keeps the crop window rectangle and its limits, and turns a touch point into a handle type from
 * which a CropWindowMoveHandler is built. Callers fill the limits through applyOptions,
 * setBoundsAndScale and setMaxSize, then set the window with setCropRect. On touch-down,
 * createMoveHandler picks the handle and passes this object into the new handler. Rectangles given
 * in are copied into fields owned here, and getCropRect hands back a reused copy, so no caller
 * holds the live crop rectangle.
 */
package com.cydelor.edit.crop;

import android.graphics.RectF;

public final class CropWindowState {
    private float minLeft;
    private float minTop;
    private float maxRight;
    private float maxBottom;
    private float minWidth;
    private float minHeight;
    private float maxWidth;
    private float maxHeight;
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final RectF cropRectOut = new RectF();
    /**
     * Scales start at 1, so before setBoundsAndScale the bound getters divide by 1 and return the
     * raw limits.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;

    private boolean isTooSmall() {
        return !isLargeEnough();
    }

    /**
     * Splits the crop rectangle into a 6 by 6 grid: the outer sixth on each side is an edge or
     * corner handle, the inner four sixths is CENTER, and no touch radius is used. Example: left 0
     * and width 600 give cellWidth 100, so x 50 falls in the left column, x 300 in the middle and
     * x 550 in the right. Points outside the rectangle still land in the nearest outer cell.
     */
    private CropWindowMoveHandler.Type getOvalHandleType(float x, float y) {
        float cellWidth = cropRect.width() / 6.0F;
        float left = cropRect.left;
        float cellHeight = cropRect.height() / 6.0F;
        float top = cropRect.top;
        float verticalBorder = top + cellHeight;
        float verticalBorderNumber2 = top + 5 * cellHeight;
        return x < left + cellWidth ? (y < verticalBorder ? CropWindowMoveHandler.Type.TOP_LEFT : (y < verticalBorderNumber2 ? CropWindowMoveHandler.Type.LEFT : CropWindowMoveHandler.Type.BOTTOM_LEFT)) :
                (x < left + cellWidth * 5.0F ? (y < verticalBorder ? CropWindowMoveHandler.Type.TOP : (y < verticalBorderNumber2 ? CropWindowMoveHandler.Type.CENTER : CropWindowMoveHandler.Type.BOTTOM)) :
                        (y < verticalBorder ? CropWindowMoveHandler.Type.TOP_RIGHT : (y < verticalBorderNumber2 ? CropWindowMoveHandler.Type.RIGHT : CropWindowMoveHandler.Type.BOTTOM_RIGHT)));
    }


    private CropWindowMoveHandler.Type getRectHandleType(float x, float y, float targetRadius) {
        // Checks run in order and the first match wins: corners, then the small-window case, then
        // edges. A point near a corner is also near two edges, so corners are tested first. The
        // default CENTER is also returned when the point is near no handle, even outside the
        // rectangle.
        CropWindowMoveHandler.Type type = CropWindowMoveHandler.Type.CENTER;
        // determine the method to handle crop window dragging, as we allow dragging the corners
        // to resize the rectangle.
        if (isNearCorner(x, y, cropRect.left, cropRect.top, targetRadius)) {
            type = CropWindowMoveHandler.Type.TOP_LEFT;
        } else if (isNearCorner(x, y, cropRect.right, cropRect.top, targetRadius)) {
            type = CropWindowMoveHandler.Type.TOP_RIGHT;
        } else if (isNearCorner(x, y, cropRect.left, cropRect.bottom, targetRadius)) {
            type = CropWindowMoveHandler.Type.BOTTOM_LEFT;
        } else if (isNearCorner(x, y, cropRect.right, cropRect.bottom, targetRadius)) {
            type = CropWindowMoveHandler.Type.BOTTOM_RIGHT;
        } else if (isInsideRect(x, y, cropRect.left, cropRect.top, cropRect.right, cropRect.bottom)
                && isTooSmall()) {
            // Inside a window under 100 on either side, the touch moves the window, so the edge
            // tests below are never reached there.
            type = CropWindowMoveHandler.Type.CENTER;
        } else if (isNearHorizontalEdge(x, y, cropRect.left, cropRect.right, cropRect.top, targetRadius)) {
            type = CropWindowMoveHandler.Type.TOP;
        } else if (isNearHorizontalEdge(x, y, cropRect.left, cropRect.right, cropRect.bottom, targetRadius)) {
            type = CropWindowMoveHandler.Type.BOTTOM;
        } else if (isNearVerticalEdge(x, y, cropRect.left, cropRect.top, cropRect.bottom, targetRadius)) {
            type = CropWindowMoveHandler.Type.LEFT;
        } else if (isNearVerticalEdge(x, y, cropRect.right, cropRect.top, cropRect.bottom, targetRadius)) {
            type = CropWindowMoveHandler.Type.RIGHT;
        }
        return type;
    }

    public static boolean isInsideRect(float x, float y, float left, float top, float right, float bottom) {
        // Comparisons are strict, so a point lying exactly on an edge is not inside.
        return x > left && x < right && y > top && y < bottom;
    }

    public static boolean isNearCorner(float x, float y, float cornerX, float cornerY, float targetRadius) {
        // Tests a square of side 2 × targetRadius around the corner, bounds included. Example:
        // corner (100,100), radius 24: point (120,80) matches, (125,100) does not.
        return Math.abs(x - cornerX) <= targetRadius && Math.abs(y - cornerY) <= targetRadius;
    }

    public static boolean isNearHorizontalEdge(float x, float y, float left, float right, float topOrBottom, float targetRadius) {
        // Matches only strictly between left and right, which leaves the corner zones to
        // isNearCorner.
        return x > left && x < right && Math.abs(y - topOrBottom) <= targetRadius;
    }

    public static boolean isNearVerticalEdge(float x, float y, float leftOrRight, float top, float bottom, float targetRadius) {
        return Math.abs(x - leftOrRight) <= targetRadius && y > top && y < bottom;
    }

    public float getMaxBottom() {
        // Takes the lower of the stored bottom and maxHeight divided by scaleY. Example: maxBottom
        // 800, maxHeight 1200, scaleY 2 gives min(800, 600) = 600.
        return Math.min(maxBottom, maxHeight / scaleY);
    }

    public float getMaxRight() {
        return Math.min(maxRight, maxWidth / scaleX);
    }
    public float getMinTop() {
        // Takes the larger of minTop and minHeight divided by scaleY, mirroring getMaxBottom with
        // max instead of min.
        return Math.max(minTop, minHeight / scaleY);
    }
    public float getMinLeft() {
        return Math.max(minLeft, minWidth / scaleX);
    }

    public CropWindowMoveHandler createMoveHandler(float x, float y, float targetRadius, CropImageView.CropShape cropShape) {
        // Oval shapes ignore targetRadius and use the grid split; every other shape uses the
        // radius-based test.
        CropWindowMoveHandler.Type type = cropShape == CropImageView.CropShape.OVAL ? getOvalHandleType(x, y) : getRectHandleType(x, y, targetRadius);
        return type != null ? new CropWindowMoveHandler(type, this, x, y) : null;
    }

    public RectF getCropRect() {
        // The same output rectangle is overwritten on every call, so a caller must copy it to keep
        // the values past the next call. Changing it never touches cropRect.
        cropRectOut.set(cropRect);
        return cropRectOut;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setBoundsAndScale(float maxRight, float maxBottom, float scaleX, float scaleY) {
        this.maxRight = maxRight;
        this.maxBottom = maxBottom;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
    public void applyOptions(CropImageOptions options) {
        minLeft = options.minLeft;
        minTop = options.minTop;
        minWidth = options.minWidth;
        minHeight = options.minHeight;
        maxWidth = options.maxWidth;
        maxHeight = options.maxHeight;
    }
    public void setImageRect(RectF imageRect) {
        this.imageRect.set(imageRect);
    }
    /**
     * Overwrites the maxWidth and maxHeight that applyOptions also sets; whichever runs last wins.
     */
    public void setMaxSize(int w, int h) {
        this.maxWidth = w;
        this.maxHeight = h;
    }
    public void setCropRect(RectF rect) {
        // Copies the values, so the caller may reuse its rectangle.
        cropRect.set(rect);
    }

    public boolean isLargeEnough() {
        // Each side must be at least 100 in the crop rectangle's units; isTooSmall is the inverse
        // used by getRectHandleType.
        return !(cropRect.width() < 100.0F) && !(cropRect.height() < 100.0F);
    }



}
