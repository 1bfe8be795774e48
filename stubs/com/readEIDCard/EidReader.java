// Stand-in for the eID reader SDK's reader (outside code, not served by any registry): it hands on to
// the project's own eID card stack (com.telvotec). isEidCard selects the eID applet on the tag; readEid
// takes the PIN from its provider, verifies it and returns the card info JSON ("" on any failure). The
// real reader also talks to an eID verification server, which this stand-in does not.
package com.readEIDCard;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.obdeLor.EidUserInfo;
import com.telvotec.api.EidCard;
import com.telvotec.api.EidException;
import com.telvotec.impl.EidCardImpl;

public class EidReader {

	public interface EidInfoProvider {
		String getEidPin(int cardVersion);

		EidUserInfo GetEidUserInfo();
	}

	public static boolean isEidCard(Tag tag) {
		EidCard card = open(tag);
		return card != null && card.selectApplet();
	}

	public String readEid(Intent intent, EidInfoProvider provider, AppType appType) {
		EidCard card = open(intent == null ? null : (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
		if (card == null || !card.selectApplet())
			return "";
		try {
			// the card version is not known to this stand-in: 0
			card.verifyPin(provider.getEidPin(0));
			return card.getCardInfoJson();
		} catch (EidException e) {
			return "";
		}
	}

	private static EidCard open(Tag tag) {
		IsoDep isoDep = tag == null ? null : IsoDep.get(tag);
		return isoDep == null ? null : EidCardImpl.open(isoDep);
	}
}
