/*
 * Declares the shared base for a smart-card channel that talks to a card through an ApduChannel.
 * Subclasses set the size limits and implement the card commands; this class supplies a
 * SELECT-and-parse routine, a single READ BINARY helper and bound checks on those limits. Each
 * operation returns a long: 0 means success, and a card status word other than 0x9000 comes back
 * with 0xE0100000 OR'd into it.
 */
package app.card.base;

import app.card.apdu.ByteUtil;
import app.card.apdu.CommandApdu;
import app.card.model.ApduResult;
import app.card.model.CardAuthState;
import app.card.model.CardCode;
import app.card.model.CardState;
import app.card.model.FlagHolder;
import app.card.model.KeyAlgorithm;
import app.card.model.LongPair;
import app.card.model.VersionInfo;
import app.card.protocol.AlgorithmId;
import app.card.protocol.CardRole;
import app.card.protocol.KeyBuffer;
import app.card.transport.ApduChannel;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class CardChannel
{
	/**
	 * Inclusive bounds used by checkLengthRange; the subclass constructor fills in minValue and
	 * maxValue.
	 */
	protected LongPair       limits = new LongPair();
	protected long           maxLength;
	protected long           maxExtendedLength;
	protected int            blockSize;
	protected long           maxDataLength;
	protected int            chunkSize;
	protected ApduChannel    transport;
	protected CardAuthState  cardInfo;

	public CardChannel(
		ApduChannel transport
	)
	{
		
		// These limits all start at zero, so each check would reject any positive value until a
		// subclass constructor sets them.
		this.maxLength         = 0  ; 
		this.maxExtendedLength = 0  ;
		this.blockSize         = 0  ;
		this.maxDataLength     = 0  ;
		this.chunkSize         = 0  ;
		this.transport         = transport;
		// Stays null until setCardInfo is called; subclasses read its version and code when they
		// build commands.
		this.cardInfo          = null;
	}

	public abstract long sendPin(
		CardRole   role, 
		String     pin, 
		FlagHolder retryLimit
	);

	public abstract long readBinary(
		int              fdIdx    ,
		int              offset   ,
		int              nBytes   ,
		ArrayList<Byte>  result  
	);

	public abstract long importKey(
		AlgorithmId      alg      ,
		int              keyId    ,
		ArrayList<Byte>  keyData  ,
		ArrayList<Byte>  apduRecv 
	);

	public abstract long readPublicKey(
		AlgorithmId    alg   ,
		int            keyId ,
		KeyBuffer      cers     
	);

	public abstract long readCardProperties(
		CardState  cardProps
	);

	public abstract long getChallenge(
		int             length  ,
		ArrayList<Byte> result 
	);

	public abstract long selectFileById(
		int fdIdx 
	);

	public abstract long selectApplet(
		boolean applyTag
	);

	
	
	
	/**
	 * Sends SELECT by name (CLA 00, INS A4, P1 04) and parses the reply into the cardInfo
	 * argument, which shadows the field. The reply is turned into hex text, so every offset below
	 * counts characters, two per byte. Each tag is found with indexOf in the text that is left,
	 * and its value starts at keyIdx + 4, past the two-character tag and the two-character length.
	 * Where a tag is missing or a value does not match, cardInfo.reset() is called but retCode
	 * stays 0. Callers must inspect cardInfo rather than the return value to tell a parse failure
	 * from success.
	 */
	public final long loadCardInfo(
		CardAuthState cardInfo
	)
	{
		
		CommandApdu    apdu = new CommandApdu(maxDataLength); 
		byte[]   aid = ByteUtil.fromHex("A000000003454944");
		ArrayList<Byte>   lc = new ArrayList<Byte>();
		ApduResult     data = new ApduResult();
		ApduResult sw1sw2 = new ApduResult();

		// Lc is a single byte holding the identifier's length in bytes.
		lc.add((byte) aid.length);

		apdu.build((byte)0x00, (byte)0xA4, (byte)0x04, (byte)0, 
			lc, ByteUtil.toByteList(aid));

		// Send the SELECT APPLICATION
		long retCode = transport.transceive(apdu.encoded, data, sw1sw2);

		if (retCode == 0L)
		{
			// Check the status word response
			int sw = ByteUtil.bytesToInt(sw1sw2.data);

			if (0x9000 != sw)
			{
				// For example, a status of 0x6A82 is returned as 0xE0106A82.
				retCode = sw | 0xE0100000L;
			}
			else
			{
				if (data.data == null || data.data.length == 0)
				{
					// A 9000 reply with no data gives nothing to parse, so the info is cleared and
					// 0 is returned.
					cardInfo.reset();
					return retCode;
				}

				String fciBytes = ByteUtil.toHex(data.data);

				// Extract the FCI from the response
				int keyIdx;
				String workBuff = "";

				// [file control info (FCI)][present]
				if (-1 != (keyIdx = fciBytes.indexOf("6F")))
				{
					// Drops the two tag characters; the remaining text starts at the FCI length.
					workBuff = fciBytes.substring(keyIdx + 2);

					// [FCI DF name][present]
					if (-1 != (keyIdx = workBuff.indexOf("84")))
					{
						// [DF name][predefined]
						if (workBuff.substring(keyIdx + 4, keyIdx + 4 + 16).equals("A000000003454944") == false)
						{
							cardInfo.reset();
							return retCode;
						}

						// Skips the tag, the length and the 16 hex characters (8 bytes) of the
						// matched name, so later searches start after it.
						workBuff = workBuff.substring(keyIdx + 4 + 16);

						// [FCI proprietary template][present]
						if (-1 != (keyIdx = workBuff.indexOf("73")))
						{
							// Unlike the earlier steps, this keeps the "73" itself at the start of
							// workBuff.
							workBuff = workBuff.substring(keyIdx);

							// [TAG_VERSION][present]
							if (-1 != (keyIdx = workBuff.indexOf("92")))
							{
								// The version value is 4 hex characters: for "92020102" it is
								// "0102". Any version that isTypeTwo rejects clears the info and
								// stops parsing.
								cardInfo.version = new VersionInfo(workBuff.substring(keyIdx + 4, keyIdx + 4 + 4));

								if (!cardInfo.version.isTypeTwo())
								{
									cardInfo.reset();
									return retCode;
								}
							}
							else
							{
								cardInfo.reset();
								return retCode;
							}

							// [TAG_CODE][present]
							if (-1 != (keyIdx = workBuff.indexOf("90")))
							{
								// From here the tags 90, 91, 94, 95 and 96 are searched in that
								// order, each after the previous value. The values are 2, 8, 2, 2
								// and 2 hex characters long.
								cardInfo.code = new CardCode(workBuff.substring(keyIdx + 4, keyIdx + 4 + 2));

								workBuff = workBuff.substring(keyIdx + 4 + 2);

								// [TAG_SESSION_INFO][present]
								if (-1 != (keyIdx = workBuff.indexOf("91")))
								{
									cardInfo.sessionInfo = workBuff.substring(keyIdx + 4, keyIdx + 4 + 8);
										
									workBuff = workBuff.substring(keyIdx + 4 + 8);

									// [TAG_KEY_SIZE][present]
									if (-1 != (keyIdx = workBuff.indexOf("94")))
									{
										cardInfo.keySize = workBuff.substring(keyIdx + 4, keyIdx + 4 + 2);

										workBuff = workBuff.substring(keyIdx + 4 + 2);

										// [TAG_KEY_USAGE][present]
										if (-1 != (keyIdx = workBuff.indexOf("95")))
										{
											cardInfo.keyUsage = workBuff.substring(keyIdx + 4, keyIdx + 4 + 2);

											workBuff = workBuff.substring(keyIdx + 4 + 2);

											// [TAG_KEY_ALGORITHM][present]
											if (-1 != (keyIdx = workBuff.indexOf("96")))
											{
												cardInfo.keyAlgorithm = new KeyAlgorithm(workBuff.substring(keyIdx + 4, keyIdx + 4 + 2));
											}
											else
											{
												cardInfo.reset();
											}												
										}
										else
										{
											cardInfo.reset();
										}
									}
									else
									{
										cardInfo.reset();
									}
								}
								else
								{
									cardInfo.reset();
								}
							}
							else
							{
								cardInfo.reset();
							}
						}
						else
						{
							cardInfo.reset();
						}
					}
					else 
					{
						cardInfo.reset();
					}
				}
				else
				{
					cardInfo.reset();
				}
			}
		}

		return retCode;
	} 

	/**
	 * Checks offset against maxLength and selects the file through the subclass's selectFileById.
	 * It then sends READ BINARY with the offset split over P1 (high byte) and P2 (low byte);
	 * offset 0x0102 gives P1 01, P2 02. Received bytes are appended to result without clearing it.
	 */
	protected final long readFile(
		int               fdIdx  ,
		int               offset ,
		ArrayList<Byte>   result 
	)
	{
		
		CommandApdu     apdu   = null; 
		long        retCode;

		if (null == transport)
		{
			// With no transport, this fixed code is returned before any check or command.
			return 3759341593L;
		}

		if ((retCode = checkMaxLength(offset)) == 0L)
		{
			if ((retCode = selectFileById(fdIdx)) == 0L)
			{
				byte[]  apduSend = new byte[1];
				Arrays.fill(apduSend, (byte)0);
				
				apdu = new CommandApdu(maxDataLength, CommandApdu.CARD_TYPE.EID_SMART_CARD);

				apdu.build((byte)0x00, (byte)0xB0, (byte)(offset >> 8), (byte)offset, apduSend);

				ApduResult data = new ApduResult();
				ApduResult sw1sw2 = new ApduResult();

				retCode = transport.transceive(apdu.encoded, data, sw1sw2);

				if (retCode == 0L)
				{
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
								result.add(data.data[i]);
							}
						}
						retCode = 0L;
					}
				}
			}
		}

		return retCode;
	} 

	public final void setCardInfo(
		CardAuthState cardInfo
	)
	{
		this.cardInfo = cardInfo;
	}

	public final ApduChannel getTransport()
	{
		return transport;
	}

	/**
	 * Both bounds are inclusive; with the subclass's 4..12, lengths 3 and 13 fail and 4 and 12
	 * pass.
	 */
	protected final long checkLengthRange(
		long length
	)
	{
		return ((length < limits.minValue) || (length > limits.maxValue)) ? 
			3759144989L : 0L;
	}

	/**
	 * Only an upper bound is checked; negative values pass.
	 */
	protected final long checkExtendedLength(
		long length
	)
	{
		return (length > maxExtendedLength) ? 
			3759144973L : 0L;
	}

	/**
	 * Used on file offsets before any READ BINARY is sent.
	 */
	protected final long checkMaxLength(
		long length
	)
	{
		return (length > maxLength) ? 
			3759144990L : 0L;
	}

	/**
	 * Subclasses implement these as selectApplet(true) and selectApplet(false).
	 */
	public abstract long selectAppletForce();
	public abstract long selectAppletLazy();
}
