// Stand-in for the vendor's renamed JMRTD FaceImageInfo (org.jmrtd:jmrtd 0.5.5): image length (aj),
// MIME type and image stream (ak) of the real one.
package org.jmrtd.c;

import java.io.InputStream;

import org.jmrtd.lds.FaceImageInfo;

public class z {
    private final FaceImageInfo info;

    z(FaceImageInfo info) {
        this.info = info;
    }

    public int aj() {
        return info.getImageLength();
    }

    public String getMimeType() {
        return info.getMimeType();
    }

    public InputStream ak() {
        return info.getImageInputStream();
    }
}
