/*
 * Implements the card channel for one card type. The constructor fixes its limits: PIN length 4 to
 * 12, offsets up to 0x7FFF, key ids up to 0xFFFF, and 240-byte read chunks. File and applet
 * selection go through the private selectFile, and readBinary builds on it to read files in
 * chunks; readPublicKey and readCardProperties decode what readBinary returns. sendPin needs
 * setCardInfo to have been called first, because it reads cardInfo.version and cardInfo.code. It
 * then builds a VERIFY command that carries either the packed PIN digits or a card challenge (from
 * getChallenge) encrypted under a key hashed from the PIN.
 */
package app.card.crypto;

import app.card.apdu.ByteUtil;
import app.card.apdu.CommandApdu;
import app.card.apdu.cipher.ApduRecord;
import app.card.apdu.cipher.BlockCipher;
import app.card.apdu.cipher.Hasher16;
import app.card.base.CardChannel;
import app.card.cert.util.DebugLog;
import app.card.core.util.hash.Sm3Session;
import app.card.model.ApduResult;
import app.card.model.CardState;
import app.card.model.FlagHolder;
import app.card.protocol.AlgorithmId;
import app.card.protocol.CardRole;
import app.card.protocol.KeyBuffer;
import app.card.transport.ApduChannel;

import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class CryptoCardChannel extends CardChannel
{
	public CryptoCardChannel(
		ApduChannel  transport
	)
	{
		super(transport);

		// PIN strings must be 4 to 12 characters long, checked before any hex packing.
		super.limits.minValue  = 4;
		super.limits.maxValue  = 12;
		super.maxLength        = 0x7FFF;
		super.maxExtendedLength= 0xFFFF;
		super.blockSize        = 1;
		super.maxDataLength    = 4096;
		// blockSize 1 is passed to encodeLength for the import Lc, and chunkSize caps each READ
		// BINARY request.
		super.chunkSize        = 240;
	}

	/**
	 * Returns 0 when the card accepts the PIN. Otherwise it returns a transport code, a fixed
	 * error code, or the card status OR'd with 0xE0100000, and it sets lockHolder from the status.
	 */
	@Override
	public final long sendPin(
		CardRole      role       ,
		String        pin        ,
		FlagHolder    lockHolder 
	)
	{
		long      retCode;

		if (null == super.getTransport())
		{
			return 3759341593L;
		}

		if ((role == null) || (pin == null))
		{
			return 3759341573L;
		}

		if ((retCode = checkLengthRange(pin.length())) == 0L)
		{
			byte        sendBuff[]    = null;
			String      rawPin        = new String(pin);
			int         sendP1;

			// lockHolder is cleared before any card traffic, so every early return afterwards
			// leaves it unlocked with a count of 0.
			lockHolder.enabled    = false;
			lockHolder.retryCount = 0x00;

			// Odd-length PINs get an F so the hex text packs into whole bytes: "12345" becomes
			// "12345F", which is 3 bytes 12 34 5F.
			if (rawPin.length() % 2 == 1)
			{
				rawPin += "F";
			}

			// Type-two cards get P1 = 1 and a challenge encrypted under a key derived from the
			// PIN. Other versions get P1 = 0 and the packed PIN bytes as they are.
			if (super.cardInfo.version.isTypeTwo())
			{
				sendP1      = 1;

				ArrayList<Byte> tmp = new ArrayList<Byte>();

				// Code "00": the first 16 bytes of the Hasher16 digest become a triple-DES key
				// whose third part repeats the first 8 bytes (bytes 0–15, then bytes 0–7 again at
				// 16–23). That key encrypts an 8-byte challenge in ECB mode with no padding.
				if (super.cardInfo.code.value.equals("00"))
				{
					Hasher16  hasher;
					byte[]    leHash32;
					byte[]    beHash16;
					byte[]    desKey;

					{ // hash the PIN
						hasher = new Hasher16();
						hasher.reset();
						hasher.update(ByteUtil.fromHex(rawPin));
						
						leHash32 = hasher.digest();
					}
					{ // keep the first 16 bytes of the hash
						beHash16 = new byte[16];
						System.arraycopy(leHash32, 0, beHash16, 0, 16);
					}
					{ // read a challenge from the card and encrypt it
						if ((retCode = getChallenge(8, tmp)) == 0L)
						{
							desKey  = new byte[24];
							Arrays.fill(desKey, (byte)0);
							
							byte[] srcBuf = ByteUtil.toBytes(tmp);

							System.arraycopy(beHash16, 0, desKey, 0, beHash16.length);
							System.arraycopy(beHash16, 0, desKey, 16, 8);

							try
							{
								// The key material, cipher and secret key are kept in static
								// ApduRecord fields, so every caller shares them.
								ApduRecord.keyBytes  = desKey;
								ApduRecord.keySpec   = new DESedeKeySpec(ApduRecord.keyBytes);
								ApduRecord.keyFactory= SecretKeyFactory.getInstance("DESede");
								ApduRecord.cipher    = Cipher.getInstance("DESede/ECB/NoPadding");

								ApduRecord.secretKey = ApduRecord.keyFactory.generateSecret(ApduRecord.keySpec);

								ApduRecord.cipher.init(Cipher.ENCRYPT_MODE, ApduRecord.secretKey);
								sendBuff   = ApduRecord.cipher.doFinal(srcBuf);
							}
							catch (Exception e)
							{
								new StringBuilder("encryptBytes: ").append(e.getMessage());
								DebugLog.log();
								// A cipher failure leaves sendBuff null, which makes the method
								// return the error code below.
								sendBuff = null;
							}
						}
						else
						{
							return retCode;
						}
					}
				}
				else if (super.cardInfo.code.value.equals("01"))
				{
					Sm3Session hasher;
					BlockCipher cipher;
					byte[]    hash32;
					byte[]    aeskey;
					byte[]    srcBuf;

					{ // compute the hash32 of the PIN
						hasher = new Sm3Session();
						hasher.reset();
						hasher.update(ByteUtil.fromHex(rawPin));

						hash32 = new byte[32];
						hasher.digest(hash32);
					}
					{ // get the first 16 bytes as aes key
						aeskey = new byte[16];
						System.arraycopy(hash32, 0, aeskey, 0, 16);
					}
					{ // read a challenge from the card and encrypt it
						if ((retCode = getChallenge(16, tmp)) == 0L)
						{
							srcBuf = ByteUtil.toBytes(tmp);
							cipher = new BlockCipher();
							cipher.setKey(aeskey);
							sendBuff = cipher.encrypt(srcBuf);
						}
						else
						{
							return retCode;
						}
					}
				}
			}
			else
			{
				sendP1      = 0;
				sendBuff = ByteUtil.fromHex(rawPin);
			}

			// An unknown card code or a failed encryption leaves no PIN block to send
			if (sendBuff == null)
			{
				return 3759144967L;
			}

			// Lc is one byte with the block length, for example 8 for code "00".
			byte[] lcData = { (byte) sendBuff.length };

			CommandApdu capdu = new CommandApdu(super.maxDataLength, CommandApdu.CARD_TYPE.EID_SMART_CARD);
			capdu.build((byte)0x00, (byte)0x20, (byte)sendP1, (byte)0x00, lcData, sendBuff);

			ApduResult     data = new ApduResult();
			ApduResult sw1sw2 = new ApduResult();

			// Send the VERIFY command to the card
			retCode = transport.transceive(capdu.encoded, data, sw1sw2);

			if (retCode == 0L)
			{
				int sw = ByteUtil.bytesToInt(sw1sw2.data);

				if (0x9000 != sw)
				{
					// On 6A86 the command is resent with P1 0, P2 0x81 and the packed plain PIN.
					// The second status replaces sw for the checks that follow.
					if ((sw & 0xFFFF) == 0x6A86)
					{ 
						// Retry with P2 = 0x81 and the PIN itself, Lc being the plain PIN's length
						byte[] plainPin = ByteUtil.fromHex(rawPin);
						capdu.build((byte)0x00, (byte)0x20, (byte)0x00, (byte)0x81, new byte[] { (byte) plainPin.length }, plainPin);

						retCode = transport.transceive(
							capdu.encoded, 
							data, 
							sw1sw2
						);

						if (retCode == 0L)
						{
							sw = ByteUtil.bytesToInt(sw1sw2.data);
						}
						else
						{
							return retCode;
						}
					}
					// Status 6983 or 6984 marks the PIN locked. For 63Cx the low nibble is the
					// retry count: 0x63C2 gives 2, and 0x63C0 gives 0 and also marks it locked.
					if ((sw & 0xFFFF) != 0x9000)
					{
						if ((sw & 0xFFFF) == 0x6983 || (sw & 0xFFFF) == 0x6984)
						{
							lockHolder.enabled = true;
						}
						else
						{
							if ((sw & 0xFFF0) == 0x63C0)
							{
								lockHolder.retryCount = (sw & 0x000F);
	
								if (0 == lockHolder.retryCount)
								{
									lockHolder.enabled = true;
								}
							}
						}

						retCode = sw | 0xE0100000L;
					}
					else
					{
						retCode = 0L;
					}
				}
				else
				{
					retCode = 0L;
				}
			}
		}

		return retCode;
	}

	/**
	 * Writes the 5-byte GET CHALLENGE (00 84 00 00 Le) straight into apdu.encoded instead of using
	 * build. length is cut to one byte, so 8 gives Le 08. Received bytes are appended to result.
	 */
	@Override
	public final long getChallenge(
		int               length ,
		ArrayList<Byte>   result
	)
	{
		long        retCode;

		if (getTransport() == null)
		{
			return 3759341593L;
		}
		{
			CommandApdu apdu = new CommandApdu(super.maxDataLength, CommandApdu.CARD_TYPE.EID_SMART_CARD);

			byte[] APDU_GET_RANDOM = { (byte)0x00, (byte)0x84, (byte)0x00, (byte)0x00, (byte)0x08/*length*/};

			APDU_GET_RANDOM[4] = (byte) length;

			apdu.encoded = Arrays.copyOf(APDU_GET_RANDOM, APDU_GET_RANDOM.length);

			ApduResult data = new ApduResult();
			ApduResult sw1sw2 = new ApduResult();

			// Send the GET CHALLENGE
			retCode = getTransport().transceive(apdu.encoded, data, sw1sw2);

			if (retCode == 0L)
			{
				// Check the status word response
				int sw = ByteUtil.bytesToInt(sw1sw2.data);

				if (0x9000 != sw)
				{
					retCode = sw | 0xE0100000L;
				}
				else
				{
					// Collect the result
					for (int i=0; i < data.data.length; i++)
					{
						result.add(data.data[i]);
					}
					retCode = 0L;
				}
			}
		}

		return retCode;
	}

	/**
	 * keyId must not exceed maxExtendedLength, and keyData must be exactly the key size of alg.
	 * The data is C2 02 with the two keyId bytes, then tag C1 with a length (81 80 for 128 bytes,
	 * 81 A0 for 160, 82 00 20 for 32, 82 01 00 for 256), then the key. For RSA1024 that is 7 + 128
	 * = 135 bytes. The reply data is appended to apduRecv.
	 */
	@Override
	public final long importKey(
		AlgorithmId    alg      ,
		int            keyId    ,
		ArrayList<Byte>   keyData  ,
		ArrayList<Byte>   apduRecv 
	)
	{
		long               retCode;

		if (getTransport() == null)
		{
			return 3759341593L;
		}
		
		CommandApdu apdu = new CommandApdu(super.maxDataLength, CommandApdu.CARD_TYPE.EID_SMART_CARD);

		if ((retCode = checkExtendedLength(keyId)) == 0L)
		{
			ArrayList<Byte> apduSend = new ArrayList<Byte>();
			byte[]    apduHead = { 0x0, 0x0, 0x0, 0x0 };

			switch(alg)
			{
				case TEID_ALG_SM2:
				{
					if (keyData.size() != 32)
					{
						return 3759144966L;
					}
					// SM2 uses INS 4E. The RSA sizes use INS 48 with P1 40 and P2 0, 1 or 2 for
					// 1024, 1280 and 2048 bits.
					apduHead[0]= (byte)0x80;
					apduHead[1]= (byte)0x4e;
					apduHead[2]= (byte)0x00;
					apduHead[3]= (byte)0x00;

					apduSend.add((byte)0xc2);			//Tag header
					apduSend.add((byte)0x02);			//Length after
					apduSend.add((byte)(keyId >> 8));	//Key id
					apduSend.add((byte)(keyId));		//Key id
					apduSend.add((byte)0xc1);			//Tag
					apduSend.add((byte)0x82);			//Length after
					apduSend.add((byte)0x00);			//Length after
					apduSend.add((byte)0x20);			//Length after (32)
					break;
				}
				case TEID_ALG_RSA1024:
				{
					if (keyData.size() != 128)
					{
						return 3759144966L;
					}
					apduHead[0]= (byte)0x80;
					apduHead[1]= (byte)0x48;
					apduHead[2]= (byte)0x40;
					apduHead[3]= (byte)0x00;

					apduSend.add((byte)0xc2);			//Tag header
					apduSend.add((byte)0x02);			//Length after
					apduSend.add((byte)(keyId >> 8));	//Key id
					apduSend.add((byte)(keyId));		//Key id
					apduSend.add((byte)0xc1);			//Tag
					apduSend.add((byte)0x81);			//Length after
					apduSend.add((byte)(0x80)); 		//Length after (1024)
					break;
				}
				case TEID_ALG_RSA1280:
				{
					if (keyData.size() != 160)
					{
						return 3759144966L;
					}
					apduHead[0]= (byte)0x80;
					apduHead[1]= (byte)0x48;
					apduHead[2]= (byte)0x40;
					apduHead[3]= (byte)0x01;

					apduSend.add((byte)0xc2);			//Tag header
					apduSend.add((byte)0x02);			//Length after
					apduSend.add((byte)(keyId >> 8));	//Key id
					apduSend.add((byte)(keyId));		//Key id
					apduSend.add((byte)0xc1);			//Tag
					apduSend.add((byte)0x81);			//Length after
					apduSend.add((byte)(0xA0)); 		//Length after (1280)
					break;
				}
				case TEID_ALG_RSA2048:
				{
					if (keyData.size() != 256)
					{
						return 3759144966L;
					}
					apduHead[0]= (byte)0x80;
					apduHead[1]= (byte)0x48;
					apduHead[2]= (byte)0x40;
					apduHead[3]= (byte)0x02;

					apduSend.add((byte)0xc2);			//Tag header
					apduSend.add((byte)0x02);			//Length after
					apduSend.add((byte)(keyId >> 8));	//Key id
					apduSend.add((byte)(keyId));		//Key id
					apduSend.add((byte)0xc1);			//Tag
					apduSend.add((byte)0x82);			//Length after
					apduSend.add((byte)0x01);			//Length after
					apduSend.add((byte)0x0);			//Length after (0x100 = 256)	
					break;
				}
				default:
				{
					// Any other algorithm returns the same code sendPin returns when it has no PIN
					// block.
					return 3759144967L;
				}
			}

			apduSend.addAll(keyData);

			// Lc is computed from the whole data field, prefix plus key; the command ends with Le
			// 00.
			ArrayList<Byte> lcData = ByteUtil.encodeLength(apduSend.size(), blockSize);
			
			apdu.build(apduHead[0], apduHead[1], apduHead[2], apduHead[3],
				lcData,
				apduSend,
				(byte)0x00);

			ApduResult data = new ApduResult();
			ApduResult sw1sw2 = new ApduResult();

			// Send the key import command
			retCode = getTransport().transceive(apdu.encoded, data, sw1sw2);

			if (retCode == 0L)
			{
				// Check the status word response
				int sw = ByteUtil.bytesToInt(sw1sw2.data);

				if (0x9000 != sw)
				{
					retCode = sw | 0xE0100000L;
				}
				else
				{
					// Collect the result
					if (data.data != null)
					{
						for (int i=0; i < data.data.length; i++)
						{
							apduRecv.add(data.data[i]);
						}
					}
					retCode = 0L;
				}
			}
		}

		return retCode;
	}

	@Override
	public final long selectFileById(
		int fdIdx 
	)
	{
		// P1 0 selects by the two-byte id; the empty list is not read in this case.
		return selectFile((byte)0, fdIdx, new ArrayList<Byte>());
	}

	/**
	 * Reads the key from file keyId starting at offset 2. For RSA1024, 132 bytes are read: bytes
	 * 0–127 go to modulus and bytes 128–131 to exponent. For SM2, 64 bytes go to eccKey. RSA2048
	 * asks for 260 bytes, which readBinary splits into 240 and 20.
	 */
	@Override
	public final long readPublicKey(
		AlgorithmId    alg   ,
		int            keyId ,
		KeyBuffer      inf    
	)
	{
		long            retCode;

		if (getTransport() == null)
		{
			return 3759341593L;
		}

		ArrayList<Byte> apduRecv = new ArrayList<Byte>();
		CommandApdu   apdu = new CommandApdu(super.maxDataLength, CommandApdu.CARD_TYPE.EID_SMART_CARD);
		
		if ((retCode = checkExtendedLength(keyId)) == 0L)
		{
			int bytesToRead;

			switch(alg)
			{
			case TEID_ALG_RSA1024:
				{
					bytesToRead = (2+128)+2;
				}
				break;
			case TEID_ALG_RSA1280:
				{
					bytesToRead = (2+160)+2;
				}	
				break;
			case TEID_ALG_RSA2048:
				{
					bytesToRead = (2+256)+2;
				}	
				break;
			case TEID_ALG_SM2:
				{
					bytesToRead = 64;
				}	
				break;
			default:
				return 3759144967L;
			}
			// read key result from the card file-system, starting at offset 2
			if ((retCode = readBinary(keyId, 2, bytesToRead, apduRecv))
				== 0L)
			{
				switch(alg)
				{
				case TEID_ALG_RSA1280:
				case TEID_ALG_RSA1024:
				case TEID_ALG_RSA2048:
					{	
						for (int i=0; i < (bytesToRead-4); i++)
						{
							inf.modulus[i] = apduRecv.get(i);
						}
						// the last 4 bytes hold the exponent
						for (int i=bytesToRead-4; i < bytesToRead; i++)
						{
							inf.exponent[i+ 4 - (bytesToRead)] = apduRecv.get(i);
						}
					}
					break; 
				case TEID_ALG_SM2:
					{
						for (int i=0; i < bytesToRead; i++)
						{
							inf.eccKey[i] = apduRecv.get(i);
						}
					}	
					break;
				default:
					return 3759144967L;
				}

				retCode = 0L;
			}
		}

		return retCode;
	}

	/**
	 * Reads the first 64 bytes of file 0x4000 and decodes fields at fixed offsets. counter, flags
	 * and length come from bytes 0–5, header from 6–7, nonce from 8–15 and tag from 16. mode
	 * (17–18), index (19–20) and count (21–22) have their two bytes swapped before conversion.
	 * version, status and offset follow at 23, 24–25 and 26.
	 */
	@Override
	public final long readCardProperties(
		CardState  cardProps
	)
	{
		ArrayList<Byte>  apduRecv     = new ArrayList<Byte>();
		long       retCode;

		if ((retCode = readBinary(16384/*0x4000*/, 0, 64, apduRecv)) == 0)
		{
			byte[]  nContainerKey = new byte[1]; 
			byte[]  buffer;
			byte[]  membuff;

			buffer  = ByteUtil.toBytes(apduRecv);

			{
				Arrays.fill(nContainerKey, (byte)0);
				System.arraycopy(buffer, 16, nContainerKey, 0, 1);

				// The byte is sign-extended, so 0xFF becomes -1; version and offset below behave
				// the same way.
				cardProps.tag = (short) nContainerKey[0];
			}
			{
				membuff = new byte[2];
				Arrays.fill(membuff, (byte)0);
				System.arraycopy(buffer, 19, membuff, 0, 2);

				membuff = ByteUtil.toBytes(ByteUtil.toByteListReversed(membuff));
				cardProps.index = ByteUtil.bytesToShort(membuff);
			}
			{
				membuff = new byte[2];
				Arrays.fill(membuff, (byte)0);
				System.arraycopy(buffer, 21, membuff, 0, 2);

				membuff = ByteUtil.toBytes(ByteUtil.toByteListReversed(membuff));
				cardProps.count = ByteUtil.bytesToShort(membuff);
			}
			{
				membuff = new byte[1];
				Arrays.fill(membuff, (byte)0);
				System.arraycopy(buffer, 23, membuff, 0, 1);

				cardProps.version = (short) membuff[0];
			}
			{
				membuff = new byte[2];
				Arrays.fill(membuff, (byte)0);
				System.arraycopy(buffer, 17, membuff, 0, 2);

				membuff = ByteUtil.toBytes(ByteUtil.toByteListReversed(membuff));
				cardProps.mode = ByteUtil.bytesToShort(membuff);
			}
			{
				membuff = new byte[2];
				Arrays.fill(membuff, (byte)0);
				System.arraycopy(buffer, 0, membuff, 0, 2);

				cardProps.counter = ByteUtil.bytesToInt(membuff);
			}
			{
				membuff = new byte[2];
				Arrays.fill(membuff, (byte)0);
				System.arraycopy(buffer, 2, membuff, 0, 2);

				cardProps.flags = ByteUtil.bytesToInt(membuff);
			}
			{
				membuff = new byte[2];
				Arrays.fill(membuff, (byte)0);
				System.arraycopy(buffer, 4, membuff, 0, 2);

				cardProps.length = ByteUtil.bytesToInt(membuff);
			}
			{
				membuff = new byte[2];
				Arrays.fill(membuff, (byte)0);
				System.arraycopy(buffer, 24, membuff, 0, 2);

				cardProps.status = ByteUtil.bytesToShort(membuff);
			}
			{
				cardProps.offset = (short) buffer[26];
			}

			System.arraycopy(buffer, 6, cardProps.header, 0, 2);
			System.arraycopy(buffer, 8, cardProps.nonce, 0, 8);

			retCode = 0;
		}

		return retCode;
	}

	/**
	 * With applyTag true, selection by name is always sent. With false, it is sent only if
	 * selecting file 0x4000 fails. Selection by name is tried twice, and only the second failure's
	 * code is returned.
	 */
	@Override
	public final long selectApplet(
		boolean applyTag
	)
	{
		long retcode;

		if (applyTag || selectFileById(0x4000) != 0L)
		{
			byte[] src;

			src = ByteUtil.fromHex("A000000003454944");

			// select the application, trying a second time on failure
			if (selectFile((byte) 0x04, 0x00, ByteUtil.toByteList(src)) 
				!= 0L)
			{
				if (0L 
					!= (retcode = selectFile((byte) 0x04, 0x00, ByteUtil.toByteList(src))))
				{
					return retcode; 
				}
			}
		}

		return 0L;
	}

	@Override
	public final long selectAppletForce()
	{
		return selectApplet(true);
	}

	@Override
	public final long selectAppletLazy()
	{
		return selectApplet(false);
	}

	
	/**
	 * nBytes 0 hands off to readFile, which selects the file again. Otherwise the file is read in
	 * chunks of at most chunkSize. Each chunk's offset goes in P1/P2 and its size in Le: reading
	 * 260 bytes at offset 2 sends 240 at offset 2, then 20 at offset 242.
	 */
	@Override
	public final long readBinary(
		int               fdIdx    ,
		int               offset   ,
		int               nBytes   ,
		ArrayList<Byte>   result  
	)
	{
		long            retCode;

		if (getTransport() == null)
		{
			return 3759341593L;
		}

		// If offset > maxLength
		if ((retCode = checkMaxLength(offset)) == 0L)
		{
			// Select file base on DF
			if ((retCode = selectFileById(fdIdx)) == 0L)
			{
				if (nBytes == 0)
				{
					// read a single block
					retCode = readFile(fdIdx, offset, result);
				}
				else
				{
					byte []  apduSend = null; 
					byte []  lengthByte  = new byte[1];

					while (nBytes > 0)
					{
						byte  curByteToRead;
						byte  xp1 = (byte)(offset >> 8);
						byte  xp2 = (byte)offset;

						// if total length curByteToRead greater than max(chunkSize), split into chunk 
						if (chunkSize < nBytes)
						{
							// 240 cast to byte is -16; the & 0xFF below turns it back into 240.
							curByteToRead = (byte)chunkSize;
						}
						else
						{
							curByteToRead = (byte)nBytes;
						}

						lengthByte[0] = curByteToRead;
						apduSend = lengthByte;

						CommandApdu capdu = new CommandApdu(super.maxDataLength, CommandApdu.CARD_TYPE.EID_SMART_CARD);
						capdu.build((byte)0x00, (byte)0xB0, xp1, xp2, apduSend);

						ApduResult data = new ApduResult();
						ApduResult sw1sw2 = new ApduResult();

						retCode = getTransport().transceive(capdu.encoded, data, sw1sw2);

						if (retCode != 0L)
						{
							return retCode;
						}

						// Check the status word response
						int sw = ByteUtil.bytesToInt(sw1sw2.data);

						if (0x9000 != sw)
						{
							// Any non-9000 chunk ends the read at once; bytes from earlier chunks
							// stay in result.
							return sw | 0xE0100000L;
						}

						// Collect the result
						if (data.data != null)
						{
							for (int i=0; i < data.data.length; i++)
							{
								result.add(data.data[i]);
							}

							// The offset advances by the size requested, not by the number of
							// bytes received.
							offset += (curByteToRead&0xFF);
							nBytes -= (curByteToRead&0xFF);
						}
					}

					retCode = 0L;
				}
			}
		}

		return retCode;
	}

	/**
	 * p2 is not the APDU's P2, which is always 0. For P1 0 the data is p2 encoded into 2 bytes
	 * with Lc 2; for P1 4 the data is the given list with Lc set to its size. Any other P1 returns
	 * an error without sending anything.
	 */
	private final long selectFile(
		byte   p1            ,
		int    p2            ,
		ArrayList<Byte>   result
	)
	{
		byte  dataLength = 0x02; 
		long  retCode;

		if (getTransport() == null)
		{
			return 3759341593L;
		}
		else
		{
			ArrayList<Byte>  apduSend = new ArrayList<Byte>();
			ArrayList<Byte>  apduData;

			switch (p1)
			{
			case 0x00:
				{
					apduData   = ByteUtil.encodeLength(p2, 2); 
				}
				break;
			case 0x04:
				{
					dataLength = (byte) result.size();
					apduData   = new ArrayList<Byte>(result);
				}
				break;
			default:
				return 3759144965L;
			}

			apduSend.add(dataLength);
			CommandApdu apdu = new CommandApdu(super.maxDataLength, CommandApdu.CARD_TYPE.EID_SMART_CARD);
			apdu.build((byte)0x00, (byte)0xA4, p1, (byte)0x00, apduSend, apduData);

			ApduResult data = new ApduResult();
			ApduResult sw1sw2 = new ApduResult();

			retCode = getTransport().transceive(apdu.encoded, data, sw1sw2);

			if (retCode == 0L)
			{
				int sw = ByteUtil.bytesToInt(sw1sw2.data);

				if (0x9000 != sw)
				{
					retCode = sw | 0xE0100000L;
				}
				else
				{
					retCode = 0L;
				}
			}
		}

		return retCode;
	}
}
