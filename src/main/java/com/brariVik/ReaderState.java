package com.brariVik;

/**
 * Marks a PassportReader as set up; the reader decodes a passport's DG1 only while it has one.
 */
public final class ReaderState
{
    public ReaderState()
    {
    }
}
