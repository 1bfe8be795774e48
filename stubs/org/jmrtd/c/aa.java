// Stand-in for the vendor's renamed JMRTD FaceInfo (org.jmrtd:jmrtd 0.5.5): its face images (ah).
package org.jmrtd.c;

import java.util.ArrayList;
import java.util.List;

import org.jmrtd.lds.FaceImageInfo;
import org.jmrtd.lds.FaceInfo;

public class aa {
    private final FaceInfo info;

    aa(FaceInfo info) {
        this.info = info;
    }

    public List<? extends z> ah() {
        List<z> images = new ArrayList<z>();
        for (FaceImageInfo image : info.getFaceImageInfos()) {
            images.add(new z(image));
        }
        return images;
    }
}
