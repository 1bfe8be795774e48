// Stand-in for the vendor's renamed scuba CardFileInputStream: wraps the real one and exposes its
// file length as the field hY.
package net.sf.scuba.smartcards;

import java.io.IOException;
import java.io.InputStream;

public class d extends InputStream {

    private final CardFileInputStream in;
    public int hY;

    public d(CardFileInputStream in) {
        this.in = in;
        this.hY = in.getLength();
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public int available() {
        return in.available();
    }
}
