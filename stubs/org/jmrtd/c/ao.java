// Stand-in for the vendor's renamed JMRTD SODFile (org.jmrtd:jmrtd 0.5.5); ay() is
// getDocSigningCertificate().
package org.jmrtd.c;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.jmrtd.lds.SODFile;

public class ao extends SODFile implements aj {
    public ao(InputStream in) throws IOException {
        super(in);
    }

    public X509Certificate ay() throws CertificateException {
        return getDocSigningCertificate();
    }
}
