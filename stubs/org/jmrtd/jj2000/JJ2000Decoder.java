// Stand-in for JMRTD's JPEG 2000 decoder (jj2000 module, not served): hands on to
// com.github.jai-imageio:jai-imageio-jpeg2000 through javax.imageio.
package org.jmrtd.jj2000;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JJ2000Decoder {
    public static Bitmap decode(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) {
            throw new IOException("Not a JPEG 2000 image");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        return new Bitmap(image.getRGB(0, 0, width, height, null, 0, width), width, height);
    }
}
