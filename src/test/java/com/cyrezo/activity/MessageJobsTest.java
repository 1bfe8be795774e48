/*
 * Exercises messaging end to end under Robolectric. Each test resets the IM manager, starts the
 * portal, and usually logs A in through the UI and the IM service. It injects traffic by logging
 * in as another IM user just long enough to send through AppHarness.sendAs. Helpers read the
 * messages tab's rows, the tab badge and raw conversations. Portal and IM answers arrive on the
 * main looper, so assertions wait with waitUntil or idle the looper first. The police-message test
 * runs without logging in.
 */
package com.cyrezo.activity;

import static com.cyrezo.AppHarness.logIn;
import static com.cyrezo.AppHarness.startIm;
import static com.cyrezo.AppHarness.startPortal;
import static com.cyrezo.AppHarness.tap;
import static com.cyrezo.AppHarness.type;
import static com.cyrezo.AppHarness.waitForNext;
import static com.cyrezo.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrezo.c2c.UserInfoManagerNew;
import com.cyrezo.contacts.AddFriendActivity;
import com.cyrezo.contacts.ScanQRcodeActivity;
import com.cyrezo.contacts.SearchnameActivity;
import com.cyrezo.custom.swipemenulistview.SwipeMenuLayout;
import com.cyrezo.foundation.FdtConfig;
import com.cyrezo.fragment.MessagesFragment;
import com.cyrezo.model.DBContactsinfo;
import com.cyrezo.model.DBXctblistInfo;
import com.cyrezo.utils.Constant;
import com.cyrezo.utils.RecentEntity;
import com.cyrezo.works.MainActivity;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.tencent.avsdk.activity.AvActivity;
import com.tencent.qcloud.timchat.R;
import com.tencent.qcloud.timchat.TIMApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/** Messages, chat, calls and notices: user A is 13800010001 (p1001), B 13800010002 (p1002). */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * A's phone number is both the login name and the owner value (myphone) stored with contacts
     * and chat intents.
     */
    private static final String A = "13800010001";
    private PortalServer portal;

    @Before
    public void start() throws Exception {
        // Called before the portal starts, so each test begins from the IM manager's reset state
        // rather than the previous test's logins and conversations.
        TIMManager.reset();
        portal = startPortal();
    }

    @After
    public void stop() {
        // Runs even when a test fails, so the next test's portal can start.
        portal.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A logs in through the app; the main screen's IM link logs A in to IM. */
    private static MainActivity logInA() {
        MainActivity main = logIn(A, "123456");
        // logIn only reaches the main screen; A is logged in to IM only once the service that
        // screen started has run.
        startIm(main);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void sendAs(String from, String to, TIMElem elem) {
        com.cyrezo.AppHarness.sendAs(from, TIMConversationType.C2C, to, elem);
    }

    /** Logs this user in to IM as the main screen's IM link does. */
    private static void imLogin(String id) {
        // Replaces whichever IM user is logged in; tests use it to switch between A and B and
        // back.
        TIMUser user = new TIMUser();
        user.setIdentifier(id);
        TIMManager.getInstance().login(0, user, "sig", null);
    }

    private static TIMElem text(String s) {
        TIMTextElem e = new TIMTextElem();
        e.setText(s);
        return e;
    }

    private static TIMElem custom(String desc, String json) {
        TIMCustomElem e = new TIMCustomElem();
        e.setDesc(desc);
        // The JSON is stored as bytes in the platform's default charset.
        e.setData(json.getBytes());
        return e;
    }

    private static void contact(String userid, String phone, String name, String letter) {
        // Each contact row is owned by A, so the app's contact lookups made for A find it.
        new DBContactsinfo(A, userid, phone, name, "男", "", letter, "no", "").save();
    }

    private static MessagesFragment messages() {
        // Entry 1 of the main page list is the messages tab's fragment.
        return (MessagesFragment) FdtConfig.config().mainPageList().get(1);
    }

    private static ListAdapter rowsOf(ListView list) {
        // The list carries header views, so rows are read from the wrapped adapter, indexed from
        // 0; performItemClick positions count the headers, so position 2 below is the first row.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static List<String> rows() {
        List<String> names = new ArrayList<>();
        ListAdapter rows = rowsOf(messages().recentList);
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row reads as peer and unread count, for example p1002:1 for one unread message
            // from p1002.
            names.add(((RecentEntity) rows.getItem(i)).getName() + ":" + ((RecentEntity) rows.getItem(i)).getCount());
        }
        return names;
    }

    private static TextView badgeOf(MainActivity main) {
        // The bottom bar's second child is the messages tab, and that tab's second child is its
        // badge.
        return (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.fdt_gts_bottom_nav)).getChildAt(1)).getChildAt(1);
    }

    private static void waitForNextSecond() {
        long now = System.currentTimeMillis() / 1000;
        // Waits until the clock's whole second changes, for example from 1700 to 1701, so the next
        // message gets a later time and the newest-first order is decided.
        waitUntil(() -> System.currentTimeMillis() / 1000 > now); // message times are whole seconds
    }

    private static Intent chatWith(String userid, String name) {
        // The peer's IM id goes in as userName, A's phone as myphone and the shown name as name.
        return new Intent(app(), ChatNewActivity.class).putExtra("chatType", ChatNewActivity.CHATTYPE_C2C)
                .putExtra("userName", userid).putExtra("myphone", A).putExtra("name", name);
    }

    private static List<TIMMessage> conversationOf(String peer) {
        List<TIMMessage> got = new ArrayList<>();
        // Fetches up to 100 messages; the callback fills got only once the looper is idled below.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).getMessage(100, null, new TIMValueCallBack<List<TIMMessage>>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(List<TIMMessage> msgs) {
                got.addAll(msgs);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    private static void offline() {
        // A null active network makes the app's connectivity check report no network.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void imLoginBringsNewMessagesToTheMessagesTabAndTheTabBadge() {
        MainActivity main = logInA();
        assertEquals("p1001", TIMManager.getInstance().getLoginUser());
        sendAs("p1002", "p1001", text("在吗"));
        // One row per peer, holding that peer's unread count.
        waitUntil(() -> rows().equals(List.of("p1002:1")));
        TextView badge = badgeOf(main);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        sendAs("p1002", "p1001", text("回个话"));
        // A second message from the same peer raises the count on the same row instead of adding a
        // row.
        waitUntil(() -> rows().equals(List.of("p1002:2")) && badge.getText().toString().equals("2"));
        sendAs("p1003", "p1001", text("收到请回"));
        // The badge sums unread messages over all conversations: 2 from p1002 plus 1 from p1003
        // gives 3.
        waitUntil(() -> badge.getText().toString().equals("3"));
        Robolectric.buildActivity(ChatNewActivity.class, chatWith("p1002", "李娜")).setup(); // reading a chat lowers the badge
        // Opening the chat with p1002 reads its 2 messages, leaving 3 - 2 = 1.
        waitUntil(() -> badge.getText().toString().equals("1"));
    }

    @Test
    public void messagesTabListsNewestFirstDeletesAndOpensChatsNoticesAndMenus() {
        MainActivity main = logInA();
        sendAs("p1002", "p1001", text("早"));
        waitForNextSecond();
        sendAs("p1003", "p1001", text("晚上好"));
        // p1003's message is a second newer, so its row is listed above p1002's.
        waitUntil(() -> rows().equals(List.of("p1003:1", "p1002:1")));
        // swipe p1002's row away, then open its chat again (as from a contact card): its old message stays below
        SwipeMenuLayout swiped = (SwipeMenuLayout) rowsOf(messages().recentList).getView(1, null, messages().recentList);
        swiped.smoothOpenMenu();
        swiped.getMenuView().getChildAt(0).performClick();
        // Deleting the row also takes its unread message off the badge.
        waitUntil(() -> rows().equals(List.of("p1003:1")) && badgeOf(main).getText().toString().equals("1"));
        Robolectric.buildActivity(ChatNewActivity.class, chatWith("p1002", "李娜")).setup().pause().stop().destroy();
        messages().onRefresh();
        // p1002 returns with 0 unread, because opening the chat read it, and sits below p1003 as
        // the older conversation.
        waitUntil(() -> rows().equals(List.of("p1003:1", "p1002:0")));

        messages().recentList.performItemClick(null, 2, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("p1003", chat.getStringExtra("userName"));
        // a group row whose group the app no longer has cached still opens its chat
        String[] group = new String[1];
        TIMGroupManager.getInstance().createGroup("Private", List.of("p1001", "p1002"), "值班群", new TIMValueCallBack<String>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(String id) {
                group[0] = id;
            }
        });
        waitUntil(() -> group[0] != null);
        waitForNextSecond();
        com.cyrezo.AppHarness.sendAs("p1002", TIMConversationType.Group, group[0], text("开会"));
        // The group's message is the newest, so the group's row moves to the top.
        waitUntil(() -> rows().get(0).equals(group[0] + ":1"));
        // Empties the cached group info, so the click below must open the chat from the row's
        // group id alone.
        UserInfoManagerNew.getInstance().getGroupID2Info().clear();
        messages().recentList.performItemClick(null, 2, 0);
        assertEquals(group[0], shadowOf(main).getNextStartedActivity().getStringExtra("groupID"));

        messages().getView().findViewById(R.id.xc_layout).performClick();
        assertEquals(XctbActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        messages().getView().findViewById(R.id.iv_scan).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanQRcodeActivity.class.getName(), scan.getComponent().getClassName());
        // The scan screen receives number 1, while the add-friend entry of the menu passes 2.
        assertEquals(1, scan.getIntExtra("number", 0));
        messages().getView().findViewById(R.id.iv_more).performClick();
        // The popup opened by the more button holds the new-chat, add-friend and new-group
        // entries.
        View menu = messages().mPopupWindow.getContentView();
        menu.findViewById(R.id.lv_chat).performClick();
        assertEquals(NewChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.lv_add).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(2, add.getIntExtra("number", 0));
        menu.findViewById(R.id.lv_group).performClick();
        assertEquals(NewGroupChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatShowsOldestFirstSendsReceivesMarksReadOpensMapAndClearsHistory() {
        logInA();
        contact("p1002", "13800010002", "李娜", "L");
        sendAs("p1002", "p1001", text("在吗"));
        ChatNewActivity chat = Robolectric.buildActivity(ChatNewActivity.class, chatWith("p1002", "李娜")).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.lv_chat);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Opening the chat marks the waiting message read.
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "p1002").getUnreadMessageNum());

        type(chat, R.id.et_chat_input, "你好");
        tap(chat, R.id.btn_chat_send);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // A location arrives as a custom element: desc holds the label and the JSON holds
        // coordinates, place name and address.
        sendAs("p1002", "p1001", custom("[位置]", "{\"latitude\":30.66,\"longitude\":104.07,\"name\":\"天府广场\",\"address\":\"成都\"}"));
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "p1002").getUnreadMessageNum());
        View row = list.getAdapter().getView(2, null, list);
        // The row text is the label, then the place name, then the address wrapped in the app's
        // fixed wording.
        assertEquals("[位置]天府广场 我在成都", ((TextView) row.findViewById(R.id.tv_chat_content)).getText().toString());
        assertEquals("你好", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_chat_content)).getText().toString());
        // Tapping a location row starts the map screen with its coordinates.
        list.performItemClick(row, 2, 2);
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(BaiduMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(30.66, map.getDoubleExtra("latitude", 0), 0.001);

        tap(chat, R.id.iv_chat_setting);
        Intent settings = shadowOf(chat).getNextStartedActivity();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, settings).setup().get();
        info.findViewById(R.id.lv_clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The result is handed to the chat by hand, since the test drives the settings screen
        // separately.
        shadowOf(chat).receiveResult(settings, Activity.RESULT_OK, new Intent());
        waitUntil(() -> list.getAdapter().getCount() == 0);

        imLogin("p1002"); // B reads what A wrote and answers
        ChatNewActivity atB = Robolectric.buildActivity(ChatNewActivity.class, chatWith("p1001", "张伟")).setup().get();
        ListView listB = (ListView) atB.findViewById(R.id.lv_chat);
        // B still sees all 3 messages, so clearing on A's side removed them only from A's view.
        waitUntil(() -> listB.getAdapter().getCount() == 3);
        assertEquals("你好", ((TIMTextElem) ((TIMMessage) listB.getAdapter().getItem(1)).getElement(0)).getText());
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "p1001").getUnreadMessageNum());
        type(atB, R.id.et_chat_input, "收到");
        tap(atB, R.id.btn_chat_send);
        waitUntil(() -> listB.getAdapter().getCount() == 4);
    }

    @Test
    public void chatSendsNoEmptyMessageAndReportsNoNetworkAndAPeerWhoNeverLoggedIn() {
        logInA();
        ChatNewActivity chat = Robolectric.buildActivity(ChatNewActivity.class, chatWith("p1003", "王强")).setup().get();
        // Input of only spaces is dropped: no toast and nothing in the conversation.
        type(chat, R.id.et_chat_input, "  ");
        tap(chat, R.id.btn_chat_send);
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(conversationOf("p1003").isEmpty());
        type(chat, R.id.et_chat_input, "你好");
        tap(chat, R.id.btn_chat_send);
        // p1003 has never logged in to IM, so sending to it fails with a toast.
        waitUntil(() -> "发送失败！".equals(ShadowToast.getTextOfLatestToast()));
        offline();
        tap(chat, R.id.btn_chat_send);
        // With no network the toast appears at once, without waiting for a send to fail.
        assertEquals("无可用网络，请检查网络！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newChatAndNewGroupChatOpenTheirChats() {
        logInA();
        contact("p1002", "13800010002", "李娜", "L");
        contact("p1003", "13800010003", "王强", "W");
        sendAs("p1003", "p1001", text("-")); // both have used IM
        NewChatActivity pick = Robolectric.buildActivity(NewChatActivity.class).setup().get();
        ListView people = (ListView) pick.findViewById(R.id.country_lvcountry);
        // Position 1 picks the second contact, p1003, as contacts are ordered by letter L then W.
        people.performItemClick(null, 1, 1);
        tap(pick, R.id.tv_sure);
        Intent chat = shadowOf(pick).getNextStartedActivity();
        assertEquals("p1003", chat.getStringExtra("userName"));
        assertEquals("王强", chat.getStringExtra("name"));

        NewGroupChatActivity group = Robolectric.buildActivity(NewGroupChatActivity.class).setup().get();
        ListView members = (ListView) group.findViewById(R.id.country_lvcountry);
        members.performItemClick(null, 0, 0);
        members.performItemClick(null, 1, 1);
        tap(group, R.id.tv_sure);
        Intent first = waitForNext(group);
        String name = first.getStringExtra("groupName");
        // The group name joins all three members' names, A's first; the order of the other two is
        // not fixed.
        assertTrue(name, name.equals("张伟、李娜、王强") || name.equals("张伟、王强、李娜"));
        tap(group, R.id.tv_sure); // a second group: the name is built afresh
        // A second group made from the same screen gets the same name, not one appended to the
        // first.
        assertEquals(name, waitForNext(group).getStringExtra("groupName"));

        ChatNewActivity groupChat = Robolectric.buildActivity(ChatNewActivity.class, first).setup().get();
        tap(groupChat, R.id.iv_chat_setting);
        Intent all = waitForNext(groupChat);
        assertEquals(AllGroupMemberActivity.class.getName(), all.getComponent().getClassName());
        // The member list passed as me holds three ids, with A first.
        assertEquals(3, all.getStringArrayListExtra("me").size());
        assertEquals("p1001", all.getStringArrayListExtra("me").get(0));
        Robolectric.buildActivity(AllGroupMemberActivity.class, all).setup();
    }

    @Test
    public void searchFindsConversationsByContactName() {
        logInA();
        contact("p1002", "13800010002", "李娜", "L");
        sendAs("p1002", "p1001", text("在吗"));
        SearchnameActivity search = Robolectric.buildActivity(SearchnameActivity.class,
                new Intent(app(), SearchnameActivity.class).putExtra("myphone", A)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = (ListView) search.findViewById(R.id.searchlocallistview);
        type(search, R.id.et_phone, "张");
        // Search matches contact names only; a character found in no contact's name gives no rows.
        assertEquals(0, found.getAdapter().getCount());
        type(search, R.id.et_phone, "娜");
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        assertEquals("p1002", shadowOf(search).getNextStartedActivity().getStringExtra("userName"));
        // Opening a result also closes the search screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void incomingCallIsAnsweredRefusedOrCancelled() {
        logInA();
        String call = "{\"conversation_type\":2,\"state\":%d,\"roomID\":\"1234\"}";
        MPSmessageActivity screen = Robolectric.buildActivity(MPSmessageActivity.class).setup().get(); // any app screen
        // With non-numeric text in place of the room number, the call is ignored, so only the next
        // message rings.
        sendAs("p1002", "p1001", custom("[视频电话]", String.format(call, 1).replace("1234", "room"))); // no room number: ignored
        sendAs("p1002", "p1001", custom("[视频电话]", String.format(call, 1)));
        // A ring starts the answer screen from whichever app screen is open.
        Intent ring = waitForNext(screen);
        assertEquals(AnswerVideoActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals("p1002", ring.getStringExtra("userid"));
        // The room id is parsed into the int 1234.
        assertEquals(1234, ring.getIntExtra("roomid", 0));

        AnswerVideoActivity answer = Robolectric.buildActivity(AnswerVideoActivity.class, ring).setup().get();
        tap(answer, R.id.lv_answer);
        Intent av = waitForNext(answer);
        assertEquals(AvActivity.class.getName(), av.getComponent().getClassName());
        assertEquals("p1001", av.getStringExtra("selfIdentifier"));
        assertTrue(answer.isFinishing());

        AnswerVideoActivity refuse = Robolectric.buildActivity(AnswerVideoActivity.class, ring).setup().get();
        tap(refuse, R.id.lv_hangup);
        assertTrue(refuse.isFinishing());
        imLogin("p1002");
        // Refusing sends p1002 a custom message whose state is 4, checked while logged in as
        // p1002.
        waitUntil(() -> new String(((TIMCustomElem) conversationOf("p1001").get(0).getElement(0)).getData()).contains("\"state\":4"));
        imLogin("p1001");

        AnswerVideoActivity cancelled = Robolectric.buildActivity(AnswerVideoActivity.class, ring).setup().get();
        sendAs("p1002", "p1001", custom("[视频电话]", String.format(call, 2).replace("1234", "room")));
        // A call message with state 2 cancels the ring, and its roomless copy is ignored as
        // before, so the open answer screen finishes.
        sendAs("p1002", "p1001", custom("[视频电话]", String.format(call, 2)));
        assertTrue(cancelled.isFinishing());

        AnswerVideoActivity offline = Robolectric.buildActivity(AnswerVideoActivity.class, ring).setup().get();
        offline();
        tap(offline, R.id.lv_answer);
        // Answering while offline shows the no-network text instead of starting the call.
        assertEquals(app().getString(R.string.notify_no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newMessageNotifiesAsTheSettingsSay() {
        logInA();
        contact("p1002", "13800010002", "李娜", "L");
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildActivity(MPSmessageActivity.class).setup(); // any app screen watches for messages
        // With sound off the notification channel still vibrates but has no sound.
        TIMApplication.getInstance().setSettingSound(false);
        sendAs("p1002", "p1001", text("在吗"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The title is the sender's name from A's contacts, not the IM id.
        assertEquals("李娜", shadowOf(n).getContentTitle().toString());
        assertEquals("在吗", shadowOf(n).getContentText().toString());
        assertTrue(nm.getNotificationChannel(n.getChannelId()).shouldVibrate());
        assertEquals(null, nm.getNotificationChannel(n.getChannelId()).getSound());
        nm.cancelAll();
        TIMApplication.getInstance().setSettingNotification(false);
        sendAs("p1002", "p1001", text("还在吗"));
        // With notifications off, no notification is posted.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void noticesListTheClassesPageTheirMessagesAndShowOne() {
        logInA();
        XctbActivity classes = Robolectric.buildActivity(XctbActivity.class).setup().get();
        // Refreshing fetches the notice classes from the portal; two come back.
        classes.onRefresh();
        ListView classList = (ListView) classes.findViewById(R.id.xc_listview);
        waitUntil(() -> rowsOf(classList).getCount() == 2);
        XctblistActivity notices = null;
        ListView list = null;
        for (int item : new int[] {2, 1}) { // 安全提醒 first: then 通知公告 has no rows of its own
            classList.performItemClick(null, item, item);
            notices = Robolectric.buildActivity(XctblistActivity.class, shadowOf(classes).getNextStartedActivity()).setup().get();
            ListView shown = list = (ListView) notices.findViewById(R.id.xclist_listview);
            // On a fresh install, opening a class lists its first page: 2 rows for class 2 and 3
            // for class 1.
            int count = item == 2 ? 2 : 3; // a fresh install: opening the class lists its page 1
            waitUntil(() -> rowsOf(shown).getCount() == count);
        }
        // Opening the classes marks their messages read at the portal.
        waitUntil(() -> portal.readMessages("p1001").containsAll(List.of("m101", "m102", "m103", "m201", "m202")));
        ListView typeOne = list; // 通知公告's, still open
        portal.addMessage("m104", 1, "新通知", "新通知摘要", "新通知内容", "市公安局", "2026-12-12 09:00:00.000");
        // The push broadcast refetches classes and messages, so the still-open list of class 1
        // grows from 3 to 4.
        app().sendBroadcast(new Intent(Constant.XcPushBroadcast)); // a push: classes and messages are fetched again
        waitUntil(() -> rowsOf(typeOne).getCount() == 4);
        // New messages are added at the end, so the newest is at index 3.
        assertEquals("新通知", ((DBXctblistInfo) rowsOf(typeOne).getItem(3)).title); // newer ones go to the end
        assertTrue(portal.readMessages("p1001").contains("m104"));

        rowsOf(typeOne).getView(3, null, typeOne).findViewById(R.id.url_layout).performClick();
        Intent page = shadowOf(notices).getNextStartedActivity();
        // The message page is addressed by its id, for example m104.
        assertTrue(page.getStringExtra("url").endsWith("/messages/m104.html"));
        XctbWebActivity web = Robolectric.buildActivity(XctbWebActivity.class, page).setup().get();
        // The web screen loads exactly the URL it was given.
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.xctb_webview)).getLastLoadedUrl());
    }

    @Test
    public void policeMessagesShowTheirListAndDetail() {
        MPSmessageActivity mps = Robolectric.buildActivity(MPSmessageActivity.class).setup().get();
        ListView list = (ListView) mps.findViewById(R.id.mps_message_listview);
        // This list shows its two rows without any login or portal call.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.mps_all).performClick();
        Intent detail = shadowOf(mps).getNextStartedActivity();
        assertEquals("市分区安全消息", detail.getStringExtra("title"));
        MPSdetailActivity shown = Robolectric.buildActivity(MPSdetailActivity.class, detail).setup().get();
        assertEquals("市分区安全消息", ((TextView) shown.findViewById(R.id.mpsd_title)).getText().toString());
        tap(shown, R.id.mps_qs);
        // Signing changes the button's text to the signed state.
        assertEquals("已签收", ((TextView) shown.findViewById(R.id.mps_qs)).getText().toString());

        // A long press opens a popup whose delete button removes the row, leaving 1.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        mps.mPopupWindow.getContentView().findViewById(R.id.btn_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
    }
}
