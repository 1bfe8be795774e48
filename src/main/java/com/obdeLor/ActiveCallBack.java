package com.obdeLor;

import android.content.Intent;

/**
 * What a screen that reads cards through OTGReadCardAPI gives the reader: read progress, the eID
 * and passport inputs, and NFC intents it receives.
 */
public interface ActiveCallBack {
	void readProgress(int progress);

	EidUserInfo GetEidUserInfo();

	String GetEidPin(int cardVersion);

	PassportInfo GetPassportUserInfo();

	void onPacNewIntent(Intent intent);
}
