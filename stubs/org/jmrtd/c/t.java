// Stand-in for the vendor's renamed JMRTD DG5File (org.jmrtd:jmrtd 0.5.5).
package org.jmrtd.c;

import java.io.IOException;
import java.io.InputStream;

import org.jmrtd.lds.DG5File;

public class t extends DG5File implements w {
    public t(InputStream in) throws IOException {
        super(in);
    }
}
