/*
 * Exercises EidCardImpl against a simulated eID card reached through IsoDep: applet selection, PIN
 * checks with their retry count, reading the certificate and card info, and signing. Failures are
 * checked by their EidException code through the code helper. AlteredCard sits between the
 * implementation and the simulated card and changes chosen answers. The changes are a failing AID
 * select, a refused plain PIN, a different FCI byte or the key moved to another slot, so paths the
 * plain simulator never takes are reached.
 */
package com.telvotec.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.nfc.tech.IsoDep;
import android.util.Base64;

import com.telvotec.api.EidCard;
import com.telvotec.api.EidException;

import device.eid.SimulatedEidCard;

import java.nio.charset.StandardCharsets;
import java.security.Signature;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EidCardImplTest {

    private static EidCard open(SimulatedEidCard card) {
        // Wraps the simulated tag's IsoDep in the implementation under test.
        return EidCardImpl.open(IsoDep.get(card.tag()));
    }

    private static int code(ThrowingRunnable call) {
        // Fails the test unless the call throws EidException, then returns its code.
        return assertThrows(EidException.class, call).getCode();
    }

    /** The simulated card with one answer changed: its FCI card code, a failing AID select, no plain PIN, its key in slot 1. */
    static class AlteredCard extends SimulatedEidCard {
        /**
         * selects counts AID selects only, from 1, so the default failingSelect of 0 never fires;
         * file keeps the last file id selected, for the reads after it.
         */
        int fciCode = 1, failingSelect, selects, file;
        boolean noPlainPin, keyInSecondSlot;

        @Override
        public byte[] transceive(byte[] apdu) {
            // Header bytes per ISO 7816-4: INS A4 with P1 04 selects by AID, and A4 with P1 00
            // selects by file id, whose two bytes follow Lc at positions 5 and 6.
            boolean aid = apdu[1] == (byte) 0xA4 && apdu[2] == 0x04;
            if (aid && ++selects == failingSelect)
                return new byte[] {0x6A, (byte) 0x82};
            // INS 20 with P1 00 is VERIFY; 6982 refuses it as security status not satisfied.
            if (noPlainPin && apdu[1] == 0x20 && apdu[2] == 0x00)
                return new byte[] {0x69, (byte) 0x82};
            if (apdu[1] == (byte) 0xA4 && apdu[2] == 0x00)
                file = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
            byte[] out = super.transceive(apdu);
            // Only a full FCI answer, longer than the two status bytes, gets its card-code byte
            // replaced.
            if (aid && out.length > 2)
                out[20] = (byte) fciCode;
            // READ BINARY answers while the key is moved: file 4004 reads as the single byte 2 and
            // file 4002 as 0x0002, each followed by 9000.
            if (keyInSecondSlot && apdu[1] == (byte) 0xB0 && file == 0x4004)
                return new byte[] {2, (byte) 0x90, 0};
            if (keyInSecondSlot && apdu[1] == (byte) 0xB0 && file == 0x4002)
                return new byte[] {0, 2, (byte) 0x90, 0};
            if (keyInSecondSlot && apdu[1] == (byte) 0xB0 && file == 0x4003) {
                // File 4003 answers with 60 zero bytes ahead of the real data and status, so its
                // content sits 60 bytes further in.
                byte[] shifted = new byte[60 + out.length];
                System.arraycopy(out, 0, shifted, 60, out.length);
                return shifted;
            }
            return out;
        }
    }

    @Test
    public void opensAnEidCard() {
        EidCard eid = open(new SimulatedEidCard());
        assertTrue(eid.selectApplet());
        assertTrue(eid.isActivated());
    }

    @Test
    public void cardWithoutTheEidAppletIsNotAnEidCard() {
        SimulatedEidCard card = new SimulatedEidCard();
        card.eidApplet = false;
        EidCard eid = open(card);
        assertFalse(eid.selectApplet());
        // 100 is the code when the applet is missing.
        assertEquals(100, code(eid::getCertificate));
    }

    @Test
    public void wrongPinCountsDownThenLocks() throws Exception {
        EidCard eid = open(new SimulatedEidCard());
        eid.verifyPin("123456");
        // 400 for a wrong PIN with tries left while the status counts down from 2 to 1; 401 once
        // locked, even for the right PIN.
        assertEquals(400, code(() -> eid.verifyPin("654321")));
        assertEquals("2", eid.getPinStatus());
        assertEquals(400, code(() -> eid.verifyPin("654321")));
        assertEquals("1", eid.getPinStatus());
        assertEquals(401, code(() -> eid.verifyPin("654321")));
        assertEquals(401, code(() -> eid.verifyPin("123456")));
    }

    @Test
    public void plainPinWhenTheCardRefusesTheEncryptedOne() throws Exception {
        SimulatedEidCard card = new SimulatedEidCard();
        card.plainPinOnly = true;
        EidCard eid = open(card);
        eid.verifyPin("123456");
        // A wrong seven-digit PIN sent plain still counts as a failed try.
        assertEquals(400, code(() -> eid.verifyPin("1234567")));
        assertEquals("2", eid.getPinStatus());
    }

    @Test
    public void pinIsSentAsTheCardInfoAsksAfterAFailedLoadAndRefusedForAnUnknownCode() throws Exception {
        AlteredCard card = new AlteredCard();
        card.failingSelect = 2; // the select that loads the card info
        card.noPlainPin = true;
        EidCard eid = open(card);
        // With the second AID select failing and the plain PIN refused, the first verify gives
        // 400; the next verify of the same PIN passes.
        assertEquals(400, code(() -> eid.verifyPin("123456")));
        eid.verifyPin("123456");
        AlteredCard unknown = new AlteredCard();
        // An FCI card code of 2 makes even the correct PIN fail with 400.
        unknown.fciCode = 2;
        assertEquals(400, code(() -> open(unknown).verifyPin("123456")));
    }

    @Test
    public void keyInALaterSlotIsFound() throws Exception {
        AlteredCard card = new AlteredCard();
        card.keyInSecondSlot = true;
        EidCard eid = open(card);
        // The card info must still contain the certificate serial in hex when the key sits in slot
        // 1.
        assertTrue(eid.getCardInfoJson().contains(card.certificate.getSerialNumber().toString(16)));
    }

    @Test
    public void readsCertificateAndCardInfo() throws Exception {
        SimulatedEidCard card = new SimulatedEidCard();
        card.certReadFaults = 1; // the first full read of the certificate answers 6986 and is retried
        EidCard eid = open(card);
        // getCertificate gives the card id in Base64 without line breaks.
        assertEquals(Base64.encodeToString(card.cardId, Base64.NO_WRAP), eid.getCertificate());
        // Serials come from BigInteger.toString(16): lowercase hex without leading zeros.
        assertEquals("{\"eid_issuer\":\"" + SimulatedEidCard.ISSUER_CN + "\",\"eid_sn\":\""
                + card.certificate.getSerialNumber().toString(16) + "\",\"eid_issuer_sn\":\""
                + SimulatedEidCard.ISSUER_SERIAL + "\"}", eid.getCardInfoJson());
    }

    @Test
    public void signatureVerifiesWithTheCertificateKey() throws Exception {
        SimulatedEidCard card = new SimulatedEidCard();
        EidCard eid = open(card);
        byte[] data = "data to sign".getBytes(StandardCharsets.UTF_8);
        byte[] signature = eid.signData("123456", data, 0);
        // With options 0 the signature must verify as SHA1withRSA under the certificate's public
        // key.
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(card.certificate.getPublicKey());
        verifier.update(data);
        assertTrue(verifier.verify(signature));
        Signature sha256 = Signature.getInstance("SHA256withRSA"); // options 1: SHA256 with RSA
        sha256.initVerify(card.certificate.getPublicKey());
        sha256.update(data);
        assertTrue(sha256.verify(eid.signData("123456", data, 1)));
        // A wrong PIN stops signing with code 400.
        assertEquals(400, code(() -> eid.signData("000000", data, 0)));
    }
}
