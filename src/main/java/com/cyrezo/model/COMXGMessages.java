/*
 * Holds only an int bizType, which is 0 until set.
 */
package com.cyrezo.model;

public class COMXGMessages {

    public int bizType;
}
