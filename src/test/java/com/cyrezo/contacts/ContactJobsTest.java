/*
 * Tests contacts, friend requests, groups and QR codes by playing several users on one device.
 * IM-side steps switch the current IM identity directly on the IM SDK (imLogin, request,
 * imFriends), so every request and reply acts as whoever logged in last, while app-side steps log
 * in through the harness, start IM and drive the screens. Shared state is the portal, which setUp
 * extends with four more users, the IM manager, which is reset before and after each test, and the
 * app's stored contacts and new-friend rows. The QR tests encode codes with ZXing and hand them to
 * the scanner as camera preview frames, so no real camera is used.
 */
package com.cyrezo.contacts;

import static com.cyrezo.AppHarness.logIn;
import static com.cyrezo.AppHarness.open;
import static com.cyrezo.AppHarness.startIm;
import static com.cyrezo.AppHarness.startPortal;
import static com.cyrezo.AppHarness.tap;
import static com.cyrezo.AppHarness.type;
import static com.cyrezo.AppHarness.waitForNext;
import static com.cyrezo.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyrezo.activity.ChatNewActivity;
import com.cyrezo.activity.ErWeiMaActivity;
import com.cyrezo.activity.GroupListActivity;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.fragment.ContactsFragment;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.model.DBNewFriend;
import com.cyrezo.works.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendAddResponse;
import com.tencent.TIMFriendResponseType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMUserProfile;
import com.tencent.qcloud.timchat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.PortalServer;

/** Contacts, friends, groups and QR codes: two users of one device, the portal and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {
    /**
     * Each pair is a login phone and a password the portal accepts; the IM identity of each user
     * is the portal id, not the phone.
     */
    private static final String ZHANG = "13800010001", ZHANG_PW = "123456"; // p1001 张伟
    private static final String LI = "13800010002", LI_PW = "abc123";       // p1002 李娜
    // Users with 36-character ids, as the QR scanner wants them.
    private static final String ZHAO = "6f1c2e0a-3b4d-4e5f-8a9b-0c1d2e3f4a51";
    private static final String QIAN = "6f1c2e0a-3b4d-4e5f-8a9b-0c1d2e3f4a52";
    private static final String SUN = "6f1c2e0a-3b4d-4e5f-8a9b-0c1d2e3f4a53";

    private PortalServer portal;

    @Before
    public void start() throws Exception {
        TIMManager.reset();
        // The speaker is a device: the scanner's beep (assets/qrbeep.ogg) plays for 200 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        portal = startPortal();
        // Adds four more users; for ZHAO the tests log in with both the phone (second argument)
        // and the ID number (third), each with the last argument as password.
        portal.addPractitioner("p1004", "13800010004", "510101199001010044", "王芳", "2", "成都", "pw4444");
        portal.addPractitioner(ZHAO, "13900000001", "510101199001010011", "赵敏", "2", "成都", "pw1111");
        portal.addPractitioner(QIAN, "13900000002", "510101199001010022", "钱伟", "1", "成都", "pw2222");
        portal.addPractitioner(SUN, "13900000003", "510101199001010033", "孙丽", "2", "成都", "pw3333");
    }

    @After
    public void stop() {
        portal.stop();
        // Reset after the test as well, so IM friends and groups made here do not remain.
        TIMManager.reset();
    }

    @Test
    public void contactsTabListsImFriendsSortedCountedAndSearchable() {
        // IM friendships are made before the app logs in, so the contacts tab must load them from
        // IM.
        imFriends("p1001", "p1004", "p1002");
        MainActivity main = logIn(ZHANG, ZHANG_PW);
        startIm(main);
        ContactsFragment contacts = contactsTab(main);
        // The list fills asynchronously after IM starts, so the test polls for both friends.
        waitUntil(() -> names(contacts).size() == 2);
        assertEquals(Arrays.asList("李娜", "王芳"), names(contacts));
        assertEquals("共2位联系人", text(contacts.getView(), R.id.tv_allcontacts));
        // Unwraps the header adapter to reach the section indexer; section W starting at position
        // 1 means the one L entry comes first.
        SectionIndexer sideBarIndex = (SectionIndexer) ((HeaderViewListAdapter) list(contacts).getAdapter()).getWrappedAdapter();
        assertEquals(1, sideBarIndex.getPositionForSection('W'));

        contacts.getView().findViewById(R.id.lv_search).performClick();
        SearchlocalActivity search = open(main, SearchlocalActivity.class);
        // One typed character is enough to find the single matching contact.
        type(search, R.id.et_phone, "王");
        ListView found = (ListView) search.findViewById(R.id.searchlocallistview);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        ContactsxqActivity card = open(search, ContactsxqActivity.class);
        assertEquals("王芳", text(card.getWindow().getDecorView(), R.id.tv_name));
    }

    @Test
    public void requestByPhoneIsAcceptedOrRefusedAndReachesBothContactLists() {
        // The second user logs in once and logs out, then receives a request in IM from p1004
        // while away.
        leave(logInWithIm(LI, LI_PW));
        imLogin("p1004");
        request("p1002");

        MainActivity zhang = logInWithIm(ZHANG, ZHANG_PW);
        contactsTab(zhang).getView().findViewById(R.id.tv_add).performClick();
        AddFriendActivity add = open(zhang, AddFriendActivity.class);
        tap(add, R.id.lv_search);
        SearchnetworkActivity search = open(add, SearchnetworkActivity.class);
        // A phone no user has logged in with gives a toast instead of a card.
        type(search, R.id.et_phone, "13900009999");
        tap(search, R.id.lv_searchphone);
        waitUntil(() -> "该用户未登录过系统！".equals(ShadowToast.getTextOfLatestToast()));
        type(search, R.id.et_phone, ZHANG);
        tap(search, R.id.lv_searchphone);
        // Searching for one's own phone opens the contact card with the number extra 6, as the
        // own-QR test below does.
        assertEquals(6, open(search, ContactsxqActivity.class).getIntent().getIntExtra("number", 0));
        tap(add, R.id.lv_search);
        search = open(add, SearchnetworkActivity.class);
        type(search, R.id.et_phone, LI);
        tap(search, R.id.lv_searchphone);
        AddfriendxqActivity card = open(search, AddfriendxqActivity.class);
        waitUntil(() -> "李娜".equals(text(card.getWindow().getDecorView(), R.id.tv_name)));
        tap(card, R.id.btn_add);
        // The add button's text changes once the request has been sent.
        waitUntil(() -> "等待对方确认".equals(text(card.getWindow().getDecorView(), R.id.btn_add)));
        leave(zhang);

        MainActivity li = logInWithIm(LI, LI_PW);
        ContactsFragment contacts = contactsTab(li);
        // Two pending requests are counted: the one from p1004 and the one just sent from the
        // first user.
        waitUntil(() -> "2".equals(text(contacts.getView(), R.id.tv_num)));
        contacts.getView().findViewById(R.id.rv_newfriends).performClick();
        NewFriendActivity requests = open(li, NewFriendActivity.class);
        ListView rows = (ListView) requests.findViewById(R.id.newfriendlistview);
        // Refusing is stored as 已拒绝 on that request's row.
        rowView(rows, "王芳").findViewById(R.id.tv_refuse).performClick();
        waitUntil(() -> "已拒绝".equals(DBNewFriend.FindByUserid(LI, "p1004").state));
        rows.performItemClick(null, row(rows, "张伟"), 0);
        AddfriendxqActivity accept = open(requests, AddfriendxqActivity.class);
        tap(accept, R.id.btn_add);
        // Accepting from the card saves the requester as a contact, and the request row becomes
        // 已添加.
        waitUntil(() -> DBContactsinfo.Selectuserid(LI, "p1001") != null);
        assertEquals("已添加", DBNewFriend.FindByUserid(LI, "p1001").state);
        leave(li);

        ContactsFragment requester = contactsTab(logInWithIm(ZHANG, ZHANG_PW));
        // The requester's next login lists the new friend.
        waitUntil(() -> names(requester).equals(Arrays.asList("李娜")));
    }

    @Test
    public void addingAUserWhoIsAlreadyAnImFriendSavesTheContactForTheChat() {
        MainActivity zhang = logInWithIm(ZHANG, ZHANG_PW);
        ContactsFragment contacts = contactsTab(zhang);
        // The IM friendship is made after the app has logged in, so the app holds no stored
        // contact for it yet.
        imFriends("p1001", "p1002"); // made friends on another device of his
        contacts.getView().findViewById(R.id.tv_add).performClick();
        AddFriendActivity add = open(zhang, AddFriendActivity.class);
        tap(add, R.id.lv_search);
        SearchnetworkActivity search = open(add, SearchnetworkActivity.class);
        type(search, R.id.et_phone, LI);
        tap(search, R.id.lv_searchphone);
        AddfriendxqActivity card = open(search, AddfriendxqActivity.class);
        tap(card, R.id.btn_add);
        // Adding a user who is already an IM friend stores the contact at once, with no request,
        // and the card can then open a chat.
        waitUntil(() -> DBContactsinfo.Selectuserid(ZHANG, "p1002") != null);
        tap(card, R.id.btn_chat);
        assertEquals(ChatNewActivity.class.getName(), waitForNext(card).getComponent().getClassName());
    }

    @Test
    public void requestOutlivesALogoutDuringItsLookupAndAnAcceptedOneWithoutContactClosesItsCard() {
        leave(logInWithIm(LI, LI_PW));
        // A user with a 36-character id sends the request in IM.
        imLogin(ZHAO);
        request("p1002");
        MainActivity li = logInWithIm(LI, LI_PW);
        ((ViewGroup) li.findViewById(R.id.fdt_gts_bottom_nav)).getChildAt(2).performClick();
        leave(li); // logs out before the requester's lookup is answered
        ContactsFragment contacts = contactsTab(logInWithIm(LI, LI_PW));
        waitUntil(() -> "1".equals(text(contacts.getView(), R.id.tv_num)));
        contacts.getView().findViewById(R.id.rv_newfriends).performClick();
        NewFriendActivity requests = open(contacts.getActivity(), NewFriendActivity.class);
        ListView rows = (ListView) requests.findViewById(R.id.newfriendlistview);
        // With the portal stopped, the contact lookup after accepting fails, so no contact is
        // saved.
        portal.stop(); // the contact lookup after accepting fails
        rowView(rows, "赵敏").findViewById(R.id.tv_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows.performItemClick(null, 0, 0);
        // The contact card opened for that accepted request finishes at once because no contact
        // exists for it.
        assertTrue(open(requests, ContactsxqActivity.class).isFinishing());
    }

    @Test
    public void contactCardOpensChatAndDeletesFriendOnBothSidesWithConversation() {
        imFriends("p1001", "p1002");
        MainActivity li = logInWithIm(LI, LI_PW);
        waitUntil(() -> names(contactsTab(li)).equals(Arrays.asList("张伟")));
        leave(li);
        MainActivity main = logInWithIm(ZHANG, ZHANG_PW);
        // Opens a C2C conversation with the friend so the delete below has one to remove.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "p1002");
        ContactsFragment contacts = contactsTab(main);
        waitUntil(() -> names(contacts).size() == 1);
        // Position 1 because the list's header row sits at position 0.
        list(contacts).performItemClick(null, 1, 0);
        ContactsxqActivity card = open(main, ContactsxqActivity.class);
        tap(card, R.id.btn_chat);
        Intent chat = waitForNext(card);
        assertEquals(ChatNewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("p1002", chat.getStringExtra("userName"));
        assertEquals("李娜", chat.getStringExtra("name"));

        tap(card, R.id.btn_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bt_sure).performClick();
        waitUntil(card::isFinishing);
        // Deleting the friend also deletes the conversation with them and the stored contact.
        assertEquals(0, TIMManager.getInstance().getConversationCount());
        assertNull(DBContactsinfo.Selectuserid(ZHANG, "p1002"));
        // Acting as the deleted friend in IM shows the friendship is gone on their side too.
        imLogin("p1002");
        assertEquals(0, friends().size());
        leave(main);
        ContactsFragment atLi = contactsTab(logInWithIm(LI, LI_PW)); // B's tab no longer lists A
        waitUntil(() -> names(atLi).isEmpty());
    }

    @Test
    public void myGroupsListsTheImGroupsOfTheTypeAndOpensTheGroupChat() {
        MainActivity main = logInWithIm(ZHANG, ZHANG_PW);
        // One Private and one Public group are made; only the Private one is listed, so the list
        // shows groups of one type.
        TIMGroupManager.getInstance().createGroup("Private", Arrays.asList("p1002"), "张伟、李娜", null);
        TIMGroupManager.getInstance().createGroup("Public", Arrays.asList("p1002"), "公开群", null);
        contactsTab(main).getView().findViewById(R.id.lv_mychats).performClick();
        GroupListActivity groups = open(main, GroupListActivity.class);
        ListView rows = (ListView) groups.findViewById(R.id.groupchatlistview);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        Intent chat = waitForNext(groups);
        // The group row opens the chat in group mode with the group's name and id.
        assertEquals(ChatNewActivity.CHATTYPE_GROUP, chat.getIntExtra("chatType", -1));
        assertEquals("张伟、李娜", chat.getStringExtra("groupName"));
        assertTrue(chat.getStringExtra("groupID").length() > 0);
    }

    @Test
    public void scannedQrCodeOpensContactOrAddCardAndChecksLengthAndNetwork() throws Exception {
        imFriends(ZHAO, QIAN);
        // Logs in as ZHAO by phone, a user whose id has the 36 characters the scanner accepts.
        MainActivity main = logInWithIm("13900000001", "pw1111");
        ContactsFragment contacts = contactsTab(main);
        waitUntil(() -> names(contacts).size() == 1);

        ScanQRcodeActivity scan = scanner(main, contacts);
        // p1002 has the wrong length, so the scanner shows a "cannot recognise" toast.
        show(scan, qr("p1002"));
        waitUntil(() -> "无法识别".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        show(scan, qr(QIAN));
        ContactsxqActivity friend = open(scan, ContactsxqActivity.class);
        // A code holding a friend's id opens that friend's contact card with their phone.
        assertEquals("13900000002", friend.getIntent().getStringExtra("phone"));

        scan = scanner(main, contacts);
        ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline scan.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        show(scan, qr(SUN));
        // Offline, a stranger's code gives a network toast instead of a card.
        waitUntil(() -> "无可用网络，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(net).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        show(scan, qr(SUN));
        // Online again, the same code opens the add card, which loads the stranger's name.
        AddfriendxqActivity stranger = open(scan, AddfriendxqActivity.class);
        waitUntil(() -> "孙丽".equals(text(stranger.getWindow().getDecorView(), R.id.tv_name)));
    }

    @Test
    public void myQrCodeFromTheMeTabIsReadBackAsTheOwnCard() {
        // Logged in with the ID number: the own card is looked up by that login name.
        MainActivity main = logInWithIm("510101199001010011", "pw1111");
        ((ViewGroup) main.findViewById(R.id.fdt_gts_bottom_nav)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.my_qrcode).performClick();
        ErWeiMaActivity mine = open(main, ErWeiMaActivity.class);
        // The shown image is read back pixel by pixel to get the code the app drew.
        Bitmap code = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.erweima_code)).getDrawable()).getBitmap();
        // Samples every third pixel, so the bitmap must be at least 718 pixels wide; pixel (300,
        // 150) becomes module (100, 50) of a 240 by 240 matrix.
        BitMatrix seen = new BitMatrix(240);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                if (code.getPixel(x * 3, y * 3) == Color.BLACK) {
                    seen.set(x, y);
                }
            }
        }
        ScanQRcodeActivity scan = scanner(main, contactsTab(main));
        show(scan, seen);
        ContactsxqActivity own = open(scan, ContactsxqActivity.class);
        // Scanning one's own code opens one's own card, marked by the number extra 6.
        assertEquals(6, own.getIntent().getIntExtra("number", 0));
        assertEquals("赵敏", text(own.getWindow().getDecorView(), R.id.tv_name));
    }

    private static MainActivity logInWithIm(String login, String password) {
        MainActivity main = logIn(login, password);
        // IM is started after the harness login so the contact and friend features have an IM
        // session.
        startIm(main);
        return main;
    }

    /** The user logs out: the main screen goes away with its tabs. */
    private static void leave(Activity main) {
        // Drives pause, stop and destroy through instrumentation; the idle then runs what the main
        // screen posted while going away.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnDestroy(main);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ContactsFragment contactsTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.fdt_gts_bottom_nav)).getChildAt(2).performClick();
        // Runs the tab switch so the fragment's view exists before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is taken from the configured page list at index 2, the same index as the
        // tab clicked above.
        return (ContactsFragment) FdtConfig.config().mainPageList().get(2);
    }

    private static ListView list(ContactsFragment contacts) {
        return (ListView) contacts.getView().findViewById(R.id.country_lvcountry);
    }

    /** The contact names in list order (between the header and the footer row). */
    private static List<String> names(ContactsFragment contacts) {
        ListView list = list(contacts);
        List<String> names = new ArrayList<>();
        // Skips the header at index 0 and the footer at the last index; with 4 rows it reads 1 and
        // 2, and with fewer than 3 rows it returns an empty list.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            names.add(((DBContactsinfo) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static int row(ListView rows, String name) {
        // Returns the first row with that name and fails the test when there is none.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((DBNewFriend) rows.getAdapter().getItem(i)).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static View rowView(ListView rows, String name) {
        // Builds a fresh row view from the adapter with no view to reuse, so clicks on it reach
        // that row's own listeners.
        return rows.getAdapter().getView(row(rows, name), null, rows);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The other users, on their own devices, ask to be friends and the user accepts in IM. */
    private static void imFriends(String user, String... others) {
        // Order matters: the user logs in first, then for each other user the other sends a
        // request and the user accepts as AgreeAndAdd; it ends logged in as the user.
        imLogin(user);
        for (String other : others) {
            imLogin(other);
            request(user);
            imLogin(user);
            TIMFriendAddResponse accept = new TIMFriendAddResponse();
            accept.setIdentifier(other);
            accept.setType(TIMFriendResponseType.AgreeAndAdd);
            TIMFriendshipManager.getInstance().addFriendResponse(accept, null);
        }
        // Runs the queued IM callbacks so the friendships exist before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void imLogin(String id) {
        TIMUser user = new TIMUser();
        user.setIdentifier(id);
        // Switches the current IM identity; later request and friend calls act as this user.
        TIMManager.getInstance().login(0, user, "sig", null);
    }

    private static void request(String id) {
        TIMAddFriendRequest req = new TIMAddFriendRequest();
        req.setIdentifier(id);
        // Sends the request from whichever IM user logged in last.
        TIMFriendshipManager.getInstance().addFriend(Arrays.asList(req), null);
    }

    private static List<TIMUserProfile> friends() {
        List<TIMUserProfile> friends = new ArrayList<>();
        TIMFriendshipManager.getInstance().getFriendList(new com.tencent.TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                friends.addAll(result);
            }
        });
        // Runs the callback before returning; if it reports an error, the list stays empty.
        shadowOf(Looper.getMainLooper()).idle();
        return friends;
    }

    /** Contacts tab, 添加, 扫一扫: the scanner, with its preview surface up. */
    private static ScanQRcodeActivity scanner(MainActivity main, ContactsFragment contacts) {
        contacts.getView().findViewById(R.id.tv_add).performClick();
        AddFriendActivity add = open(main, AddFriendActivity.class);
        tap(add, R.id.relative_frienderweima);
        ScanQRcodeActivity scan = open(add, ScanQRcodeActivity.class);
        // The preview surface's callback is called directly so the scanner sets up the camera that
        // show() later reads.
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.surfaceview)).getHolder());
        return scan;
    }

    private static BitMatrix qr(String text) throws Exception {
        // A 240 by 240 matrix, the size show() centres in the preview frame and the own-code test
        // samples to.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
    }

    /** The camera sees the code in the middle of a white preview frame (NV21, landscape). */
    private static void show(ScanQRcodeActivity scan, BitMatrix code) {
        Camera camera = scan.getCameraManager().getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds the luminance plane, width times height bytes, followed by half as
        // many chroma bytes; 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All bytes at 0xff give a white frame, and only luminance bytes are darkened for the
        // code.
        Arrays.fill(frame, (byte) 0xff);
        // Centres the code; on 640x480 it starts at column 200 and row 120.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        // Hands the frame to the scanner's preview callback as if the camera had captured it.
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
