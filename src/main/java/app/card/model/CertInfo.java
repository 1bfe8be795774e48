/*
 * A plain holder of certificate fields as strings, all null until a caller fills them.
 */
package app.card.model;

/**
 * 证书信息
 */
public final class CertInfo {

    public String serialNumber;

    public String version;

    public String notBefore;

    public String notAfter;

    public String sigAlgName;

    public String sigAlgOid;

    public String sigAlgParams;

    public String issuerCn;

    public String issuerSerial;

    public String subjectCn;
}
