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
        return EidCardImpl.open(IsoDep.get(card.tag()));
    }

    private static int code(ThrowingRunnable call) {
        return assertThrows(EidException.class, call).getCode();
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
        assertEquals(100, code(eid::getCertificate));
    }

    @Test
    public void wrongPinCountsDownThenLocks() throws Exception {
        EidCard eid = open(new SimulatedEidCard());
        eid.verifyPin("123456");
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
        assertEquals(400, code(() -> eid.verifyPin("1234567")));
        assertEquals("2", eid.getPinStatus());
    }

    @Test
    public void readsCertificateAndCardInfo() throws Exception {
        SimulatedEidCard card = new SimulatedEidCard();
        card.certReadFaults = 1; // the first full read of the certificate answers 6986 and is retried
        EidCard eid = open(card);
        assertEquals(Base64.encodeToString(card.cardId, Base64.NO_WRAP), eid.getCertificate());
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
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(card.certificate.getPublicKey());
        verifier.update(data);
        assertTrue(verifier.verify(signature));
        assertEquals(400, code(() -> eid.signData("000000", data, 0)));
    }
}
