// Stand-in for the vendor's renamed JMRTD DG12File (org.jmrtd:jmrtd 0.5.5).
package org.jmrtd.c;

import java.io.IOException;
import java.io.InputStream;

import org.jmrtd.lds.DG12File;

public class m extends DG12File implements w {
    public m(InputStream in) throws IOException {
        super(in);
    }
}
