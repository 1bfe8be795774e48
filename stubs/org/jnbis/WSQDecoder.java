// Stand-in for the WSQ (fingerprint image) decoder the vendor bundled: hands on to
// com.github.mhshams:jnbis 2.1.2.
package org.jnbis;

import java.io.InputStream;

import org.jnbis.api.Jnbis;

public class WSQDecoder {
    public static Bitmap decode(InputStream in) {
        org.jnbis.api.model.Bitmap bitmap = Jnbis.wsq().decode(in).asBitmap();
        return new Bitmap(bitmap.getPixels(), bitmap.getWidth(), bitmap.getHeight());
    }
}
