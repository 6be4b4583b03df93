/*
 * Reads saved ads from the ad_local table into AdRecord objects. The three queries return all
 * rows, the rows of one slot, or the newest cpt row of one slot, each ordered newest time first.
 * Each query catches any Throwable, prints it and returns what it has: an empty or partial list,
 * or null. Each one also closes its cursor on every path. writeDb is opened here but only exposed
 * to callers; nothing in this class writes.
 */
package com.ucweb.union.ads.mediation.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.ads.db.AdRecord;
import com.ucweb.union.ads.db.AdSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public final class AdLocalStore {
    private SQLiteDatabase readDb;
    /**
     * Public so other code can write through it; this class only reads, through readDb.
     */
    public SQLiteDatabase writeDb;

    /**
     * Both handles are opened at construction, so AdUtils.context must already be set before
     * this store is created.
     */
    public AdLocalStore() {
        // The readable and writable handles come from the same helper.
        AdSQLiteHelper ashelper = new AdSQLiteHelper(AdUtils.context);
        readDb = ashelper.getReadableDatabase();
        writeDb = ashelper.getWritableDatabase();
    }

    public final List<AdRecord> loadAll() {
        Cursor cursor = null;
        List<AdRecord> list = new ArrayList<>();
        try {
            // order by time desc puts a row with time 200 before one with time 100.
            cursor = readDb.rawQuery("select * from ad_local order by time desc", null);
            if (cursor != null) {
                // A failure partway through ends the loop in the catch, so the list keeps the rows
                // added before it.
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String slotId = cursor.getString(cursor.getColumnIndex("slotId"));
                    String adn = cursor.getString(cursor.getColumnIndex("adn"));
                    String placement = cursor.getString(cursor.getColumnIndex("placement"));
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    String map = cursor.getString(cursor.getColumnIndex("map"));
                    String extend = cursor.getString(cursor.getColumnIndex("extend"));
                    int cpt = cursor.getInt(cursor.getColumnIndex("cpt"));
                    AdRecord adRecord = new AdRecord();
                    adRecord.id = id;
                    adRecord.slotId = slotId;
                    adRecord.adn = adn;
                    adRecord.placement = placement;
                    adRecord.data = data;
                    adRecord.time = time;
                    adRecord.map = map;
                    adRecord.extend = extend;
                    // Only a stored 1 gives true; 0 or any other number gives false.
                    adRecord.cpt = cpt ==1;
                    list.add(adRecord);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // finally closes the cursor whether the loop ended normally or through an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    public final List<AdRecord> loadBySlot(String slotId) {
        Cursor cursor = null;
        List<AdRecord> list = new ArrayList<>();
        try {
            // slotId is bound as a query argument, not spliced into the SQL text.
            cursor = readDb.rawQuery("select * from ad_local where slotId=? order by time desc", new String[]{slotId});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String adn = cursor.getString(cursor.getColumnIndex("adn"));
                    String placement = cursor.getString(cursor.getColumnIndex("placement"));
                    String data = cursor.getString(cursor.getColumnIndex("data"));
                    long time = cursor.getLong(cursor.getColumnIndex("time"));
                    String map = cursor.getString(cursor.getColumnIndex("map"));
                    String extend = cursor.getString(cursor.getColumnIndex("extend"));
                    int cpt = cursor.getInt(cursor.getColumnIndex("cpt"));
                    AdRecord adRecord = new AdRecord();
                    adRecord.id = id;
                    // slotId is copied from the argument, which matches the column because the
                    // query filtered on it.
                    adRecord.slotId = slotId;
                    adRecord.adn = adn;
                    adRecord.placement = placement;
                    adRecord.data = data;
                    adRecord.time = time;
                    adRecord.map = map;
                    adRecord.extend = extend;
                    adRecord.cpt = cpt ==1;
                    list.add(adRecord);
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Only the newest cpt row is read and later matches are ignored; null means no match or an
     * error.
     */
    public final AdRecord loadCptBySlot(String slotId) {
        Cursor cursor = null;
        try {
            cursor = readDb.rawQuery("select * from ad_local where slotId=? and cpt= 1 order by time desc", new String[]{slotId});
            if (cursor != null && cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                long time = cursor.getLong(cursor.getColumnIndex("time"));
                String adn = cursor.getString(cursor.getColumnIndex("adn"));
                String placement = cursor.getString(cursor.getColumnIndex("placement"));
                String data = cursor.getString(cursor.getColumnIndex("data"));
                String map = cursor.getString(cursor.getColumnIndex("map"));
                String extend = cursor.getString(cursor.getColumnIndex("extend"));
                AdRecord adRecord = new AdRecord();
                adRecord.id = id;
                adRecord.slotId = slotId;
                adRecord.adn = adn;
                adRecord.placement = placement;
                adRecord.data = data;
                adRecord.time = time;
                adRecord.map = map;
                adRecord.extend = extend;
                // There is no finally block here, so each return path closes the cursor itself.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return adRecord;
            } else if (cursor == null || cursor.isClosed()) {
                return null;
            } else {
                cursor.close();
                return null;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Reached only after an exception, to close a cursor left open.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return null;
    }
}
