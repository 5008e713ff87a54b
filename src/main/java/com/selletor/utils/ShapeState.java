package com.selletor.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Region;

/**
 * Holder for one shape. The colour defaults to black, the stroke width and the value to 0. The path, region
 * and bitmap stay null until they are set.
 */
public class ShapeState {
    public int getColor() {
        return color;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    private int color = Color.BLACK;
    private float strokeWidth;
    private float value;
    private Path path;
    private Bitmap bitmap;

    public void setPath(Path path) {
        this.path = path;
    }


    private Region region;

    public void setRegion(Region region) {
        this.region = region;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public Path getPath() {
        return path;
    }

    public Region getRegion() {
        return region;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
