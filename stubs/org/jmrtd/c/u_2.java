// Stand-in for the vendor's renamed JMRTD DG6File (org.jmrtd:jmrtd 0.5.5).
package org.jmrtd.c;

import java.io.IOException;
import java.io.InputStream;

import org.jmrtd.lds.DG6File;

public class u_2 extends DG6File implements w {
    public u_2(InputStream in) throws IOException {
        super(in);
    }
}
