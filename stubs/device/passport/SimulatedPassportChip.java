// Stand-in for a device: the contactless chip of an e-passport or travel permit. It holds EF.COM,
// EF.SOD, DG1, DG2 (a small JPEG face) and DG11, built with JMRTD's own file classes, and answers
// SELECT, GET CHALLENGE, EXTERNAL AUTHENTICATE (BAC, ICAO 9303) and, after BAC, secure-messaging
// SELECT and READ BINARY. It is reached as the reader's ApduRelay, through transceive(), or tapped
// over NFC as tag(): an ISO 14443-B tag (NfcB/IsoDep) behind a simulated tag service.
package device.passport;

import android.nfc.Tag;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.security.auth.x500.X500Principal;

import net.sf.scuba.data.Gender;
import net.sf.scuba.smartcards.CommandAPDU;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.jmrtd.PassportService;
import org.jmrtd.Util;
import org.jmrtd.ApduRelay;
import org.jmrtd.lds.COMFile;
import org.jmrtd.lds.DG11File;
import org.jmrtd.lds.DG1File;
import org.jmrtd.lds.DG2File;
import org.jmrtd.lds.FaceImageInfo;
import org.jmrtd.lds.FaceInfo;
import org.jmrtd.lds.MRZInfo;
import org.jmrtd.lds.SODFile;

import device.SimulatedTag;

/**
 * Answers passport-chip APDUs in two phases. Before BAC, transceive handles plain SELECT, GET
 * CHALLENGE and EXTERNAL AUTHENTICATE, and refuses every file read with 6982. A good
 * externalAuthenticate sets the session keys ksEnc and ksMac and the send sequence counter ssc.
 * After that, commands whose CLA has bits 0x0C go to secureMessaging, which checks each MAC
 * against ssc and raises ssc once for the command and once for the reply. A wrong MAC drops ksEnc,
 * so BAC must run again. A protected SELECT keeps the chosen file's bytes in selected, and later
 * READ BINARY commands slice them by offset.
 */
public class SimulatedPassportChip implements ApduRelay {

    public static final int FACE_WIDTH = 24;
    public static final int FACE_HEIGHT = 32;

    private static final byte[] SW_OK = {(byte) 0x90, 0x00};
    private static final byte[] SW_NOT_FOUND = {0x6A, (byte) 0x82};
    private static final byte[] SW_SECURITY = {0x69, (byte) 0x82};
    private static final byte[] SW_AUTH_FAILED = {0x63, 0x00};
    private static final byte[] SW_WRONG_INS = {0x6D, 0x00};

    private final Map<Short, byte[]> files = new HashMap<Short, byte[]>();
    private final byte[] kEnc;
    private final byte[] kMac;
    private final SecureRandom random = new SecureRandom();

    private byte[] rndIC;
    private byte[] ksEnc;
    private byte[] ksMac;
    private long ssc;
    private byte[] selected;

    /**
     * @param mrz             DG1 text: 88 characters for a passport (parsed by JMRTD's MRZInfo), or the
     *                        raw text of a "CS" travel permit, which MRZInfo refuses
     * @param documentNumber  BAC key: document number, birth and expiry (YYMMDD) printed on the card
     * @param nameOfHolder    DG11 name of the holder (the Chinese name)
     * @param signer          subject and issuer of the document signing certificate of EF.SOD
     */
    public SimulatedPassportChip(String mrz, String documentNumber, String dateOfBirth, String dateOfExpiry,
                                 String nameOfHolder, String signer) throws Exception {
        byte[] seed = Util.computeKeySeedForBAC(documentNumber, dateOfBirth, dateOfExpiry);
        kEnc = Util.deriveKey(seed, 1).getEncoded();
        kMac = Util.deriveKey(seed, 2).getEncoded();

        byte[] dg1 = mrz.startsWith("CS") ? tlv(0x61, tlv(0x5F1F, mrz.getBytes("UTF-8")))
                : new DG1File(new MRZInfo(mrz)).getEncoded();
        byte[] dg2 = new DG2File(Collections.singletonList(new FaceInfo(Collections.singletonList(face())))).getEncoded();
        byte[] dg11 = new DG11File(nameOfHolder, null, null, null, null, null, null, null, null, null, null, null, null).getEncoded();

        Map<Integer, byte[]> hashes = new HashMap<Integer, byte[]>();
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        hashes.put(1, sha256.digest(dg1));
        hashes.put(2, sha256.digest(dg2));
        hashes.put(11, sha256.digest(dg11));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        // The document signing certificate is self-signed with the same key that signs EF.SOD. In
        // this stub no country signing CA stands above it, unlike an issued passport, whose signer
        // certificate is issued by a CSCA.
        byte[] sod = new SODFile("SHA-256", "SHA256withRSA", hashes, keyPair.getPrivate(),
                certificate(signer, keyPair)).getEncoded();

        files.put(PassportService.EF_COM, new COMFile("1.7", "4.0.0", new int[] {0x61, 0x75, 0x6B}).getEncoded());
        files.put(PassportService.EF_SOD, sod);
        files.put(PassportService.EF_DG1, dg1);
        files.put(PassportService.EF_DG2, dg2);
        files.put(PassportService.EF_DG11, dg11);
    }

    @Override
    public byte[] RequestCmd(Object handle, byte[] apdu) {
        return transceive(apdu);
    }

    /** Answers one command APDU with data followed by SW1 SW2. */
    public byte[] transceive(byte[] apdu) {
        try {
            CommandAPDU command = new CommandAPDU(apdu);
            if ((command.getCLA() & 0x0C) == 0x0C && ksEnc != null) {
                return secureMessaging(command);
            }
            switch (command.getINS()) {
                case 0xA4: // SELECT: the eMRTD application, or a file that needs BAC first
                    if (command.getP1() == 0x04) {
                        return SW_OK;
                    }
                    return files.containsKey(fid(command.getData())) ? SW_SECURITY : SW_NOT_FOUND;
                case 0xB0:
                    return SW_SECURITY;
                case 0x84: // GET CHALLENGE
                    rndIC = new byte[8];
                    random.nextBytes(rndIC);
                    return concat(rndIC, SW_OK);
                case 0x82: // EXTERNAL AUTHENTICATE
                    return externalAuthenticate(command.getData());
                default:
                    return SW_WRONG_INS;
            }
        } catch (Exception e) {
            return new byte[] {0x6F, 0x00};
        }
    }

    private byte[] externalAuthenticate(byte[] data) throws Exception {
        byte[] eIFD = Arrays.copyOfRange(data, 0, 32);
        if (rndIC == null || !Arrays.equals(mac(kMac, pad(eIFD)), Arrays.copyOfRange(data, 32, 40))) {
            return SW_AUTH_FAILED;
        }
        byte[] s = crypt(Cipher.DECRYPT_MODE, kEnc, eIFD);
        if (!Arrays.equals(Arrays.copyOfRange(s, 8, 16), rndIC)) {
            return SW_AUTH_FAILED;
        }
        byte[] rndIFD = Arrays.copyOfRange(s, 0, 8);
        byte[] kIFD = Arrays.copyOfRange(s, 16, 32);
        byte[] kIC = new byte[16];
        random.nextBytes(kIC);
        byte[] eIC = crypt(Cipher.ENCRYPT_MODE, kEnc, concat(concat(rndIC, rndIFD), kIC));

        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++) {
            seed[i] = (byte) (kIFD[i] ^ kIC[i]);
        }
        ksEnc = Util.deriveKey(seed, 1).getEncoded();
        ksMac = Util.deriveKey(seed, 2).getEncoded();
        ssc = new BigInteger(1, concat(Arrays.copyOfRange(rndIC, 4, 8), Arrays.copyOfRange(rndIFD, 4, 8))).longValue();
        return concat(concat(eIC, mac(kMac, pad(eIC))), SW_OK);
    }

    private byte[] secureMessaging(CommandAPDU command) throws Exception {
        ssc++;
        byte[] data = command.getData();
        byte[] do87 = new byte[0];
        byte[] do97 = new byte[0];
        byte[] cc = null;
        for (int pos = 0; pos < data.length; ) {
            int tag = data[pos] & 0xFF;
            int[] len = length(data, pos + 1);
            int end = len[1] + len[0];
            byte[] whole = Arrays.copyOfRange(data, pos, end);
            if (tag == 0x87) do87 = whole;
            if (tag == 0x97) do97 = whole;
            if (tag == 0x8E) cc = Arrays.copyOfRange(data, len[1], end);
            pos = end;
        }
        byte[] header = pad(new byte[] {(byte) command.getCLA(), (byte) command.getINS(), (byte) command.getP1(), (byte) command.getP2()});
        if (cc == null || !Arrays.equals(cc, mac(ksMac, pad(concat(concat(counter(), header), concat(do87, do97)))))) {
            ksEnc = null;
            return SW_SECURITY;
        }
        byte[] sw = SW_OK;
        byte[] reply = new byte[0];
        if (command.getINS() == 0xA4) {
            int start = length(do87, 1)[1] + 1; // value = 01 || cryptogram
            byte[] plain = unpad(crypt(Cipher.DECRYPT_MODE, ksEnc, Arrays.copyOfRange(do87, start, do87.length)));
            selected = files.get(fid(plain));
            sw = selected != null ? SW_OK : SW_NOT_FOUND;
        } else if (command.getINS() == 0xB0 && selected != null) {
            // P1P2 is always taken as a plain offset, so a short EF identifier in P1 (bit 8 set)
            // is not understood here. ICAO 9303 chips do accept a short EF identifier in READ
            // BINARY.
            int offset = (command.getP1() << 8) | command.getP2();
            int ne = do97.length == 3 ? (do97[2] & 0xFF) : 0;
            if (ne == 0) ne = 256;
            reply = Arrays.copyOfRange(selected, Math.min(offset, selected.length), Math.min(offset + ne, selected.length));
        } else {
            sw = SW_WRONG_INS;
        }
        ssc++;
        byte[] body = new byte[0];
        if (reply.length > 0) {
            body = tlv(0x87, concat(new byte[] {1}, crypt(Cipher.ENCRYPT_MODE, ksEnc, pad(reply))));
        }
        body = concat(body, tlv(0x99, sw));
        body = concat(body, tlv(0x8E, mac(ksMac, pad(concat(counter(), body)))));
        // The trailer is 9000 even when DO99 holds 6A82 or 6D00. A real chip gives the same status
        // word in the trailer as in DO99.
        return concat(body, SW_OK);
    }

    private static FaceImageInfo face() throws IOException {
        BufferedImage image = new BufferedImage(FACE_WIDTH, FACE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE0C0A0));
        g.fillRect(0, 0, FACE_WIDTH, FACE_HEIGHT);
        g.setColor(Color.DARK_GRAY);
        g.fillOval(6, 10, 4, 4);
        g.fillOval(14, 10, 4, 4);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        byte[] bytes = jpeg.toByteArray();
        return new FaceImageInfo(Gender.UNSPECIFIED, FaceImageInfo.EyeColor.UNSPECIFIED, 0, 0, 0,
                new int[3], new int[3], FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL, 0, 0, 0, 0,
                new FaceImageInfo.FeaturePoint[0], FACE_WIDTH, FACE_HEIGHT,
                new ByteArrayInputStream(bytes), bytes.length, FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
    }

    @SuppressWarnings("deprecation")
    private static X509Certificate certificate(String dn, KeyPair keyPair) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.ONE);
        generator.setIssuerDN(new X500Principal(dn));
        generator.setSubjectDN(new X500Principal(dn));
        generator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3650L * 86400000L));
        generator.setPublicKey(keyPair.getPublic());
        generator.setSignatureAlgorithm("SHA256withRSA");
        return generator.generate(keyPair.getPrivate());
    }

    private byte[] counter() {
        return new byte[] {(byte) (ssc >>> 56), (byte) (ssc >>> 48), (byte) (ssc >>> 40), (byte) (ssc >>> 32),
                (byte) (ssc >>> 24), (byte) (ssc >>> 16), (byte) (ssc >>> 8), (byte) ssc};
    }

    private static short fid(byte[] data) {
        return (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
    }

    /** Two-key triple DES in CBC mode with a zero IV. */
    private static byte[] crypt(int mode, byte[] key, byte[] data) throws Exception {
        byte[] k = concat(Arrays.copyOf(key, 16), Arrays.copyOf(key, 8));
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
        return cipher.doFinal(data);
    }

    /** ISO 9797-1 MAC algorithm 3 (retail MAC) over already padded data. */
    private static byte[] mac(byte[] key, byte[] data) throws Exception {
        Cipher a = Cipher.getInstance("DES/ECB/NoPadding");
        a.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(key, 0, 8), "DES"));
        byte[] h = new byte[8];
        for (int i = 0; i < data.length; i += 8) {
            for (int j = 0; j < 8; j++) {
                h[j] ^= data[i + j];
            }
            h = a.doFinal(h);
        }
        Cipher b = Cipher.getInstance("DES/ECB/NoPadding");
        b.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(key, 8, 16), "DES"));
        return a.doFinal(b.doFinal(h));
    }

    private static byte[] pad(byte[] data) {
        byte[] out = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
        out[data.length] = (byte) 0x80;
        return out;
    }

    private static byte[] unpad(byte[] data) {
        int i = data.length - 1;
        while (data[i] == 0) i--;
        return Arrays.copyOf(data, i);
    }

    /** BER length at pos: {length, index of the first value byte}. */
    private static int[] length(byte[] data, int pos) {
        int first = data[pos] & 0xFF;
        if (first < 0x80) return new int[] {first, pos + 1};
        int n = first & 0x7F, len = 0;
        for (int i = 1; i <= n; i++) len = (len << 8) | (data[pos + i] & 0xFF);
        return new int[] {len, pos + 1 + n};
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tag > 0xFF) out.write(tag >> 8);
        out.write(tag);
        if (value.length < 0x80) {
            out.write(value.length);
        } else if (value.length < 0x100) {
            out.write(0x81);
            out.write(value.length);
        } else {
            out.write(0x82);
            out.write(value.length >> 8);
            out.write(value.length);
        }
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /** A tag with NfcB and IsoDep whose tag service passes every exchange to this chip. */
    public Tag tag() {
        return SimulatedTag.of(new byte[] {0x08, 0x01, 0x02, 0x03}, "simulated passport chip", () -> true, this::transceive);
    }
}
