/*
 * A single public string field, type, which is null until set.
 */
package com.cyrezo.model;

public class COMTypeResponse {
    public String type;
}
