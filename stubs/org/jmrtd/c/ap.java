// Stand-in for the vendor's renamed JMRTD SecurityInfo (org.jmrtd:jmrtd 0.5.5): wraps the real one.
package org.jmrtd.c;

import org.jmrtd.lds.SecurityInfo;

public class ap {
    public final SecurityInfo info;

    ap(SecurityInfo info) {
        this.info = info;
    }
}
