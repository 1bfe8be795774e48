// A simulated NFC tag (part of the simulated cards, which are devices): an ISO 14443-B tag with NfcB
// and IsoDep, as an ID card, an eID card or a passport chip presents itself, whose tag service hands
// every exchange to the card behind it.
package device;

import android.nfc.INfcTag;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

public final class SimulatedTag {

    private SimulatedTag() {
    }

    /**
     * A tag with the given id talking to {@code card} while {@code present} holds; a null answer is a
     * failed exchange, and a card taken away loses the tag.
     */
    public static Tag of(byte[] id, final String name, final BooleanSupplier present, final UnaryOperator<byte[]> card) {
        final int[] techs = {TagTechnology.NFC_B, TagTechnology.ISO_DEP};
        Bundle nfcb = new Bundle();
        nfcb.putByteArray("appdata", new byte[4]);
        nfcb.putByteArray("protinfo", new byte[3]);
        Bundle isodep = new Bundle();
        isodep.putByteArray("hiresp", new byte[0]);
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[] {INfcTag.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "connect":
                        case "reconnect":
                            return present.getAsBoolean() ? 0 : -1;
                        case "isPresent":
                            return present.getAsBoolean();
                        case "isTagUpToDate":
                            return true;
                        case "getTechList":
                            return techs;
                        case "getMaxTransceiveLength":
                            return 261;
                        case "transceive":
                            if (!present.getAsBoolean()) {
                                return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
                            }
                            byte[] answer = card.apply((byte[]) args[1]);
                            return new TransceiveResult(answer == null ? TransceiveResult.RESULT_FAILURE
                                    : TransceiveResult.RESULT_SUCCESS, answer);
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return name;
                        default:
                            Class<?> t = m.getReturnType();
                            return t == boolean.class ? false : t == int.class ? 0 : t == long.class ? 0L : null;
                    }
                });
        Tag tag = new Tag(id, techs, new Bundle[] {nfcb, isodep}, 1, 1L, service);
        // Under Robolectric NfcB.connect() is shadowed and never marks the tag connected, which
        // NfcB.transceive() checks: there the tag starts out connected to NfcB.
        if ("robolectric".equals(Build.FINGERPRINT)) {
            tag.setConnectedTechnology(TagTechnology.NFC_B);
        }
        return tag;
    }
}
