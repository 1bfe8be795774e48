// Stand-in for the vendor's APDU-relay callback added to JMRTD: sends one command APDU to a card
// reached some other way (external Bluetooth/USB reader, simulated chip) and returns its reply
// (data followed by SW1 SW2).
package org.jmrtd;

public interface ApduRelay {
    byte[] RequestCmd(Object handle, byte[] apdu);
}
