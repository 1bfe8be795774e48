/*
 * Minimal reply: a success flag, false by default, and a message string.
 */
package com.cyrezo.model;

public class COMNormalsResponse {
    public boolean success;
    public String message;
}
