// Stand-in for the vendor's renamed JMRTD DG14File (org.jmrtd:jmrtd 0.5.5).
package org.jmrtd.c;

import java.io.IOException;
import java.io.InputStream;

import org.jmrtd.lds.DG14File;

public class n extends DG14File implements w {
    public n(InputStream in) throws IOException {
        super(in);
    }
}
