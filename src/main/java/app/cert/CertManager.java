/*
 * Exposes card operations on a CardSession held in device, each returning a long status where 0
 * means success and any failed step breaks out of a do/while(false) block with that step's code.
 * Most public methods begin with openSession, which runs checkReady and then a default CardCommand
 * whose ready flag must be set. Key and certificate lookups load the key entries into a
 * CryptoState, find the entry for the given name, pick an id by KeyType and read from
 * device.channel. getCertInfo keeps the raw certificate bytes in buffer, keyed by subject name and
 * key type, until clearBuffer resets the device and empties it.
 */
package app.cert;

import app.card.protocol.AlgorithmId;
import app.card.protocol.CardRole;
import app.card.protocol.KeyBuffer;
import app.card.protocol.KeyType;
import app.card.apdu.ByteUtil;
import app.card.cert.util.DebugLog;
import app.card.core.ChannelWrapper;
import app.card.model.ApduResult;
import app.card.model.CardCommand;
import app.card.model.CardState;
import app.card.model.CertInfo;
import app.card.model.FlagHolder;
import app.card.model.LengthType;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import java.security.cert.X509Certificate;

public class CertManager
{
	/**
	 * Copies each field of the session's cached card state into the caller's object after the
	 * session, transport and argument checks pass. header and nonce are copied using the source
	 * array lengths, so the caller's arrays must be at least that long or arraycopy throws.
	 */
	public final long copyCardState(CardState state) {
		long status;
		
		do {
			status = openSession();
			if(0 != status) {
				break;
			}
			// Preset to the argument-error code that getCertInfo and encrypt also return, so a
			// null state breaks out with it.
			status = 3759276037L;
			if(state == null) {
				break;
			}
			CardSession device = this.device;
			status = device.checkTransport();
			if(status != 0) {
				break;
			}
			status = CardSession.checkNotNull(state);
			if(status != 0) {
				break;
			}
			{
				// A session that has no cached card state fails here, before state is reset or
				// written.
				status = device.cardState == null ? 3759210531L : 0L;
				if(status != 0) {
					break;
				}
				// state is reset before the copy, so any of its fields not copied below hold their
				// reset values afterwards.
				state.reset();
				state.counter = device.cardState.counter;
				state.flags = device.cardState.flags;
				state.length = device.cardState.length;				
				System.arraycopy(device.cardState.header, 0, state.header, 0, device.cardState.header.length);				
				System.arraycopy(device.cardState.nonce, 0, state.nonce, 0, device.cardState.nonce.length);				
				state.tag = device.cardState.tag;
				state.mode = device.cardState.mode;
				state.index = device.cardState.index;
				state.count = device.cardState.count;
				state.version = device.cardState.version;
				state.status = device.cardState.status;
				state.offset = device.cardState.offset;
				state.checksum = device.cardState.checksum;
			}
			status = 0;
		}
		while(false);	
		return status;
	} 
	
	/**
	 * This validates arguments and finds the entry for data, then reads the public key of the
	 * chosen entry into keyBuf.
	 */
	public final long readPublicKey(byte[] data, KeyType keyType, KeyBuffer keyBuf) {
		long status;
		status = openSession();
		if(0 != status) {
			return status;
		}
		CardSession device = this.device;
		CryptoState state = new CryptoState();
		{
			status = device.checkChannel();
			do {
				if(status != 0) {
					break;
				}
				status = device.channel.selectApplet(false);
				if(0 != status) {
					break;
				}
				status = CardSession.checkNotNull(data);
				if(status != 0) {
					break;
				}
				status = CardSession.checkNotNull(keyBuf);
				if(status != 0) {
					break;
				}
				// keyBuf is emptied before the remaining checks, so any later failure still
				// leaves it cleared.
				keyBuf.clear();

				status = CardSession.checkSize(data.length);
				if(status != 0) {
					break;
				}
				status = CardSession.checkKeyType(keyType);
				if(status != 0) {
					break;
				}
				status = device.loadKeyEntries(state);
				if(status != 0) {
					break;
				}
				long entry = CardSession.findKeyIndex(data, state);
				status = CardSession.checkNotMinusOne(entry);
				if(status != 0) {
					break;
				}
				{
					AlgorithmId alg = null;
					short publicKeyId = -1;
					do {
						if(keyType == KeyType.TEID_KEY_EXCHANGE) {
							// entry is used as an index into state.keyEntries. A key type
							// other than these two leaves publicKeyId at -1 and alg null, and only
							// a 0 handle is rejected.
							publicKeyId = state.keyEntries[(int) entry].exchangePublicKeyId;
							alg = state.keyEntries[(int) entry].exchangeAlgorithm;
							break;
						}						
						if(keyType == KeyType.TEID_SIGN) {
							publicKeyId = state.keyEntries[(int) entry].signPublicKeyId;
							alg = state.keyEntries[(int) entry].signAlgorithm;
							break;
						}					
					}
					while(false);
					if(publicKeyId == 0) {
						status = 3759210509L;
						break;
					}
					{
						status = device.channel.readPublicKey(alg, publicKeyId, keyBuf);
					}
				}					
			}
			while(false);
		}
		
		return status;
	}

	/**
	 * Sends the PIN for role after selecting the applet and fills attempts with the outcome.
	 * attempts is cleared before the PIN goes out, so on success it reads retryCount 0 and enabled
	 * false. Both the success and failure paths then call readWithLength with an 8-length type;
	 * its status and data are discarded and never change the result.
	 */
	public final long login(CardRole role, String pin, FlagHolder attempts) {
		long status;
		
		do {
			status = openSession();
			if(0 != status) {
				break;
			}
			CardSession device = this.device;
			status = device.checkChannel();
			if(status != 0) {
				break;
			}
			status = CardSession.checkString(pin);
			if(status != 0) {
				break;
			}
			status = CardSession.checkRole(role);
			if(status != 0) {
				break;
			}
			if(attempts != null) {
				attempts.retryCount = 0;
				attempts.enabled = false;
			}
			status = device.channel.selectAppletLazy();
			if(status != 0) {
				break;
			}
			{
				FlagHolder flag_holder = new FlagHolder();
				status = device.channel.sendPin(role, pin, flag_holder);
				if(status != 0) {
					// When the card sets the enabled flag, only attempts.enabled is raised and
					// retryCount stays 0; otherwise the retry count the card reported is passed
					// on.
					if(attempts != null) {
						if(flag_holder.enabled) {
							attempts.enabled = true;
						} else {
							attempts.retryCount = flag_holder.retryCount;
						}
					}
					{
						ArrayList<Byte> command_data = new ArrayList<Byte>();
						device.readWithLength(LengthType.TEID_LENGTH_8, command_data);
					}
					break;
				}
				{
					ArrayList<Byte> command_data = new ArrayList<Byte>();
					device.readWithLength(LengthType.TEID_LENGTH_8, command_data);
				}
				status = 0;
			}
		}
		while(false);
		
		return status;
	}

	/**
	 * Forces the applet to be selected again. If checkChannel fails, the block is skipped and its
	 * status is returned.
	 */
	public final long logout() 
	{
		long status;
		status = openSession();
		if(0 != status) {
			return status;
		}
		CardSession device = this.device;
		status = device.checkChannel();
		do if(status == 0) {
			status = device.channel.selectAppletForce();
			if(0 != status) {
				break;
			}
			status = 0;
		}
		while(false);		
		return status;
	}

	/**
	 * Reads the certificate for the entry matching subjectName and signKeyType, parses it and
	 * fills certInfo. The issuer CN and serial and the subject CN are taken from the DN strings,
	 * each falling back to the whole DN when absent.
	 */
	public final long getCertInfo(byte[] subjectName, KeyType signKeyType, CertInfo certInfo) {
		long status;
		status = openSession();
		if(0 != status) {
			return status;
		}
		// certInfo is only checked here, before any card access; signKeyType is checked in the
		// block below.
		if(subjectName == null || subjectName.length == 0 || certInfo == null) {
			return 3759276037L;
		}
		ApduResult apduResult = new ApduResult();
		status = openSession();
		do {
			if(0 != status) {
				break;
			}
			if(subjectName == null || subjectName.length == 0 || signKeyType == null) {
				status = 3759276037L;
				break;
			}
			// the certificate is read from the card once per subject name and key type, then cached
			if(buffer.size() == 0 || signKeyType != bufferKeyType || !Arrays.equals(subjectName, bufferSubject)) {
				buffer.clear();
				bufferKeyType = signKeyType;
				// The key is cloned, so a caller changing its array afterwards does not alter
				// which subject the cache refers to.
				bufferSubject = subjectName.clone();
				CardSession device = this.device;
				ArrayList<Byte> certBuffer = buffer;
				CryptoState state = new CryptoState();
				ArrayList<Byte> certLenBuffer = new ArrayList<Byte>();
				do {
					status = device.checkChannel();
					if(status != 0) {
						break;
					}
					status = device.channel.selectApplet(false);
					if(0 != status) {
						break;
					}
					status = CardSession.checkNotNull(subjectName);
					if(status != 0) {
						break;
					}
					status = CardSession.checkSize(subjectName.length);
					if(status != 0) {
						break;
					}
					status = CardSession.checkKeyType(signKeyType);
					if(status != 0) {
						break;
					}
					status = device.loadKeyEntries(state);
					if(status != 0) {
						break;
					}
					int entry = CardSession.findKeyIndex(subjectName, state);
					status = CardSession.checkNotMinusOne((long) entry);
					if(status != 0) {
						break;
					}
					// Stays -1 for a key type other than the two below; only 0 is treated as a
					// missing certificate.
					short sign_cert_buf = -1;
					do {
						if(signKeyType == KeyType.TEID_KEY_EXCHANGE) {
							sign_cert_buf = state.keyEntries[ entry ].exchangeCertId;
							break;
						}
						if(signKeyType == KeyType.TEID_SIGN) {
							sign_cert_buf = state.keyEntries[ entry ].signCertId;
							break;
						}
					} while(false);
					if(sign_cert_buf == 0) {
						status = 3759210509L;
						break;
					}
					// read the certificate header first, retrying once when the card answers with 0x86
					status = device.channel.readBinary(sign_cert_buf, 0, 8, certLenBuffer);
					if(status != 0 && (byte) (int) (0xffffL & status) == -122) {
						status = device.channel.readBinary(sign_cert_buf, 0, 8, certLenBuffer);
					}
					if(status != 0) {
						break;
					}
					// total certificate length from the long-form DER length in the header
					int certLen = 0;
					// Example: header bytes 30 82 04 A1 give lengthBytes 2 and certLen 4 + 0x04 <<
					// 8 + 0xA1 = 1189, which covers the header plus content. A short-form length
					// (bit 7 clear) or more than 8 length bytes leaves certLen 0, which fails with
					// a read error.
					if((certLenBuffer.get(1).byteValue() & 0x80) != 0) {
						int lengthBytes = certLenBuffer.get(1).byteValue() & 0x7f;
						if(lengthBytes < 0) {
							lengthBytes += 256;
						}
						if(lengthBytes <= 8) {
							certLen = lengthBytes + 2;
							for(int i = 0; i < lengthBytes; ++i) {
								certLen += (certLenBuffer.get(i + 2).byteValue() < 0 ? certLenBuffer.get(i + 2).byteValue() + 256 : (int) certLenBuffer.get(i + 2).byteValue()) << ((lengthBytes - i - 1) * 8);
							}
						}
					}
					if(certLen == 0) {
						status = 3759210502L;
						break;
					}
					// The full read restarts at offset 0, so certBuffer holds the whole DER
					// structure including the header. On a retry, certBuffer is cleared first so
					// bytes from the failed attempt are not kept in front of the new data.
					status = device.channel.readBinary(sign_cert_buf, 0, certLen, certBuffer);
					if(status != 0 && (byte) (int) (0xffffL & status) == -122) {
						certBuffer.clear();
						status = device.channel.readBinary(sign_cert_buf, 0, certLen, certBuffer);
					}
				}
				while(false);
				// A failed read empties the cache, so the next call with the same subject and key
				// type goes back to the card instead of returning partial bytes.
				if(0 != status) {
					buffer.clear();
					break;
				}
			} else {
				status = 0;
			}
			// This is reached both after a fresh read and on a cache hit of the same subject name
			// and key type.
			apduResult.data = new byte[buffer.size()];
			for(int i = 0; i < buffer.size(); ++i) {
				apduResult.data[i] = buffer.get(i).byteValue();
			}
		}
		while(false);
		if(0 == status) {
			final byte[] token_cert = apduResult.data;
			final ParsedCertificate parsedCert = new ParsedCertificate((byte) 0);
			do {
				boolean parsed = parseX509(token_cert, parsedCert);
				if(!parsed) {
					status = 3759276115L;
					break;
				}
				certInfo.serialNumber = parsedCert.serialNumber;
				certInfo.version = parsedCert.version;
				certInfo.notBefore = parsedCert.notBefore;
				certInfo.notAfter = parsedCert.notAfter;
				certInfo.sigAlgName = parsedCert.sigAlgName;
				certInfo.sigAlgOid = parsedCert.sigAlgOid;
				certInfo.sigAlgParams = parsedCert.sigAlgParams;
				String issuerDN = parsedCert.issuerDn;
				String subjectDN = parsedCert.subjectDn;
				// The issuer DN is split on commas and each part on "=". For example, "CN=Test CA,
				// SERIALNUMBER=123" gives issuerCN "Test CA" and issuerSerial "123". The serial is
				// accepted under either its OID form or its name.
				String[] issuerSplits = issuerDN.split(",");
				String[] keyValue;
				int i;
				String[] subjectSplits;
				String subjectCN;
				String issuerSerial;
				String issuerCN;
				if(issuerSplits.length < 2) {
					status = 3759276116L;
					break;
				}
				issuerCN = "";
				for(issuerSerial = issuerCN, i = 0; i < issuerSplits.length; ++i) {
					keyValue = issuerSplits[i].split("=");
					if(keyValue[0].trim().equalsIgnoreCase("CN")) {
						issuerCN = keyValue[1].trim();
					}
					if(keyValue[0].trim().equalsIgnoreCase("OID.2.5.4.5")) {							
						issuerSerial = keyValue[1].trim();
					} else if(keyValue[0].trim().equalsIgnoreCase("SERIALNUMBER")) {
						issuerSerial = keyValue[1].trim();
					}
				}

				certInfo.issuerCn = issuerCN.length() > 0 ? issuerCN : issuerDN;
				certInfo.issuerSerial = issuerSerial.length() > 0 ? issuerSerial : issuerDN;
				subjectCN = "";
				subjectSplits = subjectDN.split(",");					
				if(subjectSplits.length <= 0) {
					status = 3759276117L;
					break;
				}
				// Unlike the issuer loop, this splits only at the first "=", so a CN value may
				// itself contain "=". Parts whose text before the "=" is under two characters,
				// counted before trimming, are skipped.
				for(i = 0; i < subjectSplits.length; ++i) {
					int position = subjectSplits[i].indexOf("=");
					if(position < 0) {
						continue;
					}
					String prefix = subjectSplits[i].substring(0, position);
					 if(prefix.length() < 2) {
						 continue;
					 }
					if(prefix.trim().equalsIgnoreCase("CN")) {
						subjectCN = subjectSplits[i].substring(position + 1).trim();
					}
				}
				if(subjectCN.length() > 0) {
					certInfo.subjectCn = subjectCN;
				} else {
					certInfo.subjectCn = subjectDN;
				}
				status = 0;
			}
			while(false);
		}
		
		return status;
	}
	
	/**
	 * Returns true only when the bytes parse as a certificate and every field has been copied into
	 * parsedCert. valid first holds whether the input is null: a null input returns false at once,
	 * and otherwise valid is false until the last step.
	 */
	private static boolean parseX509(byte[] pbuf_Scert, ParsedCertificate parsedCert) {
		boolean valid = true;
		
		{
			valid = pbuf_Scert == null;			
			do {
				if(valid) {
					valid = false;
					break;
				}
				try {
					String issuerDn;
					String subjectDn;
					byte[] tempArray;
					String sigAlgParamsStr;
					String sigAlgOid;
					String sigAlgName;
					String serialNumber;
					String notAfter;
					String notBefore;
					SimpleDateFormat formatter;
					String version;
					ByteArrayInputStream pbuf_ScertIS;
					int v;
					
					pbuf_ScertIS = new ByteArrayInputStream(pbuf_Scert);
                    // This needs a provider registered as "BC". Otherwise getInstance throws, the
                    // catch below runs and parsing reports false. The certificate is read as the
                    // java.security.cert type: the legacy javax.security.cert one has no
                    // implementation on a Java 17 host.
                    CertificateFactory fact = CertificateFactory.getInstance("X.509", "BC"); 
                    X509Certificate x509Cert = (X509Certificate) fact.generateCertificate(pbuf_ScertIS);
        			// java.security.cert reports versions 1 to 3, so subtracting 1 gives 0 to 2,
        			// and v3 certificates map to "v3".
        			v = x509Cert.getVersion() - 1;
        			final String[] temp_0 = new String[1];
        			do {
        				temp_0[0] = null;
        				// The version was made zero-based above, as the legacy type reports it, so 0
        				// maps to "v1". Any value outside 0 to 2 is shown as the bare number.
        				switch(v) {
        					case 0: {
        						temp_0[0] = "v1";
        						break;
        					}
        					case 1: {
       							temp_0[0] = "v2";
        						break;
        					}
        					case 2: {
        						temp_0[0] = "v3";
        						break;
        					}
        				}
        				version = temp_0[0] != null ? temp_0[0] : String.valueOf(v);
        			}
        			while(false);
        			// The pattern ends with E, the day-of-week name, which is written in the
        			// Chinese locale; the other fields are digits.
        			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E",Locale.CHINA);
        			notBefore = formatter.format(x509Cert.getNotBefore());
        			notAfter = formatter.format(x509Cert.getNotAfter());
        			// The serial is rendered in hexadecimal by BigInteger, lowercase and without
        			// leading zeros.
        			serialNumber = x509Cert.getSerialNumber().toString(16);
        			sigAlgName = x509Cert.getSigAlgName();
        			sigAlgOid = x509Cert.getSigAlgOID();
        			tempArray = x509Cert.getSigAlgParams();
        			// These DN strings are the toString of the Principal objects the provider
        			// returns, so their exact format comes from the "BC" provider.
        			subjectDn = x509Cert.getSubjectDN().toString();
        			issuerDn = x509Cert.getIssuerDN().toString();
        			parsedCert.version = version;
        			parsedCert.serialNumber = serialNumber;
        			parsedCert.notBefore = notBefore;
        			parsedCert.notAfter = notAfter;
        			parsedCert.sigAlgOid = sigAlgOid;
        			parsedCert.sigAlgName = sigAlgName != null ? sigAlgName : "";
        			sigAlgParamsStr = (tempArray != null) ? ByteUtil.toHex(tempArray) : "";
        			parsedCert.sigAlgParams = sigAlgParamsStr;
        			parsedCert.issuerDn = issuerDn;
        			parsedCert.subjectDn = subjectDn;
        			valid = true;
				}
				catch(Exception ex) {
					ex.toString();
					DebugLog.logError();
				}
			}
			while(false);
			
			return valid;
		}
	}
	
	/**
	 * Checks only checkReady, not openSession, so it does not require the card's ready flag. The
	 * caller's command is passed to executeCommand, which fills it.
	 */
	public final long getTokenInfo(CardCommand cardCommand)
	{
		long status;
		do {
			status = checkReady();
			if(0 != status) {
				break;
			}
			if(cardCommand == null) {
				status = 3759276037L;
				break;
			}
			CardSession device = this.device;
			status = device.executeCommand(cardCommand);
		}
		while(false);

		return status;
	}

	/**
	 * Runs device.keyOperation on data with the flag true and param as the transform data, then
	 * copies the output into the front of signBuf. The output length is not returned, so the
	 * caller must already know how many bytes of signBuf are meaningful.
	 */
	public final long encrypt(byte[] data, KeyType keyType, byte[] param, byte[] signBuf)
	{
		long status;

		do {
			status = openSession();
			if(0 != status) {
				// A session failure returns directly; every later failure breaks out with its
				// status.
				return status;
			}
			if(data == null) {
				status = 3759276037L;
				break;
			}
			ArrayList<Byte> transform_data = ByteUtil.toByteList(param);
			ArrayList<Byte> outbuffer = new ArrayList<Byte>();

			status = device.keyOperation(data, true, keyType, transform_data, outbuffer);
			if(status != 0) {
				break;
			}

			// signBuf is checked only after the card operation, so a buffer that is null or too
			// short fails after the operation has already run, and its output is discarded.
			if(signBuf == null || signBuf.length < outbuffer.size()) {
				status = 3759276037L;
				break;
			}

			for(int i = 0; i < outbuffer.size(); ++i) {
				signBuf[ i ] = outbuffer.get(i).byteValue();
			}
		}
		while(false);

		return status;
	}
	
	/**
	 * A failure from executeCommand is returned unchanged. A successful command whose ready flag
	 * is false gets its own not-ready code.
	 */
	public final long openSession() {
		long status = checkReady();
		if(0 == status) {
			CardCommand cardCommand = new CardCommand();
			status = device.executeCommand(cardCommand);
			if(0 == status) {
				if(!cardCommand.ready) {
					status = 3759276096L;
				} else {
					status = 0;
				}
			}
		}
		return status;
	}

	/**
	 * The cache is emptied only after device.reset succeeds. If the reset fails, the cached
	 * certificate stays and is reused by getCertInfo.
	 */
	public final long clearBuffer() {
		long status;
		status = checkReady();
		if(0 != status) {
			return status;
		}
		status = device.reset();
		if(0 != status) {
			return status;
		}
	    if(buffer != null && buffer.size() > 0) {
	    	buffer.clear();
	    }			
		status = 0;
		return status;
	}

	/**
	 * context, device and device.transport must all be non-null.
	 */
	private long checkReady() 
	{
		long status;
		if(context != null && device != null && device.transport != null) {
			status = 0;
		} else {
			status = 3759276053L;
		}
		return status;
	}

	/**
	 * Both public fields are assigned from outside. checkReady fails until device, context and
	 * device.transport are all set.
	 */
	public CardSession device = null;
	public ChannelWrapper context = null; 
	/**
	 * Raw bytes of the last certificate read by getCertInfo; it is empty when nothing is cached or
	 * when the last read failed.
	 */
	private final ArrayList<Byte> buffer = new ArrayList<Byte>();
	/**
	 * Together with bufferSubject, the cache key: a call with a different key type or subject name
	 * reads from the card again.
	 */
	private KeyType bufferKeyType = null;
	private byte[] bufferSubject = null;
	static {
		CertManager.class.getName();
	}
}
