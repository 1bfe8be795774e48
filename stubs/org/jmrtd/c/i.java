// Stand-in for the vendor's renamed JMRTD CardAccessFile (org.jmrtd:jmrtd 0.5.5): reads EF.CardAccess
// and lists its security infos (jL), PACE infos as an.
package org.jmrtd.c;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import net.sf.scuba.smartcards.d;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SecurityInfo;

public class i {
    public Collection<ap> jL = new ArrayList<ap>();

    public i(d in) throws IOException {
        for (SecurityInfo info : new CardAccessFile(in).getSecurityInfos()) {
            jL.add(info instanceof PACEInfo ? new an((PACEInfo) info) : new ap(info));
        }
    }
}
