package com.ucweb.union.ads.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The plug-in's local ad database: one table, ad_local, of ads kept between runs. The id is the
 * key that replace() matches on.
 */
public final class AdSQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "union_ad_local.db";
    /**
     * Raising this calls onUpgrade, which makes no change to the table.
     */
    private static final int DB_VERSION = 1;

    public AdSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets this run safely against a database that already has the table.
        db.execSQL("create table if not exists ad_local (id text primary key, slotId text, adn text, placement text,"
                + " data text, time integer, map text, extend text, cpt integer default 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
