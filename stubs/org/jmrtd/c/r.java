// Stand-in for the vendor's renamed JMRTD DG3File (org.jmrtd:jmrtd 0.5.5).
package org.jmrtd.c;

import java.io.IOException;
import java.io.InputStream;

import org.jmrtd.lds.DG3File;

public class r extends DG3File implements w {
    public r(InputStream in) throws IOException {
        super(in);
    }
}
