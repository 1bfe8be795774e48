// Stand-in for the vendor's renamed JMRTD PassportService (org.jmrtd:jmrtd 0.5.5), handing each
// renamed call on to the real one.
package org.jmrtd;

import java.security.spec.AlgorithmParameterSpec;

import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.d;
import net.sf.scuba.smartcards.e;

public class j extends PassportService {

    public j(e service) throws CardServiceException {
        super(service);
    }

    /** sendSelectApplet */
    public void c(boolean hasPACESucceeded) throws CardServiceException {
        sendSelectApplet(hasPACESucceeded);
    }

    /** getInputStream */
    public d c(short fid) throws CardServiceException {
        return new d(getInputStream(fid));
    }

    /** doPACE */
    public void a(c_2 key, String oid, AlgorithmParameterSpec params) throws PACEException {
        doPACE(key, oid, params);
    }

    /** doBAC */
    public void a(c_2 key) throws CardServiceException {
        doBAC(key);
    }
}
