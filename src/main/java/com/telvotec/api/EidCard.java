/*
 * Card operations offered to callers: applet selection, PIN checks, certificate and identity
 * reads, and data signing.
 */
package com.telvotec.api;

public interface EidCard {
    String getCardInfoJson() throws EidException;

    String getCertificate();

    String getPinStatus();

    boolean isActivated();

    boolean selectApplet();

    byte[] signData(String pin, byte[] data, int options) throws EidException;

    void verifyPin(String pin) throws EidException;
}
