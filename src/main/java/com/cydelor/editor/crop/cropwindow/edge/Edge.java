package com.cydelor.editor.crop.cropwindow.edge;

/**
 * The four edges of the crop window, in the pixel coordinates of the crop view. There is one crop
 * window at a time: every CropImageView reads and writes these.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    /** Moves this edge by the given distance. */
    public void offset(float distance) {
        coordinate += distance;
    }

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }
}
