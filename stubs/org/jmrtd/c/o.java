// Stand-in for the vendor's renamed JMRTD DG15File (org.jmrtd:jmrtd 0.5.5).
package org.jmrtd.c;

import java.io.IOException;
import java.io.InputStream;

import org.jmrtd.lds.DG15File;

public class o extends DG15File implements w {
    public o(InputStream in) throws IOException {
        super(in);
    }
}
