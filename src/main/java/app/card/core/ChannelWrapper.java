/*
 * Holds one APDU channel in a public field that callers can replace.
 */
package app.card.core;

import app.card.transport.ApduChannel;

/**
 * APDU 通道的持有者
 */
public final class ChannelWrapper {

    public ApduChannel channel;

    public ChannelWrapper(ApduChannel channel) {
        this.channel = channel;
    }
}
