// Stand-in for the vendor's renamed JMRTD DataGroup (org.jmrtd:jmrtd 0.5.5): every renamed data group
// file (p, q, l, r ... o) is one.
package org.jmrtd.c;

public interface w extends aj {
}
