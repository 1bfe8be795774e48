/*
 * Runs a smart-card session over a CardChannel. executeCommand selects the applet, reads the card
 * properties, picks a CardFileSet by file-system version, reads the key-slot count and loads card
 * info; keyOperation and readWithLength depend on the state it leaves behind. loadKeyEntries fills
 * a CryptoState from three card files (header, flag and key table), whose bytes are cached in
 * static lists shared by every CardSession instance until reset clears them. keyOperation finds a
 * key slot by its identifier bytes, pads short RSA input and sends it to the card. Every method
 * returns a long code where 0 means success, and each stops at the first nonzero step.
 */
package app.cert;

import app.card.base.CardChannel;
import app.card.model.CardAuthState;
import app.card.model.CardCommand;
import app.card.model.CardState;
import app.card.model.LengthType;
import app.card.protocol.AlgorithmId;
import app.card.protocol.CardRole;
import app.card.protocol.FileSystemType;
import app.card.protocol.KeyType;
import app.card.protocol.ProtocolMode;
import app.card.transport.ApduChannel;
import app.card.apdu.ByteUtil;
import app.card.apdu.cipher.ApduRecord;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 卡片会话管理器
 * 负责卡片连接、命令执行、数据读写等核心功能
 */
public final class CardSession {
    /**
     * Static caches of the header, flag and key-table file bytes, shared by all session instances.
     * Each is read from the card only while it is empty, so a later session or card reuses these
     * bytes until reset() clears them.
     */
    private static ArrayList<Byte> headerBytes = new ArrayList<>();
    private static ArrayList<Byte> flagBytes = new ArrayList<>();
    private static ArrayList<Byte> keyTableBytes = new ArrayList<>();

    /**
     * Taken from the channel in the constructor; checkTransport guards this field and checkChannel
     * guards channel.
     */
    protected ApduChannel transport = null;
    CardChannel channel = null;
    /**
     * Set only by the first successful property read and then kept; a failed read clears it back
     * to null.
     */
    CardState cardState = null;
    /**
     * Loaded once by executeCommand and reused; readWithLength refuses to run while it is null.
     */
    private CardAuthState authState = null;
    private CardFileSet fileSet = null;
    /**
     * The readiness answer reported to callers through cmd.ready.
     */
    private boolean sessionReady = false;
    /**
     * Once true, executeCommand returns the cached sessionReady without touching the card; reset()
     * does not clear it.
     */
    private boolean selectionDone = false;
    private ArrayList<ApduRecord> apduLog = new ArrayList<>();

    /**
     * 初始化会话：选择应用、读取卡片属性和文件系统信息
     * @param cmd 命令对象
     * @return 错误码，0表示成功
     */
    public final long executeCommand(CardCommand cmd) {
        // The checks run in order: transport non-null, cmd non-null, then either the cached answer
        // or the full selection path.
        long result = checkTransport();
        if (result == 0L) {
            result = checkNotNull(cmd);
            if (result == 0L) {
                // Any failure later on the full path leaves selectionDone false, so the next call
                // starts the whole sequence again.
                if (selectionDone) {
                    cmd.ready = sessionReady;
                    result = 0L;
                } else {
                    cmd.ready = false;
                    sessionReady = false;
                    result = checkChannel();
                    if (result == 0L) {
                        result = channel.selectApplet(false);
                        if (result != 0L) {
                            // -65536 widened to long keeps every bit above the low 16. A failure
                            // whose low 16 bits are 1 or 34, or whose upper bits equal 3759472640,
                            // is returned to the caller unchanged.
                            if (1L == (0x0000FFFF & result) ||
                                34L == (0x0000FFFF & result) ||
                                3759472640L == (-65536 & result)) {
                            } else {
                                // Any other selection failure is a final not-ready outcome:
                                // selection is marked done, cmd.ready is false and the call
                                // reports 0.
                                cmd.ready = false;
                                sessionReady = false;
                                selectionDone = true;
                                result = 0L;
                            }
                        } else {
                            // After the first select succeeds, the applet is selected again before
                            // the properties are read.
                            result = checkChannel();
                            if (result == 0L) {
                                result = channel.selectApplet(false);
                                if (result == 0L) {
                                    // The properties go into a temporary object first. If
                                    // cardState is already set, the new values are discarded, so
                                    // the first successful read wins.
                                    CardState tempState = new CardState();
                                    result = channel.readCardProperties(tempState);
                                    if (0L != result) {
                                        cardState = null;
                                    } else {
                                        if (cardState == null) {
                                            cardState = tempState;
                                        }
                                    }
                                }
                            }

                            if (result == 0L) {
                                // Preset to an error code, so a version that matches neither
                                // supported file-system code fails here. A matching version gets
                                // the CardFileSet whose file ids the later reads use.
                                result = 3759210533L;
                                if (cardState.version == FileSystemType.TEID_FS_101.code) {
                                    fileSet = new Fs101Context();
                                    result = 0L;
                                } else if (cardState.version == FileSystemType.TEID_FS_103.code) {
                                    fileSet = new Fs103Context();
                                    result = 0L;
                                }

                                if (result == 0L) {
                                    result = checkChannel();
                                    if (result == 0L) {
                                        result = checkFileSet();
                                        if (result == 0L) {
                                            result = channel.selectApplet(false);
                                            if (result == 0L) {
                                                ArrayList<Byte> tempBytes = new ArrayList<>();
                                                // A keyCount of -1 means the slot count must come
                                                // from the card. One byte is read from the key-count
                                                // file, and if the low byte of the failure code is
                                                // -122 the read is repeated with length 0. An empty
                                                // result is an error; otherwise the first byte, as a
                                                // signed value, becomes keyCount, which
                                                // loadKeyEntries uses to size the key-table read.
                                                if (fileSet.keyCount == -1) {
                                                    result = channel.readBinary(fileSet.keyCountFile.fileId, 0, 1, tempBytes);
                                                    if (result != 0L && (byte) (0x0000FFFF & result) == -122) {
                                                        result = channel.readBinary(fileSet.keyCountFile.fileId, 0, 0, tempBytes);
                                                    }

                                                    if (result == 0L) {
                                                        if (tempBytes.size() <= 0) {
                                                            result = 3759210515L;
                                                        } else {
                                                            fileSet.keyCount = tempBytes.get(0).byteValue();
                                                            result = 0L;
                                                        }
                                                    }
                                                } else {
                                                    result = 0L;
                                                }
                                            }
                                        }
                                    }

                                    if (result == 0L) {
                                        result = checkChannel();
                                        if (result == 0L) {
                                            // Card info is loaded once per session object and reused
                                            // by later calls; a failed load is dropped and retried.
                                            if (authState == null) {
                                                authState = new CardAuthState();
                                                result = channel.loadCardInfo(authState);
                                                if (result != 0L) {
                                                    authState = null;
                                                }
                                            } else {
                                                result = 0L;
                                            }
                                        }

                                        if (result == 0L) {
                                            // The loaded card info is handed to the channel before
                                            // readiness is reported, and all three flags are set
                                            // together only at this point.
                                            channel.setCardInfo(authState);
                                            cmd.ready = true;
                                            sessionReady = true;
                                            selectionDone = true;
                                            result = 0L;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 使用卡内密钥对数据进行运算（交换密钥或签名密钥）
     * @param keyHash 密钥标识
     * @param encrypt 未使用
     * @param keyType 密钥类型
     * @param input 输入数据
     * @param output 输出数据
     * @return 错误码
     */
    public final long keyOperation(byte[] keyHash, boolean encrypt, KeyType keyType,
                                   ArrayList<Byte> input, ArrayList<Byte> output) {
        // The checks run in order: channel, applet selection, input and output non-null, keyHash
        // length from 1 to 40, then key type. The slot table is then loaded, and the slot whose
        // identifier matches keyHash supplies the private-key id and algorithm for the requested
        // key type. The card's response is appended to output, which is never cleared first.
        int keyIndex = 0;
        AlgorithmId algId = AlgorithmId.TEID_ALG_RSA1024;
        CryptoState cryptoState = new CryptoState();
        ArrayList<Byte> tempBytes1 = new ArrayList<>();
        ArrayList<Byte> tempBytes2 = new ArrayList<>();

        long result = checkChannel();
        if (result == 0L) {
            result = channel.selectApplet(false);
            if (result == 0L) {
                result = checkNotNull(input);
                if (result == 0L) {
                    result = checkNotNull(output);
                    if (result == 0L) {
                        result = checkSize(keyHash.length);
                        if (result == 0L) {
                            result = checkKeyType(keyType);
                            if (result == 0L) {
                                result = loadKeyEntries(cryptoState);
                                if (result == 0L) {
                                    keyIndex = findKeyIndex(keyHash, cryptoState);
                                    result = checkNotMinusOne(keyIndex);
                                    if (result == 0L) {
                                        short privateKeyId = 0;

                                        if (keyType == KeyType.TEID_KEY_EXCHANGE) {
                                            privateKeyId = cryptoState.keyEntries[keyIndex].exchangePrivateKeyId;
                                            algId = cryptoState.keyEntries[keyIndex].exchangeAlgorithm;
                                        } else if (keyType == KeyType.TEID_SIGN) {
                                            privateKeyId = cryptoState.keyEntries[keyIndex].signPrivateKeyId;
                                            algId = cryptoState.keyEntries[keyIndex].signAlgorithm;
                                        }

                                        // algId is null when the slot's algorithm byte was none of
                                        // the recognised codes.
                                        if (algId == null) {
                                            result = 3759210513L;
                                        } else {
                                            // SM2 keys are accepted only for signing; an SM2
                                            // exchange request fails with its own code.
                                            if (algId == AlgorithmId.TEID_ALG_SM2 && keyType != KeyType.TEID_SIGN) {
                                                result = 3759210534L;
                                            } else {
                                                result = 0L;
                                            }

                                            if (result == 0L) {
                                                // Block sizes are the key sizes in bytes: 1024, 1280
                                                // and 2048 bits give 128, 160 and 256, and SM2 uses
                                                // 64.
                                                int blockSize = 0;
                                                switch (algId) {
                                                    case TEID_ALG_RSA1024:
                                                        blockSize = 128;
                                                        break;
                                                    case TEID_ALG_RSA1280:
                                                        blockSize = 160;
                                                        break;
                                                    case TEID_ALG_RSA2048:
                                                        blockSize = 256;
                                                        break;
                                                    case TEID_ALG_SM2:
                                                        blockSize = 64;
                                                        break;
                                                }

                                                byte[] inputArray;
                                                // Worked example: RSA1024 with a 100-byte input is
                                                // padded by padBlock to 128 bytes (0x00, 0x01, 25
                                                // bytes of 0xFF, 0x00, then the 100 input bytes). An
                                                // input of 118 to 127 bytes exceeds blockSize - 11 =
                                                // 117, so padBlock fails and its code is returned.
                                                // An input of 128 bytes or more, and any SM2 input,
                                                // is sent unchanged.
                                                if ((algId != AlgorithmId.TEID_ALG_RSA1024 &&
                                                        algId != AlgorithmId.TEID_ALG_RSA1280 &&
                                                        algId != AlgorithmId.TEID_ALG_RSA2048) ||
                                                        input.size() >= blockSize) {
                                                    byte[] temp = ByteUtil.toBytes(input);
                                                    inputArray = temp;
                                                } else {
                                                    byte[] temp = ByteUtil.toBytes(input);
                                                    result = padBlock(temp, blockSize,
                                                            ProtocolMode.MODE_PLAIN, tempBytes1);
                                                    if (result != 0L) {
                                                        return result;
                                                    }
                                                    byte[] padded = ByteUtil.toBytes(tempBytes1);
                                                    inputArray = padded;
                                                }

                                                ArrayList<Byte> encryptedData2 = new ArrayList<>();
                                                // The block is sent with the slot's private-key id,
                                                // and on success the response bytes are copied one
                                                // by one onto the end of output.
                                                result = channel.importKey(algId, privateKeyId,
                                                        ByteUtil.toByteList(inputArray), encryptedData2);
                                                if (result == 0L) {
                                                    if (algId == AlgorithmId.TEID_ALG_RSA1024 ||
                                                            algId == AlgorithmId.TEID_ALG_RSA1280) {
                                                    } else if (algId == AlgorithmId.TEID_ALG_RSA2048) {
                                                    }

                                                    byte[] encryptedArray = ByteUtil.toBytes(encryptedData2);
                                                    for (int i = 0; i < encryptedArray.length; i++) {
                                                        output.add(Byte.valueOf(encryptedArray[i]));
                                                    }
                                                    result = 0L;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 按长度类型从卡片获取随机挑战数
     * @param lengthType 长度类型
     * @param output 输出数据
     * @return 错误码
     */
    public final long readWithLength(LengthType lengthType, ArrayList<Byte> output) {
        // Requires authState, which only a successful executeCommand sets; calling this method
        // earlier fails with a dedicated code.
        long result = checkChannel();
        if (result == 0L) {
            if (authState == null) {
                result = 3759210577L;
            } else {
                result = 0L;
            }

            if (result == 0L) {
                result = checkNotNull(lengthType);
                if (result == 0L) {
                    result = checkNotNull(output);
                    if (result == 0L) {
                        result = channel.selectApplet(false);
                        if (result == 0L) {
                            int readLength = LengthType.TEID_LENGTH_8.length;

                            // On type-two cards the length is fixed by the code value. "00"
                            // accepts only TEID_LENGTH_8 and "01" only TEID_LENGTH_16; any other
                            // request fails with a distinct code. Any other code value reads
                            // TEID_LENGTH_8's length whatever was asked. Other versions use the
                            // requested length directly.
                            if (authState.version.isTypeTwo()) {
                                if (authState.code.value.equals("00")) {
                                    if (lengthType != LengthType.TEID_LENGTH_8) {
                                        return 3759210578L;
                                    }
                                    readLength = LengthType.TEID_LENGTH_8.length;
                                } else if (authState.code.value.equals("01")) {
                                    if (lengthType != LengthType.TEID_LENGTH_16) {
                                        return 3759210578L;
                                    }
                                    readLength = LengthType.TEID_LENGTH_16.length;
                                }
                            } else {
                                readLength = lengthType.length;
                            }

                            // The getChallenge code is returned as is; on success the challenge
                            // bytes have been placed in output by the channel.
                            result = channel.getChallenge(readLength, output);
                            if (result == 0L) {
                                result = 0L;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 构造函数
     * @param channel 卡片通道
     */
    public CardSession(CardChannel channel) {
        // channel must be non-null, since getTransport is called on it at once.
        this.channel = channel;
        this.transport = channel.getTransport();
    }

    static int findKeyIndex(byte[] keyHash, CryptoState cryptoState) {
        // Returns the index of the first slot below entryCount whose identifier matches keyHash.
        // It returns -1 when keyHash is null, its length is outside 1 to 40, or no slot matches.
        int i = -1;
        if (checkNotNull(keyHash) == 0L && checkSize(keyHash.length) == 0L) {
            byte[] key = null;
            // An id shorter than 40 bytes is zero-extended to 40 bytes in key; a 40-byte id leaves
            // key null and is compared directly.
            if (keyHash.length < 40) {
                key = new byte[40];
                System.arraycopy(keyHash, 0, key, 0, keyHash.length);
            }

            if (key == null) {
                // For a 40-byte id, a slot matches on the 40-byte prefix test, or when its
                // keyBytes length equals the id length and the prefix test over that length
                // passes.
                for (i = 0; i < cryptoState.entryCount; i++) {
                    if (keyHash.length == 40 &&
                            ByteUtil.equalsPrefix(keyHash, cryptoState.keyEntries[i].keyBytes, 40)) {
                        break;
                    }
                    if (keyHash.length == cryptoState.keyEntries[i].keyBytes.length &&
                            ByteUtil.equalsPrefix(keyHash, cryptoState.keyEntries[i].keyBytes, keyHash.length)) {
                        break;
                    }
                }
            } else {
                // For a shorter id, a slot matches on the 40-byte test of the zero-extended id,
                // or, when the slot holds 40 bytes, on a test over just the id length. Example: a
                // 20-byte id equal to the first 20 bytes of slot 2's identifier matches slot 2
                // through the second test, even when bytes 20 to 39 are nonzero.
                for (i = 0; i < cryptoState.entryCount; i++) {
                    if (ByteUtil.equalsPrefix(key, cryptoState.keyEntries[i].keyBytes, 40)) {
                        break;
                    }
                    if (40 == cryptoState.keyEntries[i].keyBytes.length &&
                            ByteUtil.equalsPrefix(key, cryptoState.keyEntries[i].keyBytes, keyHash.length)) {
                        break;
                    }
                }
            }

            // A loop that runs to entryCount without a break found no match.
            if (i >= cryptoState.entryCount) {
                i = -1;
            }
        }
        return i;
    }

    /**
     * Accepts lengths from 1 through 40, the size of a KeyEntry identifier; it rejects 0 and
     * anything above 40.
     */
    static long checkSize(int value) {
        return (value != 0 && value <= 40) ? 0L : 3759210502L;
    }

    /**
     * -1 is the no-match value returned by findKeyIndex.
     */
    static long checkNotMinusOne(long value) {
        return (value == -1L) ? 3759210515L : 0L;
    }

    /**
     * Only the exchange and sign key types pass; null and every other value get the same error
     * code.
     */
    static long checkKeyType(KeyType keyType) {
        long result = 3759210513L;
        if (keyType != null) {
            switch (keyType) {
                case TEID_KEY_EXCHANGE:
                case TEID_SIGN:
                    result = 0L;
                    break;
                default:
                    result = 3759210513L;
                    break;
            }
        } else {
            result = 3759210513L;
        }
        return result;
    }

    /**
     * Only TEID_ROLE_USER passes; null and other roles share one error code.
     */
    static long checkRole(CardRole role) {
        long result = 3759210508L;
        if (role != null) {
            switch (role) {
                case TEID_ROLE_USER:
                    result = 0L;
                    break;
                default:
                    result = 3759210508L;
                    break;
            }
        } else {
            result = 3759210508L;
        }
        return result;
    }

    static long checkNotNull(Object obj) {
        return (obj == null) ? 3759210501L : 0L;
    }

    /**
     * Appends a blockSize-byte block to output: 0x00, a type byte (1 for MODE_PLAIN, 2 for
     * MODE_CIPHER), blockSize - srcLen - 3 bytes of 0xFF, 0x00, then src. It requires srcLen <=
     * blockSize - 11, so at least 8 filler bytes are written. A mode other than these two gets one
     * error code, and a null or too-long src gets another. Example: blockSize 160 with 50 source
     * bytes gives 107 filler bytes, and 2 + 107 + 1 + 50 = 160. Because output is appended to,
     * callers pass an empty list.
     */
    private static long padBlock(byte[] src, int blockSize, int mode, ArrayList<Byte> output) {
        long result = 3759210548L;
        byte[] padded = new byte[blockSize];

        if (mode != ProtocolMode.MODE_PLAIN && mode != ProtocolMode.MODE_CIPHER) {
            result = 3759210547L;
        } else if (src != null) {
            int srcLen = src.length;
            if (srcLen <= blockSize - 11) {
                Arrays.fill(padded, (byte) 0);
                int padLen = blockSize - srcLen - 3;

                ArrayList<Byte> padding = new ArrayList<>();
                for (int i = 0; i < padLen; i++) {
                    padding.add(Byte.valueOf((byte) -1));
                }

                output.add(Byte.valueOf((byte) 0));
                if (mode == ProtocolMode.MODE_PLAIN) {
                    output.add(Byte.valueOf((byte) 1));
                } else {
                    output.add(Byte.valueOf((byte) 2));
                }
                output.addAll(padding);
                output.add(Byte.valueOf((byte) 0));
                output.addAll(ByteUtil.toByteList(src));

                result = 0L;
            }
        }

        return result;
    }

    /**
     * Passes only a non-empty string that ByteUtil.isHex accepts; a null or empty string gets the
     * same code as a failed hex test.
     */
    static long checkString(String str) {
        long result;
        if (str == null || str.length() == 0) {
            result = 3759210501L;
        } else {
            result = 0L;
        }

        if (result == 0L) {
            if (ByteUtil.isHex(str)) {
                result = 0L;
            } else {
                result = 3759210501L;
            }
        }

        return result;
    }

    private long checkFileSet() {
        return (fileSet == null) ? 3759210533L : 0L;
    }

    /**
     * Makes three reads in order, and skips each one whose static cache is already filled: the
     * 24-byte header file, the 2-byte flag file, then the key table of keyCount × 60 bytes. A read
     * that fails with low byte -122 is repeated with length 0. fileSet and its keyCount must have
     * been set by executeCommand first.
     */
    long loadKeyEntries(CryptoState cryptoState) {
        long result = checkChannel();
        if (result == 0L) {
            result = checkFileSet();
            if (result == 0L) {
                if (headerBytes.size() == 0) {
                    result = channel.readBinary(fileSet.headerFile.fileId, 0, 24, headerBytes);
                    if (result != 0L && (byte) (0x0000FFFF & result) == -122) {
                        result = channel.readBinary(fileSet.headerFile.fileId, 0, 0, headerBytes);
                    }
                }

                // A cached or freshly read header shorter than 24 bytes is an error, as is a flag
                // file shorter than 2 bytes below.
                if (result == 0L && headerBytes.size() < 24) {
                    result = 3759210515L;
                }

                if (result == 0L) {
                    ArrayList<Byte> header = headerBytes;
                    header.get(0);
                    header.get(1);
                    header.get(2);
                    header.get(3);
                    header.get(4);
                    header.get(5);
                    header.get(6);
                    header.get(7);
                    header.get(8);
                    header.get(9);
                    header.get(10);
                    header.get(11);
                    header.get(12);
                    header.get(13);
                    header.get(14);
                    header.get(15);
                    header.get(16);
                    header.get(17);
                    header.get(18);
                    header.get(19);
                    header.get(20);
                    header.get(21);
                    header.get(22);
                    header.get(23);

                    if (flagBytes.size() == 0) {
                        result = channel.readBinary(fileSet.flagFile.fileId, 0, 2, flagBytes);
                        if (result != 0L && (byte) (0x0000FFFF & result) == -122) {
                            result = channel.readBinary(fileSet.flagFile.fileId, 0, 0, flagBytes);
                        }
                    }

                    if (result == 0L && flagBytes.size() < 2) {
                        result = 3759210515L;
                    }

                    if (result == 0L) {
                        // The 16-bit flag value, built from the two flag bytes, decides which key
                        // slots are parsed.
                        ChallengeData challenge = cryptoState.challengeData;
                        byte high = flagBytes.get(0).byteValue();
                        byte low = flagBytes.get(1).byteValue();
                        // The two flag bytes are passed to ParsedCertificate.toShort in high, low
                        // order.
                        challenge.flags = ParsedCertificate.toShort(high, low);

                        if (keyTableBytes.size() == 0) {
                            // Example: a keyCount of 4 requests 240 bytes from the key-table file.
                            result = channel.readBinary(fileSet.keyTableFile.fileId, 0, fileSet.keyCount * 60, keyTableBytes);
                            if (result != 0L && (byte) (0x0000FFFF & result) == -122) {
                                result = channel.readBinary(fileSet.keyTableFile.fileId, 0, 0, keyTableBytes);
                            }
                        }

                        if (result == 0L) {
                            int keyCount = 0;
                            ArrayList<Byte> keyTable = keyTableBytes;

                            // At most 8 slots, the size of CryptoState's array, are parsed even
                            // when keyCount is larger.
                            int slotCount = Math.min(fileSet.keyCount, cryptoState.keyEntries.length);
                            for (int i = 0; i < slotCount; i++) {
                                // For slot i, byte 0 of ByteUtil.toBytes(flags) is ANDed with byte
                                // 0 of ByteUtil.toBytes(2^i). A nonzero result marks the slot as
                                // filled and it is parsed; otherwise the entry is reset to empty.
                                byte[] challengeBytes = ByteUtil.toBytes(cryptoState.challengeData.flags);
                                byte[] indexBytes = ByteUtil.toBytes((int) Math.pow(2.0, i));

                                // 每个有效槽位在表中占 60 字节
                                if ((byte) (challengeBytes[0] & indexBytes[0]) != 0) {
                                    KeyEntry entry = cryptoState.keyEntries[i];
                                    int offset = i * 60;
                                    // Records sit 60 bytes apart: 40 identifier bytes, an
                                    // exchange-algorithm byte, a sign-algorithm byte, then six
                                    // two-byte ids (exchange public, private and cert; sign
                                    // public, private and cert). A table too short for a filled
                                    // slot stops parsing with an error, and entryCount is left
                                    // unchanged.
                                    if (keyTable.size() < offset + 60) {
                                        result = 3759210515L;
                                        break;
                                    }

                                    for (int j = 0; j < 40; j++) {
                                        entry.keyBytes[j] = keyTable.get(offset + j).byteValue();
                                    }
                                    offset += 40;

                                    // The algorithm byte codes are 1 for RSA1024, 2 for RSA2048, 4
                                    // for SM2 and 32 for RSA1280. Any other value leaves null,
                                    // which keyOperation rejects.
                                    switch (keyTable.get(offset).byteValue()) {
                                        case 1:
                                            entry.exchangeAlgorithm = AlgorithmId.TEID_ALG_RSA1024;
                                            break;
                                        case 2:
                                            entry.exchangeAlgorithm = AlgorithmId.TEID_ALG_RSA2048;
                                            break;
                                        case 4:
                                            entry.exchangeAlgorithm = AlgorithmId.TEID_ALG_SM2;
                                            break;
                                        case 32:
                                            entry.exchangeAlgorithm = AlgorithmId.TEID_ALG_RSA1280;
                                            break;
                                        default:
                                            entry.exchangeAlgorithm = null;
                                            break;
                                    }
                                    offset++;

                                    switch (keyTable.get(offset).byteValue()) {
                                        case 1:
                                            entry.signAlgorithm = AlgorithmId.TEID_ALG_RSA1024;
                                            break;
                                        case 2:
                                            entry.signAlgorithm = AlgorithmId.TEID_ALG_RSA2048;
                                            break;
                                        case 4:
                                            entry.signAlgorithm = AlgorithmId.TEID_ALG_SM2;
                                            break;
                                        case 32:
                                            entry.signAlgorithm = AlgorithmId.TEID_ALG_RSA1280;
                                            break;
                                        default:
                                            entry.signAlgorithm = null;
                                            break;
                                    }
                                    offset++;

                                    byte high2 = keyTable.get(offset).byteValue();
                                    short key1 = ParsedCertificate.toShort(high2, keyTable.get(offset + 1).byteValue());
                                    offset += 2;
                                    entry.exchangePublicKeyId = key1;

                                    byte high3 = keyTable.get(offset).byteValue();
                                    short key2 = ParsedCertificate.toShort(high3, keyTable.get(offset + 1).byteValue());
                                    offset += 2;
                                    entry.exchangePrivateKeyId = key2;

                                    byte high4 = keyTable.get(offset).byteValue();
                                    short key3 = ParsedCertificate.toShort(high4, keyTable.get(offset + 1).byteValue());
                                    offset += 2;
                                    entry.exchangeCertId = key3;

                                    byte high5 = keyTable.get(offset).byteValue();
                                    short key4 = ParsedCertificate.toShort(high5, keyTable.get(offset + 1).byteValue());
                                    offset += 2;
                                    entry.signPublicKeyId = key4;

                                    byte high6 = keyTable.get(offset).byteValue();
                                    short key5 = ParsedCertificate.toShort(high6, keyTable.get(offset + 1).byteValue());
                                    offset += 2;
                                    entry.signPrivateKeyId = key5;

                                    byte high7 = keyTable.get(offset).byteValue();
                                    short key6 = ParsedCertificate.toShort(high7, keyTable.get(offset + 1).byteValue());
                                    offset += 2;
                                    entry.signCertId = key6;

                                    offset += 1;
                                    keyTable.get(offset + 4);
                                    keyTable.get(offset + 3);
                                    keyTable.get(offset + 2);
                                    keyTable.get(offset + 1);

                                    // Example: flags selecting slots 0 and 2 give a count of 3,
                                    // and slot 1, having been reset, holds an all-zero identifier.
                                    keyCount = i + 1;
                                } else {
                                    cryptoState.keyEntries[i].reset();
                                }
                            }

                            if (result == 0L) {
                                // entryCount is one past the highest slot read, so unused
                                // slots below it are searched as empty ones.
                                cryptoState.entryCount = keyCount;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 重置会话
     * @return 错误码
     */
    public final long reset() {
        // If transport.isReady() reports nonzero, the transport is reconnected, and a failing
        // connect code is returned before any cache is cleared. The three static caches are then
        // emptied for every session. Instance state (selectionDone, cardState, authState, fileSet)
        // is kept, so executeCommand goes on returning its cached readiness.
        long result = checkTransport();
        if (result == 0L) {
            if (0L != transport.isReady()) {
                result = transport.connect();
                if (result != 0L) {
                    return result;
                }
            }

            if (headerBytes != null && headerBytes.size() > 0) {
                headerBytes.clear();
            }
            if (flagBytes != null && flagBytes.size() > 0) {
                flagBytes.clear();
            }
            if (keyTableBytes != null && keyTableBytes.size() > 0) {
                keyTableBytes.clear();
            }

            result = 0L;
        }
        return result;
    }

    /**
     * A null transport and a null channel produce the same error code.
     */
    long checkTransport() {
        return (transport == null) ? 3759210499L : 0L;
    }

    long checkChannel() {
        return (channel == null) ? 3759210499L : 0L;
    }
}
