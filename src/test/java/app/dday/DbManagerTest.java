/*
 * Exercises DbManager against the app's real SQLite file under Robolectric. The first test runs a
 * full insert, update, fetch and delete round trip. The second writes an outdated schema into the
 * file before DbManager ever opens it, then checks that the failed upgrade leaves the data intact.
 */
package app.dday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.tordaro.smartdday.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @Before
    public void newProcess() {
        Host.startProviders();
    }

    /**
     * A minimal row of type 0 that is in use, with a title and a date; all other columns are left
     * out.
     */
    private static ContentValues row(String title, String date) {
        ContentValues cv = new ContentValues();
        cv.put("TYPE_CODE", "0");
        cv.put("DDAY_TITLE", title);
        cv.put("DDAY_DATE", date);
        cv.put("IS_USE", "Y");
        return cv;
    }

    @Test
    public void createsInsertsFetchesUpdatesAndDeletes() {
        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        long first = db.insertRow("test", "tb_my_dday_item", row("first", "2026-01-01"));
        long second = db.insertRow("test", "tb_my_dday_item", row("second", "2026-02-01"));
        // Each insert returns a new id, and the second must be larger than the first.
        assertTrue(first > 0 && second > first);

        ContentValues change = new ContentValues();
        change.put("DDAY_TITLE", "changed");
        // updateRow returns the number of rows it changed, here only the second row.
        assertEquals(1, db.updateRow("test", "tb_my_dday_item", change, "_id = " + second));

        try (Cursor earlier = db.fetchRawQuery("test", "select * from tb_my_dday_item", null);
             Cursor c = db.fetchRows("test", "tb_my_dday_item", new String[]{"DDAY_TITLE"},
                null, null, null, null, "_id")) {
            assertEquals(2, earlier.getCount()); // a cursor still reads after the next fetch
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // Ordered by _id, so the unchanged first row comes before the renamed second one.
            assertEquals("first", c.getString(0));
            c.moveToNext();
            assertEquals("changed", c.getString(0));
        }

        // deleteAll reports true only when it removed something, so the second call on the now
        // empty table gives false.
        assertTrue(db.deleteAll("test", "tb_my_dday_item"));
        assertFalse(db.deleteAll("test", "tb_my_dday_item"));
        try (Cursor c = db.fetchRawQuery("test", "select * from tb_my_dday_item", null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** A version 1 table that lacks columns the upgrade copies: the upgrade fails and keeps the rows. */
    @Test
    public void failedUpgradeKeepsTheRows() {
        // The file is written directly, before DbManager first opens it, so DbManager finds
        // version 1 when it does.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("SmartDDay.db");
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            old.execSQL("CREATE TABLE tb_my_dday_item(_id INTEGER PRIMARY KEY, DDAY_TITLE TEXT)");
            ContentValues cv = new ContentValues();
            cv.put("DDAY_TITLE", "kept");
            old.insert("tb_my_dday_item", null, cv);
            old.setVersion(1);
        }
        DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
        // The upgrade's SQLiteException reaches the caller at the first query, not at getInstance.
        assertThrows(SQLiteException.class, () -> db.fetchRawQuery("test", "select * from tb_my_dday_item", null));
        // A separate plain connection reads the row back without going through DbManager, so no
        // upgrade is attempted again.
        try (SQLiteDatabase again = SQLiteDatabase.openOrCreateDatabase(file, null);
             Cursor c = again.rawQuery("select DDAY_TITLE from tb_my_dday_item", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("kept", c.getString(0));
        }
    }
}
