// Stand-in for a device: a simulated Chinese eID card (contactless, applet A0 00 00 00 03 45 49 44). It
// holds an RSA-1024 key pair and an X.509 certificate for it, both made when the card is made, and
// answers the APDUs of the eID stack over NFC (tag(): an ISO 14443-B tag, NfcB/IsoDep, behind a simulated
// tag service, as the reader's NfcB-first card detection and the screens' NfcB-only dispatch filter
// expect): SELECT by AID and by file id, READ BINARY of its files, GET CHALLENGE, VERIFY (PIN
// encrypted under the challenge, or plain) with a retry counter and lock, and the private-key
// operation (80 48), which it computes for real. Its file ids are those of app.cert.Fs101Context.
package device.eid;

import android.nfc.Tag;

import app.card.core.protocol.AlgFlags;
import app.card.core.protocol.UserAsymAlg;
import app.card.protocol.FileSystemType;
import app.cert.CardFileSet;
import app.cert.Fs101Context;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;
import org.spongycastle.crypto.digests.SM3Digest;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.params.KeyParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import device.SimulatedTag;

public class SimulatedEidCard {

	public static final byte[] AID = { (byte) 0xA0, 0x00, 0x00, 0x00, 0x03, 0x45, 0x49, 0x44 };
	public static final int PROPERTIES_FILE = 0x4000;
	public static final int SIGN_PUBLIC_KEY = 0x0011, SIGN_PRIVATE_KEY = 0x0012, SIGN_CERT = 0x0013;
	public static final String ISSUER_CN = "Simulated eID CA", ISSUER_SERIAL = "EIDCA0001";

	/** PIN in hex digits. */
	public String pin = "123456";
	public int retriesLeft = 3;
	/** false: a smart card without the eID applet. */
	public boolean eidApplet = true;
	/** true: VERIFY with the challenge-encrypted PIN (P1=01) is refused with 6A86; only P2=81 plain works. */
	public boolean plainPinOnly = false;
	/** How many certificate reads past its 8-byte header the card refuses with 6986 before it answers. */
	public int certReadFaults = 0;

	/** The 8-byte card id; also the certificate's serial number and the key container id. */
	public final byte[] cardId = new byte[8];
	public final KeyPair keyPair;
	public final X509Certificate certificate;

	private final Map<Integer, byte[]> files = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private boolean selected, verified;
	private int currentFile = -1;
	private byte[] challenge;

	public SimulatedEidCard() {
		try {
			random.nextBytes(cardId);
			cardId[0] = (byte) (0x10 | (cardId[0] & 0x6F));
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(1024);
			keyPair = kpg.generateKeyPair();
			certificate = makeCertificate();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		CardFileSet fs = new Fs101Context();
		byte[] props = new byte[64];
		int algs = AlgFlags.TEID_SHA1.value | AlgFlags.TEID_SHA256.value;
		props[4] = (byte) (algs >> 8);
		props[5] = (byte) algs;
		System.arraycopy(cardId, 0, props, 8, 8);
		props[23] = (byte) FileSystemType.TEID_FS_101.code;
		props[26] = (byte) UserAsymAlg.TEID_USER_ASYM_ALG_RSA.value;
		files.put(PROPERTIES_FILE, props);
		files.put(fs.keyCountFile.fileId, new byte[] { 1 });
		files.put(fs.headerFile.fileId, new byte[24]);
		files.put(fs.flagFile.fileId, new byte[] { 0x00, 0x01 });
		// slot 0: container id, exchange alg (none), sign alg (1 = RSA1024), six 2-byte ids
		byte[] slot = new byte[60];
		System.arraycopy(cardId, 0, slot, 0, 8);
		slot[41] = 1;
		int[] ids = { 0, 0, 0, SIGN_PUBLIC_KEY, SIGN_PRIVATE_KEY, SIGN_CERT };
		for (int i = 0; i < ids.length; i++) {
			slot[42 + 2 * i] = (byte) (ids[i] >> 8);
			slot[43 + 2 * i] = (byte) ids[i];
		}
		files.put(fs.keyTableFile.fileId, slot);
		// public key file: 2-byte header, modulus (128), exponent (4)
		RSAPublicKey pub = (RSAPublicKey) keyPair.getPublic();
		ByteArrayOutputStream pk = new ByteArrayOutputStream();
		pk.write(0x00);
		pk.write(0x84);
		pk.write(fixed(pub.getModulus(), 128), 0, 128);
		pk.write(fixed(pub.getPublicExponent(), 4), 0, 4);
		files.put(SIGN_PUBLIC_KEY, pk.toByteArray());
		try {
			files.put(SIGN_CERT, certificate.getEncoded());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private X509Certificate makeCertificate() throws Exception {
		AlgorithmIdentifier sha1Rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha1WithRSAEncryption, DERNull.INSTANCE);
		V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
		gen.setSerialNumber(new ASN1Integer(new BigInteger(1, cardId)));
		gen.setSignature(sha1Rsa);
		gen.setIssuer(new X500Name("CN=" + ISSUER_CN + ",SERIALNUMBER=" + ISSUER_SERIAL + ",C=CN"));
		gen.setSubject(new X500Name("CN=Simulated Holder,C=CN"));
		long now = System.currentTimeMillis();
		gen.setStartDate(new Time(new Date(now - 86400000L)));
		gen.setEndDate(new Time(new Date(now + 3650L * 86400000L)));
		gen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
		TBSCertificate tbs = gen.generateTBSCertificate();
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(keyPair.getPrivate());
		s.update(tbs.getEncoded("DER"));
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbs);
		v.add(sha1Rsa);
		v.add(new DERBitString(s.sign()));
		byte[] der = new DERSequence(v).getEncoded("DER");
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/** The card's answer to one APDU, status word last. */
	public byte[] transceive(byte[] apdu) {
		int ins = apdu[1] & 0xFF, p1 = apdu[2] & 0xFF, p2 = apdu[3] & 0xFF;
		byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, apdu.length) : new byte[0];
		switch (ins) {
		case 0xA4:
			if (p1 == 0x04) {
				if (!eidApplet || !Arrays.equals(Arrays.copyOf(data, Math.min(data.length, apdu[4] & 0xFF)), AID))
					return sw(0x6A82);
				selected = true;
				verified = false;
				currentFile = -1;
				return answer(fci(), 0x9000);
			}
			int fid = data.length >= 2 ? ((data[0] & 0xFF) << 8) | (data[1] & 0xFF) : -1;
			if (!selected || !files.containsKey(fid))
				return sw(0x6A82);
			currentFile = fid;
			return sw(0x9000);
		case 0xB0: {
			byte[] file = files.get(currentFile);
			if (!selected || file == null)
				return sw(0x6986);
			int off = (p1 << 8) | p2, le = apdu[4] & 0xFF;
			if (off >= file.length)
				return sw(0x6B00);
			if (currentFile == SIGN_CERT && le > 8 && certReadFaults > 0) {
				certReadFaults--;
				return sw(0x6986);
			}
			return answer(Arrays.copyOfRange(file, off, Math.min(file.length, off + (le == 0 ? 256 : le))), 0x9000);
		}
		case 0x84:
			challenge = new byte[apdu[4] & 0xFF];
			random.nextBytes(challenge);
			return answer(challenge, 0x9000);
		case 0x20:
			return verify(p1, p2, apdu[4] & 0xFF, data);
		case 0x48:
			return sign(data);
		default:
			return sw(0x6D00);
		}
	}

	private byte[] verify(int p1, int p2, int lc, byte[] data) {
		if (!selected)
			return sw(0x6985);
		if (retriesLeft == 0)
			return sw(0x6983);
		if (lc != data.length)
			return sw(0x6700);
		boolean ok;
		if (p1 == 0x01 && !plainPinOnly) {
			ok = challenge != null && challenge.length == 16 && Arrays.equals(data, encryptedPin());
			challenge = null;
		} else if (p1 == 0x00 && (p2 == 0x00 || p2 == 0x81)) {
			ok = Arrays.equals(data, pinBytes());
		} else {
			return sw(0x6A86);
		}
		verified = ok;
		if (ok) {
			retriesLeft = 3;
			return sw(0x9000);
		}
		retriesLeft--;
		return sw(0x63C0 | retriesLeft);
	}

	private byte[] pinBytes() {
		return hexBytes(pin.length() % 2 == 1 ? pin + "F" : pin);
	}

	/** SM4 of the last 16-byte challenge, keyed by the first 16 bytes of SM3(PIN). */
	private byte[] encryptedPin() {
		byte[] p = pinBytes(), h = new byte[32], out = new byte[16];
		SM3Digest sm3 = new SM3Digest();
		sm3.update(p, 0, p.length);
		sm3.doFinal(h, 0);
		SM4Engine sm4 = new SM4Engine();
		sm4.init(true, new KeyParameter(Arrays.copyOf(h, 16)));
		sm4.processBlock(challenge, 0, out, 0);
		return out;
	}

	/** 80 48 40 00: C2 02 <private key id> C1 81 80 <128-byte block> -> block^d mod n. */
	private byte[] sign(byte[] data) {
		if (!verified)
			return sw(0x6982);
		if (data.length < 7 + 128 || data[0] != (byte) 0xC2
				|| (((data[2] & 0xFF) << 8) | (data[3] & 0xFF)) != SIGN_PRIVATE_KEY)
			return sw(0x6A80);
		RSAPrivateKey key = (RSAPrivateKey) keyPair.getPrivate();
		BigInteger m = new BigInteger(1, Arrays.copyOfRange(data, 7, 7 + 128));
		return answer(fixed(m.modPow(key.getPrivateExponent(), key.getModulus()), 128), 0x9000);
	}

	/** FCI: 6F { 84 AID, 73 { 92 version 0201, 90 code 01 (SM3/SM4), 91 session, 94 key size, 95 usage, 96 alg } }. */
	private static byte[] fci() {
		return hexBytes("6F22" + "8408" + "A000000003454944" + "7316" + "92020201" + "900101"
				+ "910400010000" + "940180" + "950103" + "960101");
	}

	/** A tag with NfcB and IsoDep whose tag service passes every exchange to this card. */
	public Tag tag() {
		return SimulatedTag.of(cardId, "simulated eID card", () -> true, this::transceive);
	}

	private static byte[] answer(byte[] data, int sw) {
		byte[] out = Arrays.copyOf(data, data.length + 2);
		out[data.length] = (byte) (sw >> 8);
		out[data.length + 1] = (byte) sw;
		return out;
	}

	private static byte[] sw(int sw) {
		return answer(new byte[0], sw);
	}

	private static byte[] fixed(BigInteger v, int n) {
		byte[] b = v.toByteArray(), out = new byte[n];
		int len = Math.min(b.length, n);
		System.arraycopy(b, b.length - len, out, n - len, len);
		return out;
	}

	private static byte[] hexBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
