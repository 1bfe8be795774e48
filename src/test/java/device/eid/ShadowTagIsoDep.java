package device.eid;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

/** IsoDep whose exchanges go to its tag's service, as on a device (Robolectric's own answers canned bytes). */
@Implements(IsoDep.class)
public class ShadowTagIsoDep extends ShadowIsoDep {

    private Tag tag;

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        this.tag = tag;
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        try {
            return tag.getTagService().transceive(tag.getServiceHandle(), data, false).getResponseOrThrow();
        } catch (RemoteException e) {
            throw new IOException(e);
        }
    }
}
