// Stand-in for the vendor's renamed JMRTD BACKey (org.jmrtd:jmrtd 0.5.5): document number, date of
// birth and date of expiry (YYMMDD).
package org.jmrtd;

public class c_2 extends BACKey {
    public c_2(String documentNumber, String dateOfBirth, String dateOfExpiry) {
        super(documentNumber, dateOfBirth, dateOfExpiry);
    }
}
