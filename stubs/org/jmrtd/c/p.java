// Stand-in for the vendor's renamed JMRTD DG1File (org.jmrtd:jmrtd 0.5.5). It keeps the raw MRZ
// text, because the real MRZInfo refuses the one-line 30-character MRZ of the "CS" travel permit;
// for other documents ko holds the fields of the real MRZInfo.
package org.jmrtd.c;

import java.io.IOException;
import java.io.InputStream;

import net.sf.scuba.data.Gender;
import net.sf.scuba.tlv.TLVInputStream;
import org.jmrtd.lds.MRZInfo;

public class p implements w {

    /** MRZ fields of a passport; null for a CS travel permit. */
    public final MRZ ko;
    private final String mrz;

    public p(InputStream in) throws IOException {
        TLVInputStream tlv = new TLVInputStream(in);
        tlv.readTag();    // 0x61 DG1
        tlv.readLength();
        tlv.readTag();    // 0x5F1F MRZ
        tlv.readLength();
        mrz = new String(tlv.readValue(), "UTF-8");
        ko = mrz.startsWith("CS") ? null : new MRZ(new MRZInfo(mrz));
    }

    @Override
    public String toString() {
        return "DG1File " + (ko != null ? ko.info.toString().replaceAll("\n", "").trim() : mrz);
    }

    public static final class MRZ {
        final MRZInfo info;
        public final String lS;   // primary identifier
        public final String lT;   // secondary identifier
        public final String iL;   // date of birth
        public final Gender kA;
        public final String lU;   // nationality
        public final String iK;   // document number
        public final String iM;   // date of expiry

        MRZ(MRZInfo info) {
            this.info = info;
            lS = info.getPrimaryIdentifier();
            lT = info.getSecondaryIdentifier();
            iL = info.getDateOfBirth();
            kA = info.getGender();
            lU = info.getNationality();
            iK = info.getDocumentNumber();
            iM = info.getDateOfExpiry();
        }

        /** Personal number (optional data) of the MRZ. */
        public String av() {
            return info.getPersonalNumber();
        }
    }
}
