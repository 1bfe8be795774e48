/*
 * Two strings, result and reason, with no logic; both null until set.
 */
package com.cyrezo.model;

public class COMNormalResponse {
    public String result;
    public String reason;
}
