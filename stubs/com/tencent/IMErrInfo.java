/*
 * Stand-in for the Tencent IM SDK: an error code with its description.
 */
package com.tencent;

public class IMErrInfo {
    private final int code;
    private final String msg;

    public IMErrInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
