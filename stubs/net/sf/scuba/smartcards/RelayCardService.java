// Stand-in for the vendor's CardService added to scuba (net.sf.scuba:scuba-smartcards). It hands
// every call on to the real CardService that scuba finds for the given object (IsoDepCardService of
// scuba-sc-android for an android.nfc.tech.IsoDep). For "" it is the vendor's relay variant: each
// command APDU goes to the ApduRelay callback (an external reader or a simulated chip) and its reply
// bytes come back as the response APDU.
package net.sf.scuba.smartcards;

import org.jmrtd.ApduRelay;

public class RelayCardService extends CardService {

    private final CardService service;
    private Object handle;
    private ApduRelay callBack;
    private boolean open;

    private RelayCardService(CardService service) {
        this.service = service;
    }

    public static RelayCardService getInstance(Object object) {
        if (object instanceof String) {
            return new RelayCardService(null);
        }
        return new RelayCardService(CardService.getInstance(object));
    }

    public void setCallBack(Object handle, ApduRelay callBack) {
        this.handle = handle;
        this.callBack = callBack;
    }

    @Override
    public void open() throws CardServiceException {
        if (service != null) {
            service.open();
        }
        open = true;
    }

    @Override
    public boolean isOpen() {
        return service != null ? service.isOpen() : open;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU command) throws CardServiceException {
        if (service != null) {
            return service.transmit(command);
        }
        byte[] reply = callBack.RequestCmd(handle, command.getBytes());
        if (reply == null || reply.length < 2) {
            throw new CardServiceException("No response from the relay");
        }
        return new ResponseAPDU(reply);
    }

    @Override
    public byte[] getATR() throws CardServiceException {
        return service != null ? service.getATR() : null;
    }

    @Override
    public boolean isExtendedAPDULengthSupported() {
        return service != null && service.isExtendedAPDULengthSupported();
    }

    @Override
    public void close() {
        if (service != null) {
            service.close();
        }
        open = false;
    }
}
