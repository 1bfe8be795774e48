// Stand-in for the vendor's renamed JMRTD LDS (org.jmrtd:jmrtd 0.5.5, the only served version with
// LDS). The files it hands out are the renamed classes, because the reader casts them.
package org.jmrtd.c;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.sf.scuba.smartcards.d;
import org.jmrtd.PassportService;
import org.jmrtd.lds.LDS;

public class ah {

    private final LDS lds = new LDS();

    public void a(short fid, d in, int length) throws IOException {
        lds.add(fid, in, length);
    }

    public List<Short> as() {
        return lds.getFileList();
    }

    public aj d(short fid) throws IOException {
        InputStream in = lds.getInputStream(fid);
        switch (fid) {
            case PassportService.EF_SOD: return new ao(in);
            case PassportService.EF_DG1: return new p(in);
            case PassportService.EF_DG2: return new q(in);
            case PassportService.EF_DG3: return new r(in);
            case PassportService.EF_DG4: return new s(in);
            case PassportService.EF_DG5: return new t(in);
            case PassportService.EF_DG6: return new u_2(in);
            case PassportService.EF_DG7: return new v(in);
            case PassportService.EF_DG11: return new l(in);
            case PassportService.EF_DG12: return new m(in);
            case PassportService.EF_DG14: return new n(in);
            case PassportService.EF_DG15: return new o(in);
            default: return null;
        }
    }

    public ao au() throws IOException {
        return (ao) d(PassportService.EF_SOD);
    }
}
