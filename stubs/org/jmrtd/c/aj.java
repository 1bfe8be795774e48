// Stand-in for the vendor's renamed JMRTD LDSFile (org.jmrtd:jmrtd 0.5.5): the common type of the
// security object and the data groups that the renamed LDS (ah) hands out.
package org.jmrtd.c;

public interface aj {
}
