/*
 * Checks the ActiveAndroid model classes against a database set up before each test with only the
 * four model classes used here, and disposed after it. Each test saves rows through the models'
 * own save() and reads them back through their static or instance query helpers. Constant.userid
 * is set to "u1" before every test because the notice queries count and list only the current
 * user's rows; the notice test switches it to "u2" partway through.
 */
package com.cyrezo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.cyrezo.foundation.DefaultDBWoinfo;
import com.cyrezo.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void openDatabase() {
        // A fresh initialize per test, paired with dispose() in closeDatabase, keeps rows saved by
        // one test out of the next.
        ActiveAndroid.initialize(new Configuration.Builder(RuntimeEnvironment.getApplication())
                .addModelClass(DefaultDBWoinfo.class)
                .addModelClass(DBMtadatainfo.class)
                .addModelClass(DBXctblistInfo.class)
                .addModelClass(DBLocation.class)
                .create());
        // Reset here because unreadNoticesAreCountedPerTypeAndMarkedRead changes this shared
        // static field to "u2".
        Constant.userid = "u1";
    }

    @After
    public void closeDatabase() {
        ActiveAndroid.dispose();
    }

    @Test
    public void portalLinksLiveInOneRowThatIsUpdated() {
        // An empty table gives null here, not an exception.
        assertNull(DBMtadatainfo.Select());
        new DBMtadatainfo("c", "cc", "p", "pr", "prc", "profile", "http://a/session").save();
        DBMtadatainfo row = DBMtadatainfo.Select();
        assertEquals("http://a/session", row.session);

        row.session = "http://b/session";
        row.save();
        assertEquals("http://b/session", DBMtadatainfo.Select().session);
        // Saving the fetched row updates it in place, so the table still holds exactly one row
        // after the second save.
        assertEquals(1, new com.activeandroid.query.Select().from(DBMtadatainfo.class).execute().size());
    }

    @Test
    public void userRowsAreFoundByPhoneAndUserId() {
        DefaultDBWoinfo dao = new DefaultDBWoinfo();
        DefaultDBWoinfo first = new DefaultDBWoinfo();
        first.phone = "13800000001";
        first.userid = "u1";
        first.name = "张三";
        first.save();
        DefaultDBWoinfo second = new DefaultDBWoinfo();
        second.phone = "13800000002";
        second.userid = "u2";
        second.save();

        assertEquals("张三", dao.Selectphone("13800000001").name);
        // The test requires Updatephone to hand back the very object Selectphone returns for the
        // same phone.
        assertSame(dao.Selectphone("13800000001"), dao.Updatephone("13800000001"));
        assertEquals("u2", dao.Selectuserid("13800000002", "u2").userid);
        // Both phone and userid must match: a real phone paired with another user's id gives null.
        assertNull(dao.Selectuserid("13800000001", "u2"));
        assertNull(dao.Selectphone("13800000009"));
    }

    @Test
    public void unreadNoticesAreCountedPerTypeAndMarkedRead() {
        notice("m1", 1, "u1");
        notice("m2", 1, "u1");
        notice("m3", 2, "u1");
        notice("m4", 1, "u2");

        // Only u1's rows count: type 1 gives m1 and m2, which is 2; all types give m1, m2 and m3,
        // which is 3. The u2 row m4 is excluded.
        assertEquals(2, DBXctblistInfo.getUnreadnum(1));
        assertEquals(3, DBXctblistInfo.getAllUnreadnum());
        // setRead(1) marks u1's type-1 notices read, so type 1 drops to 0 and the total drops to 1
        // (m3). getList and getAll still return those rows, now with two of them read.
        DBXctblistInfo.setRead(1);
        assertEquals(0, DBXctblistInfo.getUnreadnum(1));
        assertEquals(1, DBXctblistInfo.getAllUnreadnum());
        assertEquals(2, DBXctblistInfo.getList(1).size());
        assertEquals(3, DBXctblistInfo.getAll().size());
        assertEquals(2, DBXctblistInfo.getAll().stream().filter(info -> info.isRead).count());
        Constant.userid = "u2";
        // m4 is still unread after the switch to u2, so setRead only touched u1's rows.
        assertEquals(1, DBXctblistInfo.getUnreadnum(1));
    }

    @Test
    public void deletingSomePositionsKeepsTheNewest() {
        for (long time = 1; time <= 5; time++) {
            new DBLocation("13800000001", time, 104.0, 30.0, "gps").save();
        }
        new DBLocation("13800000002", 9, 104.0, 30.0, "gps").save();

        // Removing 2 of the five positions for this phone drops the oldest ones (times 1 and 2)
        // and leaves 3, 4 and 5 in ascending order, while the other phone's row stays.
        DBLocation.Deletenum("13800000001", 2);
        List<Long> left = new ArrayList<>();
        for (DBLocation location : DBLocation.Selectphone("13800000001")) {
            left.add(location.time);
        }
        assertEquals(List.of(3L, 4L, 5L), left);
        assertEquals(1, DBLocation.Selectphone("13800000002").size());
    }

    /**
     * Saves one unread notice with a fixed publish time, so rows differ only in id, type and user.
     */
    private static void notice(String id, int type, String user) {
        DBXctblistInfo info = new DBXctblistInfo();
        info.messageId = id;
        info.type = type;
        info.userid = user;
        info.isRead = false;
        info.publishedAt = "2026-01-01 10:00:00.000";
        info.save();
    }
}
