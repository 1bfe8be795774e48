package com.telvotec.api;

/**
 * eID card failure: 100 not an eID card, 400 wrong PIN, 401 PIN locked, 500 card error, 900 other.
 */
public class EidException extends Exception {

    private final int code;

    public EidException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
