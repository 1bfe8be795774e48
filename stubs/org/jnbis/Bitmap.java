// Stand-in for the 8-bit grey bitmap of the WSQ decoder the vendor bundled; holds the pixels that
// com.github.mhshams:jnbis decodes.
package org.jnbis;

public class Bitmap {
    private final byte[] pixels;
    private final int width;
    private final int height;

    Bitmap(byte[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }

    public byte[] getPixels() {
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
