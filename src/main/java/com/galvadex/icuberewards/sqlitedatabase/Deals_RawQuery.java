/*
 * Passes SQL text and its positional arguments straight to SQLiteDatabase.rawQuery on the handle
 * given to the constructor; the caller owns and closes the returned cursor.
 */
package com.galvadex.icuberewards.sqlitedatabase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Deals_RawQuery {
    private SQLiteDatabase mdatabase;

    public Deals_RawQuery(SQLiteDatabase database){
        mdatabase = database;
    }
    public Cursor rawQuery(String sql, String[] selectionArgs){
        return mdatabase.rawQuery(sql,selectionArgs);
    }
}
