/*
 * Checks the app's storage as the screens use it. PrefManager values are written through one
 * instance and read back through another, and timetable rows are filtered by token and role. The
 * tests also cover the holiday rule and a stream copy that fails partway. Each service is built on
 * the same context, so rows saved earlier in a test are visible to later calls in it.
 */
package com.norlevel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norlevel.app.app.Utils;
import com.norlevel.app.dbEntity.calender;
import com.norlevel.app.dbEntity.timetable;
import com.norlevel.app.dbService.calenderService;
import com.norlevel.app.dbService.configService;
import com.norlevel.app.dbService.timetableService;
import com.norlevel.app.util.PrefManager;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The app's storage as its screens use it: PrefManager over the app's database, and the db services.
 */
public class StorageTest extends AppTest {
    /**
     * Taken from AppTest's app when the test object is built, so every PrefManager and service in
     * a test shares one application context.
     */
    private final Context context = app;

    @Test
    public void prefManagerKeepsSignInEncryptedAndSignOutClearsIt() {
        PrefManager pref = new PrefManager(context);
        pref.setFirstTimeLaunch(false);
        pref.setToken("tok-123");
        pref.setPersonId("42");
        pref.setRoleValues("[{\"key\":3,\"EducationYearId\":1402,\"value\":\"معلم\"}]");

        // The raw config value under USER_TOKEN differs from the token, so it is not kept as plain
        // text; the next lines show a new PrefManager still reads it back as given.
        assertNotEquals("tok-123", new configService(context).GetConfig(pref.USER_TOKEN));
        PrefManager again = new PrefManager(context);
        assertEquals("tok-123", again.UserToken());
        assertEquals("42", again.PersonId());
        assertTrue(again.RoleValues().contains("معلم"));

        // Signing out through one instance and reading through the other shows the values live in
        // shared storage, not in the instance; the first-launch flag set to false earlier survives
        // the sign-out.
        again.SignOutUser();
        assertNull(pref.UserToken());
        assertNull(pref.PersonId());
        assertNull(pref.RoleValues());
        assertFalse(pref.isFirstTimeLaunch());
    }

    @Test
    public void timetableRowsAreFilteredByTokenAndRole() {
        timetableService service = new timetableService(context);
        service.SaveTimeTable(new timetable(1, 10, "زنگ اول", 100, "کلاس ۷/۱", 5, "ریاضی", 7, "هفتم", 9, 0, "tok", "3_1402"));
        service.SaveTimeTable(new timetable(2, 11, "زنگ دوم", 101, "کلاس ۷/۲", 6, "علوم", 7, "هفتم", 9, 1, "tok", "2_1402"));
        service.SaveTimeTable(new timetable(3, 12, "زنگ سوم", 102, "کلاس ۸/۱", 6, "علوم", 8, "هشتم", 9, 2, "other", "3_1402"));

        // Only row 1 matches both "tok" and "3_1402": row 2 has the other role and row 3 the other
        // token, so exactly one row returns.
        List<timetable> rows = service.GetAllTimeTable("tok", "3_1402");
        assertEquals(1, rows.size());
        assertEquals("ریاضی", rows.get(0).CourseTitle);
    }

    @Test
    public void holidaysComeFromStoredRowsOrFriday() {
        calenderService service = new calenderService(context);
        // 2023-10-07 is a Saturday, 2023-10-13 a Friday, 2023-10-09 a Monday.
        service.SaveCalender(new calender("2023-10-07", "شنبه", "", true, "تعطیل", false, (short) 1402, (byte) 7, (byte) 15, (byte) 0));
        service.SaveCalender(new calender("2023-10-13", "جمعه", "", false, "", false, (short) 1402, (byte) 7, (byte) 21, (byte) 6));

        // The stored Saturday row marked true is a holiday, and the stored Friday row marked false
        // is not, so a stored row overrides the weekday. A later Friday with no row still counts
        // as a holiday, and an unstored Monday does not.
        assertTrue(service.IsHoliday("2023-10-07"));
        assertFalse(service.IsHoliday("2023-10-13"));
        assertTrue(service.IsHoliday("2023-10-20"));
        assertFalse(service.IsHoliday("2023-10-09"));
    }

    @Test
    public void aStreamCopyBrokenPartwayTellsTheCaller() {
        // The stream yields 100 bytes of 'a', then throws on the 101st read, like a connection
        // dropped mid-copy.
        InputStream dropped = new InputStream() {
            int sent = 0;

            @Override
            public int read() throws IOException {
                if (sent++ < 100)
                    return 'a';
                throw new IOException("connection reset");
            }
        };
        // CopyStream must let the IOException out, or its caller could not tell a partial copy
        // from a whole one.
        assertThrows(IOException.class, () -> Utils.CopyStream(dropped, new ByteArrayOutputStream()));
    }
}
