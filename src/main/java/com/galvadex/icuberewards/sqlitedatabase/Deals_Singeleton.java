/*
 * Holds one process-wide helper and database handle: the first getInstance call builds the helper,
 * and any call that finds the handle null or closed asks the helper for a writable one.
 */
package com.galvadex.icuberewards.sqlitedatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Deals_Singeleton {
    private static SQLite_DealsDatabase dbhelper;
    private static SQLiteDatabase database;
    public synchronized static SQLiteDatabase getInstance(Context context){
        if(dbhelper==null){
            dbhelper = new SQLite_DealsDatabase(context);
        }
        if(database==null||!database.isOpen()){
            database = dbhelper.getWritableDatabase();
        }
        return database;
    }
    /**
     * Needs an earlier getInstance call, since both fields start null; a later getInstance reopens
     * the handle.
     */
    public static void close(){
        database.close();
        dbhelper.close();
    }



}
