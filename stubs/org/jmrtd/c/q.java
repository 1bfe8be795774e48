// Stand-in for the vendor's renamed JMRTD DG2File (org.jmrtd:jmrtd 0.5.5): its face infos (ah).
package org.jmrtd.c;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jmrtd.lds.DG2File;
import org.jmrtd.lds.FaceInfo;

public class q extends DG2File implements w {
    public q(InputStream in) throws IOException {
        super(in);
    }

    public List<aa> ah() {
        List<aa> faces = new ArrayList<aa>();
        for (FaceInfo face : getFaceInfos()) {
            faces.add(new aa(face));
        }
        return faces;
    }
}
