// Stand-in for the ARGB bitmap of JMRTD's JPEG 2000 decoder (jj2000 module, not served); holds the
// pixels that jai-imageio-jpeg2000 decodes.
package org.jmrtd.jj2000;

public class Bitmap {
    private final int[] pixels;
    private final int width;
    private final int height;

    Bitmap(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public int[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
