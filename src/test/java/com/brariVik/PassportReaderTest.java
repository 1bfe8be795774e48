/*
 * Robolectric tests of PassportReader.readPassport against a SimulatedPassportChip. The IsoDep
 * shadow sends every APDU the reader transceives to the static chip field, so each test assigns
 * chip before it taps. tap wraps a mock ISO-DEP tag in a tech-discovered intent and supplies the
 * access key. Each test then checks the returned code (90 on success, 41 on a wrong key) and the
 * fields copied into ePassportInfo. One chip overrides transceive to serve its own bytes for a
 * single file and forwards all other commands to a normal passport chip.
 */
package com.brariVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.obdeLor.PassportInfo;

import device.passport.SimulatedPassportChip;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PassportReaderTest.ChipIsoDep.class)
public class PassportReaderTest {

    /**
     * Static because Robolectric creates the shadow itself, and the shadow can reach the chip only
     * through this field; every test assigns it before calling tap.
     */
    static SimulatedPassportChip chip;

    /** The tapped tag's IsoDep talks to the simulated chip. */
    @Implements(IsoDep.class)
    public static class ChipIsoDep extends ShadowIsoDep {
        @Implementation
        protected byte[] transceive(byte[] apdu) {
            // The response is passed back as the chip returns it, status word included, so the
            // reader sees only what the simulation answers.
            return chip.transceive(apdu);
        }
    }

    /**
     * Returns readPassport's result code unchanged; the key supplier is a lambda that always
     * yields the same key, and the two remaining arguments are null and false.
     */
    private static int tap(String number, String birth, String expiry, ePassportInfo info) {
        // A mock tag with a four-byte identifier that offers one technology, ISO-DEP, with an
        // empty extras bundle.
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.ISO_DEP}, new Bundle[] {new Bundle()}, 0L);
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        PassportInfo key = new PassportInfo();
        key.szPassportNO = number;
        key.szBirthday = birth;
        key.szEndDate = expiry;
        // A new PassportReader is built on each call, so nothing carries over between taps except
        // the static error text that getErrorInfo reads.
        return new PassportReader().readPassport(intent, () -> key, null, false, info);
    }

    /**
     * A passport chip with a two-line MRZ whose document number, birth date and expiry date match
     * the key that the passing tests supply; the last argument is the signer's distinguished name.
     */
    private static SimulatedPassportChip passport() throws Exception {
        return new SimulatedPassportChip("POCHNZHANG<<SAN<<<<<<<<<<<<<<<<<<<<<<<<<<<<<E123456782CHN8005159M2805070LJMBKPLJMBKPB9<2",
                "E12345678", "800515", "280507", "张三", "CN=Passport Signer,OU=Exit-Entry Bureau,O=Public Security,C=CN");
    }

    @Test
    public void readsPassportChipWithBacKey() throws Exception {
        chip = passport();
        ePassportInfo info = new ePassportInfo();

        assertEquals(90, tap("E12345678", "800515", "280507", info));
        // A passport's paper type comes back empty, while the permit test below gets the first two
        // MRZ characters.
        assertEquals("", info.szPaperType);
        assertEquals("ZHANGSAN", info.szENName);
        assertEquals("E12345678", info.szIdNo);
        assertEquals("280507", info.szValidityPeriodEnd);
        assertEquals("800515", info.szBirthday);
        assertEquals("MALE", info.szSex);
        assertEquals("CHN", info.szCountry);
        // The characters of the second MRZ line after the expiry date and its check digit, up to
        // the first filler.
        assertEquals("LJMBKPLJMBKPB9", info.szDocumentID);
        // Signer fields come from the DN: CN becomes the type's full name, and O and OU joined by
        // a space become the department.
        assertEquals("Passport Signer", info.szTypeFullName);
        assertEquals("Public Security Exit-Entry Bureau", info.szSignedDepartment);
        assertEquals("张三", info.szCNName);
        // A width equal to the chip's constant shows that the face image was read and decoded into
        // a bitmap.
        assertEquals(SimulatedPassportChip.FACE_WIDTH, info.faceImage.getWidth());
    }

    @Test
    public void chipWhoseCardAccessHasNoPaceEntryIsReadWithBac() throws Exception {
        // EF.CardAccess holding only a terminal authentication entry, readable before access control
        byte[] cardAccess = {0x31, 0x0F, 0x30, 0x0D, 0x06, 0x08, 0x04, 0x00, 0x7F, 0x00, 0x07, 0x02, 0x02, 0x02, 0x02, 0x01, 0x01};
        SimulatedPassportChip plain = passport();
        // The arguments passed to this chip are not consulted for answers, because every APDU
        // outside the card-access file is forwarded to plain.
        chip = new SimulatedPassportChip("CS", "X", "000000", "000000", "X", "CN=X") { // answers as plain, but for EF.CardAccess
            boolean inCardAccess;

            @Override
            public byte[] transceive(byte[] apdu) {
                // Each SELECT (CLA 0, INS A4) decides the mode again: only a select whose data
                // starts 01 1C, the EF.CardAccess identifier, turns it on, and any other select
                // turns it off.
                if (apdu[0] == 0 && apdu[1] == (byte) 0xA4)
                    inCardAccess = apdu.length > 6 && apdu[5] == 0x01 && apdu[6] == 0x1C;
                if (!inCardAccess)
                    return plain.transceive(apdu);
                // While the file is selected, any command other than READ BINARY gets a bare
                // success status.
                if (apdu[1] != (byte) 0xB0)
                    return new byte[] {(byte) 0x90, 0};
                // The offset comes from P1-P2 and the length from Le, where 0 means 256; for
                // example 00 B0 00 04 0A gives bytes 4 to 13, and 00 B0 00 04 00 gives bytes 4 to
                // 16, because the slice is cut at the 17-byte array's end.
                int offset = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF), le = apdu[4] == 0 ? 256 : apdu[4] & 0xFF;
                byte[] part = Arrays.copyOfRange(cardAccess, offset, Math.min(cardAccess.length, offset + le));
                // copyOf pads with two zero bytes, so setting the first to 0x90 appends the status
                // word 90 00.
                byte[] out = Arrays.copyOf(part, part.length + 2);
                out[part.length] = (byte) 0x90;
                return out;
            }
        };
        ePassportInfo info = new ePassportInfo();

        // Success with the document number read shows that the reader went on with BAC after
        // reading a card-access file that has no PACE entry.
        assertEquals(90, tap("E12345678", "800515", "280507", info));
        assertEquals("E12345678", info.szIdNo);
    }

    @Test
    public void readsTravelPermitCountryFromSigner() throws Exception {
        // DG1 of the permit: its 30-character MRZ line, 12 characters the reader skips, the name at 42.
        chip = new SimulatedPassportChip("CSC123456788<2805070<8005159<2<<<<<<<<<<<<ZHANG<<SAN<<<<<<<<",
                "C12345678", "800515", "280507", "张三", "CN=Permit Signer,OU=Exit-Entry Bureau,O=Public Security,C=CN");
        ePassportInfo info = new ePassportInfo();

        assertEquals(90, tap("C12345678", "800515", "280507", info));
        // The permit's paper type is the first two characters of its single MRZ line.
        assertEquals("CS", info.szPaperType);
        assertEquals("ZHANGSAN", info.szENName);
        assertEquals("C12345678", info.szIdNo);
        assertEquals("280507", info.szValidityPeriodEnd);
        assertEquals("800515", info.szBirthday);
        // The country is the signer DN's C value, a two-letter code, not the three-letter MRZ code
        // the passport reports.
        assertEquals("CN", info.szCountry);
        assertEquals("Permit Signer", info.szTypeFullName);
    }

    @Test
    public void wrongKeyFailsWithErrorText() throws Exception {
        chip = passport();
        ePassportInfo info = new ePassportInfo();

        // An expiry of 290507 against the chip's 280507 makes the key wrong, so the read fails
        // with code 41.
        assertEquals(41, tap("E12345678", "800515", "290507", info));
        assertEquals("读取过程出现异常!", PassportReader.getErrorInfo());
        // Nothing is copied into info when access fails.
        assertNull(info.szIdNo);
    }
}
