/*
 * Implements the eID card API over an NFC IsoDep connection by driving a CardSession and its
 * session context through card commands. open builds the channel stack on one shared instance, so
 * all callers work on the same object, and its session, lastError and PIN state carry over between
 * opens. Card operations store the raw status of their last card call in lastError and turn
 * nonzero statuses into EidException codes: 100 when the card is not an eID card, 400 or 401 for
 * login failures, 500 for card errors and 900 for other throwables. signData runs these steps in
 * order: it logs in, matches the requested signature algorithm against what the card's key
 * supports, picks a hash, hashes the data, signs it and then logs out.
 */
package com.telvotec.impl;

import app.card.core.ChannelWrapper;
import app.cert.CertManager;
import app.cert.SessionContext;
import app.card.crypto.CryptoCardChannel;
import app.card.core.protocol.AlgFlags;
import app.card.core.protocol.UserAsymAlg;
import app.card.apdu.ByteUtil;
import app.card.core.util.hash.Sha1Session;
import app.card.core.util.hash.Sha256Session;
import app.card.core.util.hash.Sm3Session;
import app.card.model.AlgorithmList;
import app.card.model.ApduResult;
import app.card.model.CardCommand;
import app.card.model.CardState;
import app.card.model.CertInfo;
import app.card.model.FlagHolder;
import app.card.model.HashAlgorithm;
import app.card.model.SignAlgorithm;
import app.card.model.SignAlgorithmList;
import app.card.model.SignMode;
import app.card.model.SignResult;
import app.card.session.CardSession;
import app.card.transport.ApduChannel;
import app.card.transport.nfc.IsoDepChannel;

import android.nfc.tech.IsoDep;
import android.util.Base64;

import com.telvotec.api.EidCard;
import com.telvotec.api.EidException;

import java.util.ArrayList;

public final class EidCardImpl implements EidCard {
    /**
     * Created once when the class loads; open reuses it, so every caller shares this session,
     * lastError and pinState.
     */
    private static EidCardImpl instance = new EidCardImpl();
    private CardSession session;
    /**
     * Raw status of the most recent card call, with 0 meaning success; it stays -1 until a method
     * stores a status.
     */
    public long lastError = -1;
    /**
     * Only verifyPin sets this and only getPinStatus reads it; it stays null until verifyPin runs.
     */
    private FlagHolder pinState = null;

    /**
     * Builds the stack in this order: IsoDepChannel, then CardSession, then a ChannelWrapper and a
     * crypto-backed connection on the token manager. The shared instance is returned whatever the
     * outcome, and the status only decides whether the buffer is cleared.
     */
    public static EidCard open(IsoDep isoDep) {
        IsoDepChannel isoDepChannel = new IsoDepChannel(isoDep);
        EidCardImpl eidCardImpl = instance;
        eidCardImpl.session = new CardSession(isoDepChannel);
        CardSession cardSession = eidCardImpl.session;
        // These locals are aliases for parts of the new session, so the assignments below change
        // the session itself.
        SessionContext sessionContext = cardSession.session;
        ApduChannel channel = cardSession.channel;
        CertManager tokenManager = sessionContext.tokenManager;
        long result;
        // Each failure stores its own nonzero status and skips the buffer clear: one status for a
        // missing channel and one for a missing connection.
        if (channel == null) {
            result = 3759276037L;
        } else {
            tokenManager.context = new ChannelWrapper(channel);
            ChannelWrapper channelWrapper = tokenManager.context;
            app.cert.CardSession connection;
            if (channelWrapper.channel == null) {
                connection = null;
            } else {
                // The connection is built only when the wrapper holds a channel; otherwise device
                // stays null and the failure status below follows.
                CryptoCardChannel cryptoChannel = new CryptoCardChannel(channelWrapper.channel);
                connection = new app.cert.CardSession(cryptoChannel);
            }
            tokenManager.device = connection;
            result = tokenManager.device == null ? 3759276035L : 0L;
        }
        if (0 == result) {
            // Runs only when both the wrapper and the connection were set up.
            cardSession.session.tokenManager.clearBuffer();
        }
        return instance;
    }

    @Override
    public final boolean selectApplet() {
        CardCommand cardCommand = new CardCommand();
        // getTokenInfo fills cardCommand, and its status stays in lastError for the caller to
        // inspect.
        this.lastError = this.session.session.tokenManager.getTokenInfo(cardCommand);
        // A card without the applet still returns 0, with the command left not ready.
        return 0 == this.lastError && cardCommand.ready;
    }

    @Override
    public final boolean isActivated() {
        // True exactly when reading the certificate info returns status 0; lastError holds that
        // status afterwards.
        return readCardInfo() != null;
    }

    @Override
    public final void verifyPin(String pin) throws EidException {
        // A fresh holder replaces any earlier PIN state, so getPinStatus reflects this attempt
        // even when the login fails.
        this.pinState = new FlagHolder();
        this.lastError = this.session.login(pin, this.pinState);
        boolean enabled = this.pinState.enabled;
        // A failed login gives 401 when login set the holder's enabled flag, and 400 otherwise; on
        // success nothing is thrown.
        if (0 != this.lastError) {
            if (enabled) {
                throw new EidException(401, "");
            }
            throw new EidException(400, "");
        }
    }

    @Override
    public final String getCertificate() {
        try {
            try {
                // The applet is selected first, so a card without it gives code 100 before any
                // state is read.
                if (selectApplet()) {
                    CardState cardState = new CardState();
                    this.lastError = this.session.session.readCardState(cardState);
                    if (0 == this.lastError) {
                        // The bytes returned are the card state's nonce field, Base64 encoded with
                        // flag 2 (NO_WRAP) so the string has no line breaks; a null field gives
                        // null.
                        byte[] certificate = cardState.nonce;
                        return certificate == null ? null : Base64.encodeToString(certificate, 2);
                    } else {
                        throw new EidException(500, "");
                    }
                }
                throw new EidException(100, "非eID卡");
            } catch (EidException e) {
                // An EidException passes through unchanged; any other throwable is wrapped as code
                // 900 with its message.
                throw e;
            } catch (Throwable th) {
                throw new EidException(900, th.getMessage());
            }
        } catch (Throwable th) {
            // getCertificate declares no checked exception, so sneakyThrow rethrows the
            // EidException without wrapping it.
            throw sneakyThrow(th);
        }
    }

    @Override
    public final String getCardInfoJson() throws EidException {
        try {
            // A failed read returns null here; the field access then throws NullPointerException,
            // which the catch turns into code 900.
            CertInfo readCardInfo = readCardInfo();
            // Builds a flat JSON object with three string fields, for example
            // {"eid_issuer":"X","eid_sn":"1","eid_issuer_sn":"2"}.
            StringBuilder stringBuilder = new StringBuilder("{\"eid_issuer\":\"");
            stringBuilder.append(readCardInfo.issuerCn);
            stringBuilder.append("\",\"eid_sn\":\"");
            stringBuilder.append(readCardInfo.serialNumber);
            stringBuilder.append("\",\"eid_issuer_sn\":\"");
            stringBuilder.append(readCardInfo.issuerSerial);
            stringBuilder.append("\"}");
            return stringBuilder.toString();
        } catch (Throwable th) {
            if (th instanceof EidException) {
                throw (EidException) th;
            } else {
                throw new EidException(900, th.getMessage());
            }
        }
    }

    @Override
    public final byte[] signData(String pin, byte[] data, int options) throws EidException {
        // Logs in with its own holder, so signing never updates pinState or getPinStatus; the
        // failure codes are the same as in verifyPin.
        FlagHolder flagHolder = new FlagHolder();
        this.lastError = this.session.login(pin, flagHolder);
        boolean enabled = flagHolder.enabled;
        if (0 != this.lastError) {
            if (enabled) {
                throw new EidException(401, "");
            }
            throw new EidException(400, "");
        }
        // options picks the signature algorithm by its place in SignAlgorithm (0 SHA1 with RSA, 1
        // SHA256 with RSA, 2 SM3 with SM2, 3 auto); any other value fails the null check below.
        SignAlgorithm signAlgorithm = options >= 0 && options < SignAlgorithm.values().length
                ? SignAlgorithm.values()[options] : null;
        CardSession cardSession = this.session;
        // The mode is fixed to DEFAULT, so the mode check below always passes and only a null
        // algorithm leads to the unsupported-request status.
        SignMode signMode = SignMode.DEFAULT;
        SessionContext sessionContext = cardSession.session;
        // If opening the session fails, every negotiation step is skipped and that status reaches
        // lastError, which gives code 500.
        long status = sessionContext.tokenManager.openSession();
        if (0 == status) {
            sessionContext.reset();
            if (signAlgorithm != null && signMode != null && SignMode.EXTERNAL_AND_CARD != signMode) {
                AlgorithmList algorithmList = new AlgorithmList();
                SignAlgorithmList signAlgorithmList = new SignAlgorithmList();
                CardState cardState = new CardState();
                // The card state's offset field is compared with user key algorithm values, and
                // its length field is masked with hash flag bits.
                status = sessionContext.readCardState(cardState);
                // Collect the signature algorithms the card's user key supports
                if (0 == status) {
                    if (signAlgorithmList.items != null) {
                        signAlgorithmList.items.clear();
                    } else {
                        signAlgorithmList.items = new ArrayList<>();
                    }
                    // Default or RSA keys offer SHA1 and SHA256 with RSA according to their flag
                    // bits, while an SM2 key needs the SM3 bit. Any other key, or an RSA key with
                    // neither bit set, fails with the unsupported-algorithm status. For example,
                    // an RSA key whose mask has only the SHA256 bit gives the list [SHA256 with
                    // RSA].
                    if (UserAsymAlg.TEID_USER_ASYM_ALG_DEFAULT.value != cardState.offset
                            && UserAsymAlg.TEID_USER_ASYM_ALG_RSA.value != cardState.offset) {
                        if (UserAsymAlg.TEID_USER_ASYM_ALG_SM2.value == cardState.offset
                                && (cardState.length & AlgFlags.TEID_SM3.value) == AlgFlags.TEID_SM3.value) {
                            signAlgorithmList.items.add(SignAlgorithm.TEID_ALG_SM3_WITH_SM2);
                            status = 0;
                        } else {
                            status = 3759407184L;
                        }
                    } else {
                        if ((cardState.length & AlgFlags.TEID_SHA1.value) == AlgFlags.TEID_SHA1.value) {
                            signAlgorithmList.items.add(SignAlgorithm.TEID_ALG_SHA1_WITH_RSA);
                        }
                        if ((cardState.length & AlgFlags.TEID_SHA256.value) == AlgFlags.TEID_SHA256.value) {
                            signAlgorithmList.items.add(SignAlgorithm.TEID_ALG_SHA256_WITH_RSA);
                        }
                        if (signAlgorithmList.items.size() > 0) {
                            status = 0;
                        } else {
                            status = 3759407184L;
                        }
                    }
                }
                // Pick the hash algorithm matching the requested signature algorithm
                if (0 == status) {
                    boolean hasSha1 = false;
                    boolean hasSha256 = false;
                    boolean hasSm3 = false;
                    for (SignAlgorithm supported : signAlgorithmList.items) {
                        if (supported == SignAlgorithm.TEID_ALG_SHA1_WITH_RSA) {
                            hasSha1 = true;
                        }
                        if (supported == SignAlgorithm.TEID_ALG_SHA256_WITH_RSA) {
                            hasSha256 = true;
                        }
                        if (supported == SignAlgorithm.TEID_ALG_SM3_WITH_SM2) {
                            hasSm3 = true;
                        }
                    }
                    // An explicit request must appear in the card's list, or a mismatch status
                    // ends the flow. For auto, SM3 wins first, then a lone SHA1 or SHA256, and
                    // when both RSA hashes are offered SHA1 is chosen. On the SHA256-only card
                    // above, options 1 selects SHA256 and options 0 fails.
                    if (algorithmList.items == null) {
                        algorithmList.items = new ArrayList<>();
                    }
                    if (signAlgorithm != SignAlgorithm.TEID_ALG_AUTO) {
                        if (signAlgorithm == SignAlgorithm.TEID_ALG_SHA1_WITH_RSA && hasSha1) {
                            algorithmList.items.add(HashAlgorithm.TEID_ALG_SHA1);
                            status = 0;
                        } else if (signAlgorithm == SignAlgorithm.TEID_ALG_SHA256_WITH_RSA && hasSha256) {
                            algorithmList.items.add(HashAlgorithm.TEID_ALG_SHA256);
                            status = 0;
                        } else if (signAlgorithm == SignAlgorithm.TEID_ALG_SM3_WITH_SM2 && hasSm3) {
                            algorithmList.items.add(HashAlgorithm.TEID_ALG_SM3);
                            status = 0;
                        } else {
                            status = 3759407170L;
                        }
                    } else if (hasSm3) {
                        algorithmList.items.add(HashAlgorithm.TEID_ALG_SM3);
                        status = 0;
                    } else if (hasSha1 && !hasSha256) {
                        algorithmList.items.add(HashAlgorithm.TEID_ALG_SHA1);
                        status = 0;
                    } else if (!hasSha1 && hasSha256) {
                        algorithmList.items.add(HashAlgorithm.TEID_ALG_SHA256);
                        status = 0;
                    } else {
                        algorithmList.items.add(HashAlgorithm.TEID_ALG_SHA1);
                        status = 0;
                    }
                }
                // Prepare the hash session for the chosen algorithm
                if (0 == status) {
                    // Exactly one hash was added above, so index 0 is the chosen one.
                    sessionContext.hashAlgorithm = algorithmList.items.get(0);
                    if (HashAlgorithm.TEID_ALG_SM3 == sessionContext.hashAlgorithm) {
                        // SM3 hashing is seeded with key data before any caller data; the key data
                        // is read using the certificate's serial number parsed from hex. hashReady
                        // is set only after that read succeeds.
                        sessionContext.sm3Session = new Sm3Session();
                        sessionContext.sm3Session.reset();
                        ApduResult apduResult = new ApduResult();
                        CertInfo certInfo = new CertInfo();
                        status = sessionContext.readCertInfo(certInfo);
                        if (0 == status) {
                            status = sessionContext.readKeyData(ByteUtil.fromHex(certInfo.serialNumber), apduResult);
                            if (0 == status) {
                                sessionContext.sm3Session.update(apduResult.data);
                                sessionContext.hashReady = true;
                                status = 0;
                            }
                        }
                    } else {
                        // For the SHA hashes, hashReady takes the result of init, and the status
                        // is set to 0 either way.
                        if (HashAlgorithm.TEID_ALG_SHA1 == sessionContext.hashAlgorithm) {
                            sessionContext.sha1Session = new Sha1Session();
                            sessionContext.hashReady = sessionContext.sha1Session.init();
                        } else if (HashAlgorithm.TEID_ALG_SHA256 == sessionContext.hashAlgorithm) {
                            sessionContext.sha256Session = new Sha256Session();
                            sessionContext.hashReady = sessionContext.sha256Session.init();
                        }
                        status = 0;
                    }
                }
            } else {
                status = 3759407109L;
            }
        }
        // Any failure during negotiation surfaces here as code 500, before the data is hashed.
        this.lastError = status;
        if (0 != this.lastError) {
            throw new EidException(500, "");
        }
        // The order matters: the hash session set up above must take in the data before signData
        // reads it, and logout follows a successful signature.
        this.lastError = this.session.updateHash(data);
        if (0 != this.lastError) {
            throw new EidException(500, "");
        }
        SignResult signResult = new SignResult();
        this.lastError = this.session.signData(signResult);
        if (0 != this.lastError) {
            throw new EidException(500, "");
        }
        this.lastError = this.session.session.tokenManager.logout();
        if (0 != this.lastError) {
            throw new EidException(500, "");
        }
        // The signature bytes are returned only after logout also reports success.
        return signResult.data;
    }

    private CertInfo readCardInfo() {
        CertInfo certInfo = new CertInfo();
        // Stores the status of the read in lastError, so callers can see why null came back.
        this.lastError = this.session.session.readCertInfo(certInfo);
        return 0 != this.lastError ? null : certInfo;
    }

    @Override
    public final String getPinStatus() {
        // Returns the retry count from the latest verifyPin as a decimal string; for example, 3
        // becomes "3".
        if (this.pinState == null) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.pinState.retryCount);
        return stringBuilder.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original throwable propagates
        // unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(th).
        throw (T) thrown;
    }
}
