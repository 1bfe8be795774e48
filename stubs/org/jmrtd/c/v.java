// Stand-in for the vendor's renamed JMRTD DG7File (org.jmrtd:jmrtd 0.5.5).
package org.jmrtd.c;

import java.io.IOException;
import java.io.InputStream;

import org.jmrtd.lds.DG7File;

public class v extends DG7File implements w {
    public v(InputStream in) throws IOException {
        super(in);
    }
}
