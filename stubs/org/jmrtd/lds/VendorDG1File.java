// Stand-in for the vendor's own DG1File in its copy of JMRTD (org.jmrtd:jmrtd 0.5.5). It keeps the
// raw MRZ text, because the real MRZInfo refuses the one-line 30-character MRZ of the "CS" travel
// permit; for other documents getMRZInfo() gives the real MRZInfo.
package org.jmrtd.lds;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sf.scuba.tlv.TLVInputStream;
import net.sf.scuba.tlv.TLVOutputStream;

public class VendorDG1File extends DataGroup {

    // set by readContent, which DataGroup's constructor calls
    private String mrz;
    private MRZInfo mrzInfo;

    public VendorDG1File(InputStream in) throws IOException {
        super(EF_DG1_TAG, in);    // 0x61 DG1
    }

    @Override
    protected void readContent(InputStream in) throws IOException {
        TLVInputStream tlv = new TLVInputStream(in);
        tlv.readTag();    // 0x5F1F MRZ
        tlv.readLength();
        mrz = new String(tlv.readValue(), "UTF-8");
        mrzInfo = mrz.startsWith("CS") ? null : new MRZInfo(mrz);
    }

    @Override
    protected void writeContent(OutputStream out) throws IOException {
        TLVOutputStream tlv = new TLVOutputStream(out);
        tlv.writeTag(0x5F1F);
        tlv.writeValue(mrz.getBytes("UTF-8"));
    }

    /** MRZ fields of a passport; null for a CS travel permit. */
    public MRZInfo getMRZInfo() {
        return mrzInfo;
    }

    @Override
    public String toString() {
        return "DG1File " + (mrzInfo != null ? mrzInfo.toString().replaceAll("\n", "").trim() : mrz);
    }
}
