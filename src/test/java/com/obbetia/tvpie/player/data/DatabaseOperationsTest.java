/*
 * Saves play-history records through DatabaseOperations and reads positions back through
 * queryRecord: a second save under one id replaces the first, twenty later saves drop the oldest
 * record, and a record with an empty id leaves no row behind.
 */
package com.obbetia.tvpie.player.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseOperationsTest {

    /**
     * Only the id and position vary, and the title and URL are built from the id, so each record
     * is distinct.
     */
    private static Record record(String id, long position) {
        Record r = new Record();
        r.mediaItemId = id;
        r.mediaItemTitle = "title " + id;
        r.mediaItemUrl = "http://media.example/" + id;
        r.mediaName = "name";
        r.index = 1;
        r.playPosition = position;
        return r;
    }

    private static long position(DatabaseOperations ops, String id) {
        Cursor c = ops.queryRecord(new String[] {Record.RecordColumns.MEDIA_PLAY_POSITION},
                new String[] {Record.RecordColumns.MEDIA_ITEM_ID}, new String[] {id});
        try {
            // -1 marks a missing row, since every position saved here is zero or more; the cursor
            // is closed even if the read throws.
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void savesUpdatesAndPrunesHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseOperations ops = DatabaseOperations.createInstance(app);

        ops.saveHistory(record("a", 1000));
        ops.saveHistory(record("a", 5000));
        assertEquals(5000, position(ops, "a"));
        assertTrue(app.getDatabasePath(DatabaseHelper.NAME).exists());

        for (int i = 0; i < 20; i++) {
            // Spaces the saves at least 2 ms apart so that no two of them share a millisecond.
            Thread.sleep(2);
            ops.saveHistory(record("b" + i, i));
        }
        assertEquals(-1, position(ops, "a"));
        assertEquals(19, position(ops, "b19"));

        ops.saveHistory(record("", 1));
        Cursor all = ops.queryRecord(null, new String[] {Record.RecordColumns.MEDIA_ITEM_ID}, new String[] {""});
        assertFalse(all.moveToFirst());
        all.close();
    }
}
