/*
 * Records user actions as rows of the log table and prepares them to be sent in batches. Rows are
 * added one at a time through insertUserAction. updateAllUserActionsBatchTimeStamp writes one
 * server_batch value onto every row, getAllUserActionsBatchTimeStamp reads the rows carrying that
 * value, and removeUserActionsByBatchTimeStamp deletes them. The stamp is what ties those three
 * calls together, and they run in that order. Each public method works inside its own transaction
 * on the shared handle passed to the constructor.
 */
package com.galvadex.icuberewards.sqlitedatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvadex.icuberewards.model.UserAction_Item;

import java.util.ArrayList;
import java.util.List;

public class Deals_UserActions {
    private final String TABLE = "log";
    private SQLiteDatabase mdatabase;

    public Deals_UserActions(SQLiteDatabase database){
        mdatabase = database;
    }

    private void insert(UserAction_Item userAction){
        ContentValues cv = new ContentValues();
        cv.put("tag", userAction.getTagName());
        cv.put("id", userAction.getItemId());
        cv.put("count",userAction.getCount());
        cv.put("user_id", userAction.getUserId());
        cv.put("timestamp", userAction.getCreatedTimeStamp());
        cv.put("server_batch", userAction.getBatchTimeStamp());
        mdatabase.insert(TABLE, null, cv);
    }
    private Cursor read(String[] columns, String selection, String[] selectionArgs,
                               String groupBy, String having, String orderBy, String limit){
        Cursor c = mdatabase.query(TABLE, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(c != null)
            c.moveToFirst();
        return c;
    }
    /**
     * _id and user_id are read as ints and default to 0 when the projection lacks them; the other
     * fields default to an empty string. The _id value becomes the system id that
     * updateUserActions later matches on.
     */
    private UserAction_Item readUserAction(Cursor c){
        UserAction_Item userAction = new UserAction_Item();
        userAction.setSystemId(c.getColumnIndex("_id") == -1 ? 0 : c.getInt(c.getColumnIndex("_id")));
        userAction.setTagName(c.getColumnIndex("tag") == -1 ? "" : c.getString(c.getColumnIndex("tag")));
        userAction.setItemId(c.getColumnIndex("id") == -1 ? "" : c.getString(c.getColumnIndex("id")));
        userAction.setCount(c.getColumnIndex("count")==-1?"":c.getString(c.getColumnIndex("count")));
        userAction.setUserId(c.getColumnIndex("user_id") == -1 ? 0 : c.getInt(c.getColumnIndex("user_id")));
        userAction.setCreatedTimeStamp(c.getColumnIndex("timestamp") == -1 ? "" : c.getString(c.getColumnIndex("timestamp")));
        userAction.setBatchTimeStamp(c.getColumnIndex("server_batch") == -1 ? "" : c.getString(c.getColumnIndex("server_batch")));
        return userAction;
    }
    private List<UserAction_Item> readColumnDataArray(String[] columns, String selection, String[] selectionArgs,
                                                     String groupBy, String having, String orderBy, String limit){
        List<UserAction_Item> mArrayList = new ArrayList<UserAction_Item>();
        Cursor c = read(columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        for(c.moveToFirst();!c.isAfterLast();c.moveToNext()){
            mArrayList.add(readUserAction(c));
        }
        c.close();
        return mArrayList;
    }
    private void update(ContentValues cv, String whereClause, String[] whereArgs){
        mdatabase.update(TABLE, cv, whereClause, whereArgs);
    }

    /**
     * Rewrites every stored field of the row whose _id equals the item's system id, which is
     * turned into a string for the where argument.
     */
    private void updateUserActions(UserAction_Item userAction) {
        ContentValues cv = new ContentValues();
        cv.put("tag", userAction.getTagName());
        cv.put("id", userAction.getItemId());
        cv.put("count",userAction.getCount());
        cv.put("user_id", userAction.getUserId());
        cv.put("timestamp", userAction.getCreatedTimeStamp());
        cv.put("server_batch", userAction.getBatchTimeStamp());
        update(cv, "_id = ?", new String[]{Integer.toString(userAction.getSystemId())});
    }
    private void delete(String whereClause, String[] whereArgs){
        mdatabase.delete(TABLE, whereClause, whereArgs);
    }

    public void insertUserAction(UserAction_Item userAction){
        mdatabase.beginTransaction();
        try{
            insert(userAction);
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
    }
    /**
     * Reads all rows, sets the given stamp on each and writes each one back, so every row carries
     * the stamp afterwards, including rows stamped by an earlier batch. One transaction covers the
     * read and all the updates, so an exception leaves every row as it was. Rows inserted after
     * this call keep whatever server_batch they were inserted with.
     */
    public void updateAllUserActionsBatchTimeStamp(String TimeStamp){
        mdatabase.beginTransaction();
        try{
            List<UserAction_Item> userActionList = new ArrayList<UserAction_Item>();
            userActionList = readColumnDataArray(null,null,null,null,null,null,null);
            for(int i=0; i < userActionList.size(); i++){
                userActionList.get(i).setBatchTimeStamp(TimeStamp);
                updateUserActions(userActionList.get(i));
            }
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
    }
    /**
     * Returns only rows whose server_batch equals the argument; an unknown stamp gives an empty
     * list.
     */
    public List<UserAction_Item> getAllUserActionsBatchTimeStamp(String timeStamp){
        List<UserAction_Item> userActionList = new ArrayList<UserAction_Item>();
        mdatabase.beginTransaction();
        try{
            userActionList = readColumnDataArray(null,"server_batch = ?",new String[]{timeStamp},null,null,null,null);
            mdatabase.setTransactionSuccessful();
        }finally{
            mdatabase.endTransaction();
        }
        return userActionList;
    }
    /**
     * True when the table holds at least one row; the query fetches all columns just so getCount
     * can be checked.
     */
    public boolean hasUserAction(){
        boolean mRecord = false;
        mdatabase.beginTransaction();
        try{
            Cursor c = read(null,null,null,null,null,null,null);
            if (c.getCount() > 0){
                mRecord = true;
            }
            else{
                mRecord = false;
            }
            c.close();
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
        return mRecord;
    }
    /**
     * Deletes only rows carrying this stamp, so rows written since the stamp was applied survive.
     */
    public void removeUserActionsByBatchTimeStamp(String timeStamp){
        mdatabase.beginTransaction();
        try{
            delete("server_batch = ?", new String[]{timeStamp});
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
    }

}
