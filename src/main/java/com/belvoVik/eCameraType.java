package com.belvoVik;

/**
 * Which camera scans the MRZ: the back one (id 0) or the front one (id 1).
 */
public enum eCameraType
{
    eBackCamera,
    eFrontCamera
}
