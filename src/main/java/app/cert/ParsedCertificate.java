/*
 * Holds the text fields of a parsed X.509 certificate, plus a helper that joins two bytes into a
 * big-endian short.
 */
package app.cert;

/**
 * X.509 证书解析结果
 */
final class ParsedCertificate {

    String serialNumber;
    String version;
    String notBefore;
    String notAfter;
    String sigAlgName;
    String sigAlgOid;
    String sigAlgParams;
    String issuerDn;
    String subjectDn;

    ParsedCertificate(byte kind) {
    }

    /**
     * 两个字节按大端合成 short
     */
    static short toShort(byte high, byte low) {
        // Masking low keeps its sign from spreading over the high byte: 0x12 and 0xAB give 0x12AB.
        return (short) ((high << 8) | (low & 0xFF));
    }
}
