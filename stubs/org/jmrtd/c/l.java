// Stand-in for the vendor's renamed JMRTD DG11File (org.jmrtd:jmrtd 0.5.5).
package org.jmrtd.c;

import java.io.IOException;
import java.io.InputStream;

import org.jmrtd.lds.DG11File;

public class l extends DG11File implements w {
    public l(InputStream in) throws IOException {
        super(in);
    }
}
