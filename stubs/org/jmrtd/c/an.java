// Stand-in for the vendor's renamed JMRTD PACEInfo (org.jmrtd:jmrtd 0.5.5): object identifier (mc),
// parameter id (me) and the parameter spec for an id (y).
package org.jmrtd.c;

import java.security.spec.AlgorithmParameterSpec;

import org.jmrtd.lds.PACEInfo;

public class an extends ap {
    public final String mc;
    public final int me;

    an(PACEInfo info) {
        super(info);
        mc = info.getObjectIdentifier();
        me = info.getParameterId();
    }

    public static AlgorithmParameterSpec y(int parameterId) {
        return PACEInfo.toParameterSpec(parameterId);
    }
}
