// Stand-in for the eID reader SDK's application-type enum (outside code, not served by any registry).
// The app passes it through to EidReader.readEid and names none of its constants.
package com.readEIDCard;

public enum AppType {
}
