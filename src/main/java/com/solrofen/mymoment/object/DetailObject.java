/*
 * A plain holder filled through its setters. The gallery tests build three of these and read the
 * title and size back on the snapshot screen.
 */
package com.solrofen.mymoment.object;

import android.graphics.Bitmap;

/**
 * One snapshot: the picture, its title (the time it was taken, mm:ss) and its size.
 */
public class DetailObject {

    Bitmap bmp;
    String title;
    /**
     * Pixel size kept apart from the Bitmap. The snapshot screen shows it as width X height, for
     * example 64 X 48.
     */
    int width, height;

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
