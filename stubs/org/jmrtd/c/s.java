// Stand-in for the vendor's renamed JMRTD DG4File (org.jmrtd:jmrtd 0.5.5).
package org.jmrtd.c;

import java.io.IOException;
import java.io.InputStream;

import org.jmrtd.lds.DG4File;

public class s extends DG4File implements w {
    public s(InputStream in) throws IOException {
        super(in);
    }
}
