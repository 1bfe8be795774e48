/*
 * Splits a version string into a two-character type code and the remaining payload, and toString
 * joins them back; the no-argument form gives "0100".
 */
package app.card.model;

/**
 * 版本信息：前2个字符为类型码，其余为内容
 */
public final class VersionInfo {
    
    public String typeCode;

    public String payload;

    public VersionInfo() {
        typeCode = "01";
        payload = "00";
    }
    
    public VersionInfo (String info) {
        // Strings shorter than two characters throw StringIndexOutOfBoundsException; exactly two
        // characters gives an empty payload.
        this.typeCode = info.substring (0, 2);
        this.payload = info.substring (2, info.length ());
        
    }
    
    @Override
	public String toString () {
        return typeCode + payload;
    }
    
    public boolean isTypeTwo () {
        return typeCode.equals ("02");
    }
}
