// Stand-in for ZBar's Java binding (net.sourceforge.zbar): a camera frame given to ImageScanner.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    byte[] data;

    /** The app passes format "Y800": one grey byte a pixel, row by row (a preview frame's luminance plane). */
    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
