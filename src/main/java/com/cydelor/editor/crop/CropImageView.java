package com.cydelor.editor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydelor.edit.R;
import com.cydelor.editor.crop.cropwindow.edge.Edge;
import com.cydelor.editor.util.ImageUtil;

import cropper.ImageViewUtil;
import cropper.PaintUtil;
import overlay.CropWindowView;

/**
 * Shows a bitmap fitted into the view with a crop window over it ({@link CropWindowView}, id
 * crop_window). The window lives in view pixels ({@link Edge}); getTransformRectF maps it onto the
 * bitmap's pixels, getCropNormalizedRect onto 0..1 of the bitmap.
 */
public class CropImageView extends FrameLayout {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    private final ImageView imageView;
    private final CropWindowView cropWindowView;
    private final float strokeWidth;
    private final RectF bitmapRect = new RectF();
    private Bitmap bitmap;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private RectF pendingNormalizedRect;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = PaintUtil.newBorderPaint(context).getStrokeWidth();
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cropWindowView = new CropWindowView(context);
        cropWindowView.setId(R.id.crop_window);
        addView(cropWindowView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        bitmapRect.setEmpty();
        updateBitmapRect();
    }

    /** Decodes the image file, scaled down to at most 2048 pixels on its longer side. */
    public void setImagePath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /** Width and height of the window's ratio; it applies while the ratio is fixed. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) return;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        cropWindowView.setAspectRatio(aspectRatioX / (float) aspectRatioY);
        if (cropWindowView.isFixedAspectRatio()) cropWindowView.resetWindow();
    }

    public int getAspectRatioX() {
        return aspectRatioX;
    }

    public int getAspectRatioY() {
        return aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixed) {
        cropWindowView.setFixedAspectRatio(fixed);
        cropWindowView.setAspectRatio(aspectRatioX / (float) aspectRatioY);
        cropWindowView.resetWindow();
    }

    /** 0 = off, 1 = while touching, 2 = always. */
    public void setGuidelines(int guidelines) {
        cropWindowView.setGuidelines(guidelines);
    }

    public void setGuidelines(Guidelines guidelines) {
        setGuidelines(guidelines.ordinal());
    }

    public void setShowGuidelines(boolean show) {
        setGuidelines(show ? Guidelines.ON : Guidelines.OFF);
    }

    public void setCornersVisible(boolean visible) {
        cropWindowView.setCornersVisible(visible);
    }

    public void setShowCorners(boolean show) {
        setCornersVisible(show);
    }

    public void setBorderVisible(boolean visible) {
        cropWindowView.setBorderVisible(visible);
    }

    public void setSizeTextVisible(boolean visible) {
        cropWindowView.setSizeTextVisible(visible);
    }

    /** The colour around the image. */
    public void setCropMaskBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /** The colour laid over the image outside the crop window. */
    public void setOverlayBackground(int color) {
        cropWindowView.setOverlayColor(color);
    }

    public void setCropTouchEnabled(boolean enabled) {
        cropWindowView.setCropTouchEnabled(enabled);
    }

    /** Whether touches on the image outside the window are taken (true) or left to the parent. */
    public void setImageTouchEnabled(boolean enabled) {
        cropWindowView.setImageTouchEnabled(enabled);
    }

    public void setCropWindowMovable(boolean movable) {
        cropWindowView.setMovable(movable);
    }

    public void setCropWindowResizable(boolean resizable) {
        cropWindowView.setResizable(resizable);
    }

    /** Lets a two-finger pinch scale the crop window. */
    public void setMultiTouchEnabled(boolean enabled) {
        cropWindowView.setMultiTouchEnabled(enabled);
    }

    /** Keeps the image this far from the view's left and right sides. */
    public void setCropRectPaddingHorizontal(int padding) {
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    /** The crop window in the bitmap's pixels, within the bitmap; null without a laid-out bitmap. */
    public RectF getTransformRectF() {
        if (bitmap == null || bitmapRect.isEmpty()) return null;
        float scaleX = bitmap.getWidth() / bitmapRect.width();
        float scaleY = bitmap.getHeight() / bitmapRect.height();
        RectF rect = new RectF(
                (Edge.LEFT.getCoordinate() - bitmapRect.left) * scaleX,
                (Edge.TOP.getCoordinate() - bitmapRect.top) * scaleY,
                (Edge.RIGHT.getCoordinate() - bitmapRect.left) * scaleX,
                (Edge.BOTTOM.getCoordinate() - bitmapRect.top) * scaleY);
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) return null;
        return rect;
    }

    public RectF getCropRect() {
        return getTransformRectF();
    }

    /** The crop window as fractions (0..1) of the bitmap; null without a laid-out bitmap. */
    public RectF getCropNormalizedRect() {
        RectF rect = getTransformRectF();
        if (rect == null) return null;
        return new RectF(rect.left / bitmap.getWidth(), rect.top / bitmap.getHeight(),
                rect.right / bitmap.getWidth(), rect.bottom / bitmap.getHeight());
    }

    /** Puts the crop window on these fractions of the bitmap, now or once the view is laid out. */
    public void setCropNormalizedRect(RectF normalized) {
        if (normalized == null) return;
        if (bitmapRect.isEmpty()) {
            pendingNormalizedRect = new RectF(normalized);
            return;
        }
        Edge.LEFT.setCoordinate(bitmapRect.left + normalized.left * bitmapRect.width());
        Edge.TOP.setCoordinate(bitmapRect.top + normalized.top * bitmapRect.height());
        Edge.RIGHT.setCoordinate(bitmapRect.left + normalized.right * bitmapRect.width());
        Edge.BOTTOM.setCoordinate(bitmapRect.top + normalized.bottom * bitmapRect.height());
        cropWindowView.invalidate();
    }

    /** A new bitmap of the part inside the crop window; null without one. */
    public Bitmap getCroppedImage() {
        return ImageUtil.cropBitmap(bitmap, getTransformRectF());
    }

    /** Both children cover the whole view, so their pixels are this view's; padding only insets the image. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
        updateBitmapRect();
    }

    /** Fits the bitmap into the view; when the fitted rect changes, the window starts over. */
    private void updateBitmapRect() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        RectF rect = ImageViewUtil.getBitmapRect(bitmap, this, strokeWidth);
        if (rect.equals(bitmapRect)) return;
        bitmapRect.set(rect);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), bitmapRect, Matrix.ScaleToFit.FILL);
        imageView.setImageMatrix(matrix);
        cropWindowView.setBitmapRect(bitmapRect, bitmap.getWidth() / bitmapRect.width());
        cropWindowView.resetWindow();
        if (pendingNormalizedRect != null) {
            RectF pending = pendingNormalizedRect;
            pendingNormalizedRect = null;
            setCropNormalizedRect(pending);
        }
    }
}
