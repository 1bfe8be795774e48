/*
 * Drives the card-reading jobs of the main screen and the ID-card form end to end under
 * Robolectric. Each test logs in against a local portal, then delivers a simulated card by NFC
 * intent, Bluetooth socket or USB bulk transfer. It then checks the record broadcast to the
 * plugin, the form's fields or the dialog shown. The shadow classes at the end route Bluetooth and
 * USB traffic through ReaderLink to SimulatedIdReader, and AskingUsbManager holds the USB
 * permission request until the test answers it. Tests share several statics, namely the present
 * card, the card server mode, the map position and the kept permission intent, so setUp sets them
 * and tearDown puts them back.
 */
package com.cyrezo.works;

import static com.cyrezo.AppHarness.logIn;
import static com.cyrezo.AppHarness.startPortal;
import static com.cyrezo.AppHarness.tap;
import static com.cyrezo.AppHarness.type;
import static com.cyrezo.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.belvoVik.CameraCallback;
import com.belvoVik.OCRFrameView;
import com.belvoVik.eCameraType;
import com.cyrezo.GAService.GACameraService;
import com.cyrezo.activity.DeviceListActivity;
import com.cyrezo.activity.IDCardScannerActivity;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.info.Identityinfo;
import com.cyrezo.works.model.WebDataModel;
import com.obdeLor.JNIReadTwoCard;
import com.tencent.TIMManager;
import com.tencent.qcloud.timchat.R;

import device.eid.SimulatedEidCard;
import device.idcard.SimulatedIdCard;
import device.idcard.SimulatedIdReader;
import device.passport.SimulatedPassportChip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;

import portal.PortalServer;

/** The card jobs of the main screen and the ID-card form, from login, with simulated cards and readers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CardJobsTest.ReaderSocket.class, CardJobsTest.ReaderUsb.class,
        CardJobsTest.AskingUsbManager.class})
public class CardJobsTest {

    // Local portal started fresh for each test; logins and the form's number lookup go to it, and
    // tearDown stops it.
    private PortalServer portal;
    // The card most tests tap; tests change its fields, such as the validity end or whether it
    // answers, between taps.
    private SimulatedIdCard card;

    @Before
    public void setUp() throws Exception {
        TIMManager.reset();
        // Gives the device the NFC feature, so a screen can take foreground dispatch as tapOn
        // expects.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        portal = startPortal();
        // Every record sent must carry this exact position, which the first test checks to within
        // 1e-9.
        BDLocation here = new BDLocation();
        here.setLatitude(30.66); here.setLongitude(104.06);
        LocationClient.setPosition(here);
        card = new SimulatedIdCard();
        card.name = "王芳"; card.sex = "1"; card.nation = "01"; card.birth = "19900102";
        card.address = "北京市东城区东四大街1号"; card.number = "110101199001020037"; card.authority = "北京市公安局东城分局";
        card.validFrom = "20150101"; card.validThru = "20350101"; card.snid = "0123456789ABCDEF"; card.dnid = "DN0001";
        card.photo = new byte[1024];
        Arrays.fill(card.photo, (byte) 0x80);
        // Makes this the card that reads over the Bluetooth and USB links return, as those tests'
        // results show; tearDown clears it.
        SimulatedIdCard.present = card;
        // Drops a permission intent kept by an earlier test, so the USB test's assertNotNull
        // passes only on its own request.
        AskingUsbManager.asked = null;
    }

    @After
    public void tearDown() {
        // Undoes the shared statics; the server goes back to ONLINE because several tests switch
        // it to SLOW or UNREACHABLE, and a leftover mode would fail later reads.
        portal.stop();
        LocationClient.setPosition(null);
        SimulatedIdCard.present = null;
        JNIReadTwoCard.server = JNIReadTwoCard.Server.ONLINE;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void broadcast(String action) {
        // Idling the main looper lets the registered receiver handle the action before the next
        // assertion.
        app().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The NFC service hands a tag to the screen that holds foreground dispatch when its filter takes the tag. */
    private static void tapOn(Activity screen, Intent tagIntent) {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app()));
        // Fails early when another screen, or none, holds foreground dispatch, instead of handing
        // the tag to a screen that could not have got it.
        assertSame(screen, nfc.getEnabledActivity());
        String[] techs = ((Tag) tagIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG)).getTechList();
        // The tag must list every technology of the first filter list; for example a filter of
        // IsoDep and NfcB refuses a tag listing only IsoDep.
        assertTrue("the NFC filter refuses the tag", Arrays.asList(techs).containsAll(Arrays.asList(nfc.getTechLists()[0])));
        // Delivers the tag as onNewIntent, as dispatch does for a screen already in front; idling
        // then runs the work the screen posts to the main thread.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(screen, tagIntent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The record the main screen last sent to the web page's plugin; null when none. */
    private static WebDataModel sentRecord() {
        // reduce((a, b) -> b) keeps the last matching broadcast, so after several taps this is the
        // newest record; with none sent it gives null.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> "com.cyrezo.works.plugin.KeepAlivePlugin".equals(sent.getAction())).reduce((a, b) -> b)
                .map(sent -> (WebDataModel) sent.getSerializableExtra("plugin_extra_info")).orElse(null);
    }

    /** The dialog shown with this message; null when none was. */
    private static AlertDialog dialog(String message) {
        // String.valueOf turns a null message into "null", so dialogs without a message are
        // skipped; the first match wins when a message was shown more than once.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(shown -> shown instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))).findFirst().orElse(null);
    }

    @Test
    public void mainScreenReadsTappedCardAndSendsTheRecordToThePlugin() {
        MainActivity main = logIn("13800010001", "123456");
        tapOn(main, card.nfcIntent());
        WebDataModel record = sentRecord();
        Identityinfo id = record.identityInfo;
        assertEquals("王芳", id.customer_name);
        assertEquals("1", id.customer_identity_card_gender_code);
        assertEquals("01", id.customer_identity_card_ethnicity_code);
        // Dates come off the card as yyyyMMdd and go out as yyyy-MM-dd: "19900102" becomes
        // "1990-01-02".
        assertEquals("1990-01-02", id.customer_identity_card_birth_date);
        assertEquals("北京市东城区东四大街1号", id.customer_identity_card_address);
        assertEquals("110101199001020037", id.customer_identification_number);
        assertEquals("北京市公安局东城分局", id.customer_identity_card_issuing_authority_name);
        assertEquals("2015-01-01", id.customer_identity_card_validity_from_date);
        assertEquals("2035-01-01", id.customer_identity_card_validity_thru_date);
        assertEquals("", record.id_photo_url); // the photo decoder refuses without its licence
        assertEquals(30.66, record.latitude, 1e-9);
        assertEquals(104.06, record.longitude, 1e-9);
        // The record carries the session of this login, which the portal must still hold.
        assertTrue(portal.sessionAlive(record.session_id));

        // A validity end that is not a date is passed on unchanged, not reformatted.
        card.validThru = "长期";
        tapOn(main, card.nfcIntent());
        assertEquals("长期", sentRecord().identityInfo.customer_identity_card_validity_thru_date);
    }

    @Test
    public void failedReadsShowTheirDialogs() {
        MainActivity main = logIn("13800010001", "123456");
        // Each server mode gives its own dialog; shown dialogs are kept, so each check looks for
        // its message among all shown so far.
        JNIReadTwoCard.server = JNIReadTwoCard.Server.SLOW;
        tapOn(main, card.nfcIntent());
        assertNotNull(dialog("接收数据超时！"));
        JNIReadTwoCard.server = JNIReadTwoCard.Server.UNREACHABLE;
        tapOn(main, card.nfcIntent());
        assertNotNull(dialog("网络连接错误,请重试！"));
        JNIReadTwoCard.server = JNIReadTwoCard.Server.ONLINE;
        // With the server back online the card itself stays silent, which gives the read-failure
        // dialog.
        card.answers = false;
        tapOn(main, card.nfcIntent());
        assertNotNull(dialog("读卡失败！"));
        // None of the three failed reads sent a record to the plugin.
        assertNull(sentRecord());
    }

    @Test
    public void bluetoothModeReadsThroughTheReaderPickedInTheDeviceList() {
        // Mode 2 in the NFCmode preferences selects the Bluetooth reader; it is written before
        // login because the main screen acts on it as soon as it starts.
        app().getSharedPreferences("NFCmode", 0).edit().putInt("mode", 2).commit();
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        // One bonded device, so the device list has a single row and row 0 picks this address.
        shadowOf(bt).setBondedDevices(Collections.singleton(bt.getRemoteDevice("00:11:22:33:44:55")));
        MainActivity main = logIn("13800010001", "123456");
        // With no reader chosen yet the screen asks for one; its positive button starts the device
        // list for a result.
        dialog("未设置蓝牙读卡设备！").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The list is built from the very intent the main screen sent, so it sees the same extras.
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        ListView devices = list.findViewById(R.id.bt_devices);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        // Feeds the list's result back as the framework would; the read then goes over
        // ReaderSocket to the simulated reader.
        shadowOf(main).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("110101199001020037", sentRecord().identityInfo.customer_identification_number);
    }

    /** A failed Bluetooth read is tried again in 5 s, but not once the screen is gone. */
    @Test
    public void bluetoothRetryEndsWithTheScreen() {
        app().getSharedPreferences("NFCmode", 0).edit().putInt("mode", 2).commit();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainActivity main = logIn("13800010001", "123456");
        dialog("未设置蓝牙读卡设备！").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first read after a device is chosen fails on the network, which is what schedules
        // the retry.
        JNIReadTwoCard.server = JNIReadTwoCard.Server.UNREACHABLE;
        // The device address comes straight in the result intent here, so no bonded device or list
        // screen is needed.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("device_address", "00:11:22:33:44:55"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog("网络连接错误,请重试！")); // a retry is due in 5 s
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main); // the user has left
        JNIReadTwoCard.server = JNIReadTwoCard.Server.ONLINE;
        // Runs the looper past the 5 s retry with the server online; a retry that outlived the
        // destroy would read the card and send a record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(sentRecord());
    }

    @Test
    public void usbModeReadsOnceThePermissionIsGranted() throws Exception {
        // Mode 3 selects the USB reader.
        app().getSharedPreferences("NFCmode", 0).edit().putInt("mode", 3).commit();
        UsbManager usb = (UsbManager) app().getSystemService(Context.USB_SERVICE);
        UsbInterface link = new UsbInterface(0, 0, "reader", 0xFF, 0, 0); // bulk in and out
        // Endpoint 0x81 is IN (bit 7 set) and 0x02 is OUT, both of type 2, bulk, with 64-byte
        // packets; ReaderUsb tells them apart by direction.
        link.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "reader", 0, 100);
        config.setInterfaces(new UsbInterface[] {link});
        UsbDevice reader = new UsbDevice.Builder("/dev/bus/usb/001/002", 1306, 20763, 0, 0, 0, "vendor", "ID reader", "1.0",
                new UsbConfiguration[] {config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        // Attached without permission, so the login asks for it and AskingUsbManager keeps the
        // request.
        shadowOf(usb).addOrUpdateUsbDevice(reader, false);
        logIn("13800010001", "123456");
        assertNotNull(AskingUsbManager.asked);

        shadowOf(usb).addOrUpdateUsbDevice(reader, true); // the user allows it
        // Fires the kept PendingIntent with the extras the system's answer carries, device and
        // grant flag, as if the user had allowed access.
        AskingUsbManager.asked.send(app(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, reader)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("110101199001020037", sentRecord().identityInfo.customer_identification_number);
    }

    @Test
    public void broadcastsTurnNfcListeningAndTheBottomBarOnAndOff() {
        app().getSharedPreferences("NFCmode", 0).edit().putInt("mode", 3).commit(); // not listening on its own
        MainActivity main = logIn("13800010001", "123456");
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app()));
        // Start turns foreground dispatch on for the main screen and stop turns it off; the shadow
        // records the screen for each.
        broadcast(MainActivity.RECEIVER_ACTION_START_NFC_LISTENER);
        assertSame(main, nfc.getEnabledActivity());
        broadcast(MainActivity.RECEIVER_ACTION_STOP_NFC_LISTENER);
        assertSame(main, nfc.getDisabledActivity());

        // This view id comes from a different R class than the form's ids.
        View bar = main.findViewById(cn.com.cyrezo.scSCDT.androidphone.R.id.fdt_gts_bottom_nav);
        broadcast(MainActivity.RECEIVER_ACTION_HIDE_BOTTOM_NAVIGATION_BAR);
        assertEquals(View.GONE, bar.getVisibility());
        broadcast(MainActivity.RECEIVER_ACTION_SHOW_BOTTOM_NAVIGATION_BAR);
        assertEquals(View.VISIBLE, bar.getVisibility());

        ShadowNfcAdapter.setNfcHardwareExists(false); // a phone without NFC ignores the listener broadcasts
        // A fresh main screen on a phone with no NFC hardware; with nothing to assert, the test
        // passes when both broadcasts below are handled without an exception.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Sent without idling; the broadcast call on the next line idles the looper, which
        // delivers both.
        app().sendBroadcast(new Intent(MainActivity.RECEIVER_ACTION_START_NFC_LISTENER));
        broadcast(MainActivity.RECEIVER_ACTION_STOP_NFC_LISTENER);
    }

    private IDCardScannerActivity openForm(MainActivity from) {
        // Called with the logged-in main screen before the form is built; the form is then created
        // with no intent of its own.
        IDCardScannerActivity.IntentToWhere("客户登记", from);
        return Robolectric.buildActivity(IDCardScannerActivity.class).setup().get();
    }

    @Test
    public void formReadsCardLocksItTakesScenePhotoAndPassesItOn() throws Exception {
        IDCardScannerActivity form = openForm(logIn("13800010001", "123456"));
        card.validThru = "长期";
        // A non-date validity end, which the form must pass on as it is.
        tapOn(form, card.nfcIntent());
        assertEquals("110101199001020037", ((EditText) form.findViewById(R.id.edid)).getText().toString());
        assertEquals("王芳", ((EditText) form.findViewById(R.id.edname)).getText().toString());
        // Fields filled from a card are disabled, so the read values cannot be edited by hand.
        assertFalse(form.findViewById(R.id.edid).isEnabled());
        assertFalse(form.findViewById(R.id.edname).isEnabled());

        tap(form, R.id.personimg);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Writes a 40×50 JPEG at the path the camera service gives, as the capture app would, so
        // the form finds a file when the result arrives.
        try (FileOutputStream out = new FileOutputStream(GACameraService.getCurrentPhotoPath())) {
            Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data: the form has to find the photo at that path, not in the result.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
        type(form, R.id.edphone, "13900020001");
        tap(form, R.id.nextid);

        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Card data, typed phone and scene photo path travel in one parcelable; the card's two ids
        // travel as separate string extras.
        Identityinfo passed = next.getExtras().getParcelable("identityinfo");
        assertEquals("110101199001020037", passed.customer_identification_number);
        assertEquals("长期", passed.customer_identity_card_validity_thru_date);
        assertEquals("13900020001", passed.customer_mobile_phone_number);
        assertTrue(new File(passed.customer_identity_card_photos).exists());
        assertEquals("2", passed.idtype); // no portrait: the photo decoder refuses without its licence
        assertEquals("0123456789ABCDEF", next.getStringExtra("SNID"));
        assertEquals("DN0001", next.getStringExtra("DNID"));
    }

    @Test
    public void formLooksUpATypedNumberOnThePortal() {
        IDCardScannerActivity form = openForm(logIn("13800010001", "123456"));
        // This number and the next differ only in their last character; the first gives the toast
        // and only the second is looked up.
        type(form, R.id.edid, "510105197505064561");
        assertEquals("身份证不正确", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edid, "510105197505064560");
        // The lookup answers asynchronously, and the id field is disabled once the portal's record
        // has filled the form, so the test waits for that.
        waitUntil(() -> !form.findViewById(R.id.edid).isEnabled());
        assertEquals("赵敏", ((EditText) form.findViewById(R.id.edname)).getText().toString());
        assertEquals("13900020001", ((EditText) form.findViewById(R.id.edphone)).getText().toString());
    }

    @Test
    public void testScreenReturnsItsModel() {
        logIn("13800010001", "123456");
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        // This screen's user and password fields take the two photo names, and its login button
        // returns them in the model.
        type(screen, cn.com.cyrezo.scSCDT.androidphone.R.id.et_user, "id.jpg");
        type(screen, cn.com.cyrezo.scSCDT.androidphone.R.id.et_pwd, "scene.jpg");
        tap(screen, R.id.btn_login);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        WebDataModel model = (WebDataModel) shadowOf(screen).getResultIntent().getSerializableExtra("plugin_info_extra");
        assertEquals("id.jpg", model.id_photo_url);
        assertEquals("scene.jpg", model.scene_photo_url);
        // The model's session is the one stored in the local metadata for the logged-in phone.
        assertEquals(FdtConfig.config().metadata().Selectphone("13800010001").session_id, model.session_id);
    }

    /** The MRZ camera over a screen's preview: the surface turns, goes and comes back, and the view is set up again. */
    @Test
    public void mrzCameraFollowsItsSurface() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(new SurfaceView(host)).getFakeSurfaceHolder();
        OCRFrameView frame = new OCRFrameView(host, null);
        CameraCallback scan = new CameraCallback() {
            public void ocrInfo(String number, String expiry, String birth) { }
            public void setImage(Bitmap image) { }
        };
        // Init puts the frame's callback on the holder, so the calls below reach it.
        frame.Init(host, scan, holder, eCameraType.eBackCamera);
        // Round 0 creates the surface, turns it from portrait 1080×1920 to landscape 1920×1080 and
        // destroys it; round 1 creates and turns it again and leaves it alive.
        for (int shown = 0; shown < 2; shown++) {
            for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1920, 1080);
            if (shown == 0) for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
        }
        // A second Init on the same holder must replace the first callback rather than add
        // another.
        frame.Init(host, scan, holder, eCameraType.eBackCamera);
        assertEquals(1, holder.getCallbacks().size()); // the first camera is let go
        frame.Stop();
    }

    /** A card of another kind tapped on the main screen is told apart and read by its branch, which the screens end with 41. */
    private void tapOtherCard(Tag tag, String kind) {
        // An ACTION_TECH_DISCOVERED intent carrying the given tag, delivered to a freshly
        // logged-in main screen.
        tapOn(logIn("13800010001", "123456"), new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // The branch taken is read from the log lines under the CardType tag, one of which must be
        // exactly this message.
        assertTrue(ShadowLog.getLogsForTag("CardType").stream().anyMatch(l -> l.msg.equals(kind)));
        assertNotNull(dialog("读卡失败！"));
        assertNull(sentRecord());
    }

    @Test
    public void eidCardTappedOnMainScreenGoesDownTheEidBranch() {
        tapOtherCard(new SimulatedEidCard().tag(), "卡片类型为EID！"); // the screens give no PIN
    }

    @Test
    public void passportChipTappedOnMainScreenGoesDownThePassportBranch() throws Exception {
        tapOtherCard(new SimulatedPassportChip("POCHNZHANG<<SAN<<<<<<<<<<<<<<<<<<<<<<<<<<<<<E123456782CHN8005159M2805070LJMBKPLJMBKPB9<2",
                "E12345678", "800515", "280507", "张三", "CN=Passport Signer,C=CN").tag(), "卡片类型为护照！"); // nor a BAC key
    }

    /** The simulated reader at the end of a Bluetooth or USB link: frames of a 2-byte length and the payload. */
    static class ReaderLink extends InputStream {
        /**
         * Bytes of the frame being built; reset once a whole frame has been passed on.
         */
        private final ByteArrayOutputStream request = new ByteArrayOutputStream();
        /**
         * Answer bytes waiting for the reading side, oldest first.
         */
        private final ArrayDeque<Byte> answer = new ArrayDeque<>();
        /**
         * Each single-byte write on the socket stream goes through send on its own, so frames
         * build up byte by byte.
         */
        final OutputStream out = new OutputStream() {
            @Override public void write(int b) {
                send(new byte[] {(byte) b}, 1);
            }
        };

        /**
         * Buffers len bytes and, when the buffer holds exactly one whole frame, hands it to
         * SimulatedIdReader and queues its answer; returns len as if every byte went out.
         */
        int send(byte[] b, int len) {
            request.write(b, 0, len);
            byte[] f = request.toByteArray();
            // The length is big-endian: for bytes 00 03 followed by three payload bytes, 2 + 3 = 5
            // equals f.length, so the frame is complete.
            if (f.length >= 2 && f.length == 2 + (((f[0] & 0xFF) << 8) | (f[1] & 0xFF))) {
                request.reset();
                byte[] a = SimulatedIdReader.exchange(f);
                // A null answer queues nothing, so the reading side then finds no data.
                for (int i = 0; a != null && i < a.length; i++) {
                    answer.add(a[i]);
                }
            }
            return len;
        }

        @Override public int available() {
            return answer.size();
        }

        @Override public int read() {
            // Gives -1 when nothing is queued, as at end of stream; & 0xFF turns a byte such as
            // 0x90 into 144 instead of -112.
            return answer.isEmpty() ? -1 : answer.poll() & 0xFF;
        }
    }

    @Implements(BluetoothSocket.class)
    public static class ReaderSocket extends ShadowBluetoothSocket {
        /**
         * Each shadow socket has its own link, so a new socket starts with empty buffers.
         */
        private final ReaderLink link = new ReaderLink();

        @Implementation
        protected OutputStream getOutputStream() {
            return link.out;
        }

        @Implementation
        protected InputStream getInputStream() {
            return link;
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class ReaderUsb extends ShadowUsbDeviceConnection {
        /**
         * Each shadow connection has its own link, so a new connection starts with empty buffers.
         */
        private final ReaderLink link = new ReaderLink();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // OUT transfers go through the link's framing; IN transfers return at most one queued
            // byte.
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                return link.send(buffer, length);
            }
            int b = link.read(); // a byte a packet; none: the reader gave no answer
            buffer[0] = (byte) b;
            // Returns 0 rather than -1 when nothing is queued; buffer[0] then holds 0xFF, which is
            // not data.
            return b < 0 ? 0 : 1;
        }
    }

    /** Keeps the permission request, as the system's dialog does until the user answers. */
    @Implements(UsbManager.class)
    public static class AskingUsbManager extends ShadowUsbManager {
        /**
         * Static so the test can reach it; setUp clears it before each test.
         */
        static PendingIntent asked;

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            // Only keeps the intent; no answer reaches the app until a test calls send on it.
            asked = pi;
        }
    }
}
