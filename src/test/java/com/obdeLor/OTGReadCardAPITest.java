/*
 * Checks OTGReadCardAPI's NFC read of a simulated ID card against the simulated card server. A
 * good read returns 90 and fills the field getters, and each failure mode returns its own code.
 * The present card and the server mode are statics shared with other tests, so setUp sets them and
 * tearDown resets them. The API gets a single local server entry before any read. One check goes
 * past the API to TwoGeneralCardReader.
 */
package com.obdeLor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import device.idcard.SimulatedIdCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OTGReadCardAPITest {

    private SimulatedIdCard card;
    private OTGReadCardAPI api;

    @Before
    public void setUp() {
        card = new SimulatedIdCard();
        card.name = "张三";
        card.sex = "1";
        card.nation = "01";
        card.birth = "19900102";
        card.address = "北京市东城区东四大街1号";
        card.number = "110101199001020015";
        card.authority = "北京市公安局东城分局";
        card.validFrom = "20150101";
        card.validThru = "长期";
        card.snid = "0123456789ABCDEF";
        card.dnid = "DN0001";
        card.photo = new byte[1024];
        Arrays.fill(card.photo, (byte) 0x80);
        SimulatedIdCard.present = card;
        JNIReadTwoCard.server = JNIReadTwoCard.Server.ONLINE;
        // The API is given its one server entry here, before any NfcReadCard call.
        api = new OTGReadCardAPI(RuntimeEnvironment.getApplication(), null);
        ArrayList<Serverinfo> servers = new ArrayList<Serverinfo>();
        servers.add(new Serverinfo("127.0.0.1", 12345));
        api.setServerInfo(servers, null);
    }

    @After
    public void tearDown() {
        SimulatedIdCard.present = null;
        JNIReadTwoCard.server = JNIReadTwoCard.Server.ONLINE;
    }

    @Test
    public void readsTheCardTappedOverNfc() {
        // 90 is the success code; the getters below then return the card's fields.
        assertEquals(90, api.NfcReadCard("厂商五", card.nfcIntent()));
        assertEquals("张三", api.Name());
        // SexL and NationL give names for the card's codes: "1" gives "男" and "01" gives "汉".
        assertEquals("男", api.SexL());
        assertEquals("汉", api.NationL());
        assertEquals("19900102", api.Born());
        assertEquals("北京市东城区东四大街1号", api.Address());
        assertEquals("110101199001020015", api.CardNo());
        assertEquals("北京市公安局东城分局", api.Police());
        // Activity joins the validity start and end with a hyphen, keeping a non-date end as it
        // is.
        assertEquals("20150101-长期", api.Activity());
        assertEquals("0123456789ABCDEF", api.GetSNID());
        assertEquals("DN0001", api.GetDNID());
        assertEquals(0, api.GetImage().length); // the photo decoder refuses without its licence
    }

    @Test
    public void failuresGiveTheScreensCodes() {
        // One intent serves all three reads; only the server mode and the card's answers change
        // between them.
        Intent tap = card.nfcIntent();
        JNIReadTwoCard.server = JNIReadTwoCard.Server.SLOW;
        // 2 for a slow server, 42 for an unreachable one, 41 when the card itself does not answer.
        assertEquals(2, api.NfcReadCard("厂商五", tap));
        JNIReadTwoCard.server = JNIReadTwoCard.Server.UNREACHABLE;
        assertEquals(42, api.NfcReadCard("厂商五", tap));
        JNIReadTwoCard.server = JNIReadTwoCard.Server.ONLINE;
        card.answers = false;
        assertEquals(41, api.NfcReadCard("厂商五", tap));
        // an ID-card read of a tag that has IsoDep but no NfcB
        Tag isoDepOnly = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.ISO_DEP}, new Bundle[] {new Bundle()}, 0L);
        // A reader asked for an ID card refuses this tag with 41, the same code as a card that
        // does not answer.
        assertEquals(41, new TwoGeneralCardReader(RuntimeEnvironment.getApplication(), null).readCardWithType("厂商五",
                new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, isoDepOnly), null, null, eCardType.eTwoGeneralCard));
    }
}
