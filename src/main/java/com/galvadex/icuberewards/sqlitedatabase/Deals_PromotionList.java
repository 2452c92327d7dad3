/*
 * Stores promotion items in the promolist SQLite table and reads them back through the
 * SQLiteDatabase handed to the constructor. Each public method opens a transaction and delegates
 * to private helpers: insert and updatePromotionRecord turn an item into ContentValues, read and
 * readColumnDataArray run a query and map each row through readPromotionRecord, and delete removes
 * rows by a where clause. PID is the key for updates and existence checks, while deletePromotion
 * removes rows by feed_id. The column names are repeated as literals in insert,
 * updatePromotionRecord and readPromotionRecord, so all three must stay in step with the table.
 */
package com.galvadex.icuberewards.sqlitedatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvadex.icuberewards.model.Promotion_Item;

import java.util.ArrayList;
import java.util.List;

public class Deals_PromotionList {
    private final String TABLE = "promolist";
    /**
     * This class never opens or closes this handle; its lifetime belongs to whoever passed it in.
     */
    private SQLiteDatabase mdatabase;

    public Deals_PromotionList(SQLiteDatabase database) {
        mdatabase = database;
    }

    /**
     * Writes every field, PID included, as a new row; the row id returned by SQLiteDatabase.insert
     * is discarded.
     */
    private void insert(Promotion_Item promotionItem){
        ContentValues cv = new ContentValues();
        cv.put("PID",promotionItem.getPid());
        cv.put("strDt",promotionItem.getStrDt());
        cv.put("expDt",promotionItem.getExpDt());
        cv.put("state",promotionItem.getState());
        cv.put("category",promotionItem.getCategory());
        cv.put("title",promotionItem.getTitle());
        cv.put("link",promotionItem.getLink());
        cv.put("pubDate",promotionItem.getPubDate());
        cv.put("creator",promotionItem.getCreator());
        cv.put("description",promotionItem.getDescription());
        cv.put("emburl",promotionItem.getEmb_url());
        cv.put("TN",promotionItem.getTn());
        cv.put("favReadUnreadState",promotionItem.getFavReadUnreadState());
        cv.put("rdm_point",promotionItem.getRdm_point());
        cv.put("priority",promotionItem.getPriority());
        cv.put("feed_id",promotionItem.getFeed_id());
        cv.put("gallery_data",promotionItem.getGalleryData());
        // The key is spelled subtitile here and in readPromotionRecord and updatePromotionRecord;
        // changing it in one place alone would drop the subtitle on save or load.
        cv.put("subtitile",promotionItem.getSubtitle());
        cv.put("pubDates",promotionItem.getPubDates());
        mdatabase.insert(TABLE,null,cv);

    }
    /**
     * The cursor comes back already moved to its first row, or past the end when the result is
     * empty, and the caller must close it.
     */
    private Cursor read(String[] columns, String selection, String[] selectionArgs,
                               String groupBy, String having, String orderBy, String limit){
        Cursor c = mdatabase.query(TABLE,columns,selection,selectionArgs,groupBy,having,orderBy,limit);
        if(c != null)
            c.moveToFirst();
        return c;
    }
    /**
     * Maps the cursor's current row to a new item by looking up each column by name. When
     * getColumnIndex gives -1 because the projection left that column out, the field becomes an
     * empty string instead of throwing, so a query over a few columns still yields a whole item.
     */
    private Promotion_Item readPromotionRecord(Cursor c){
        Promotion_Item mPromoItem = new Promotion_Item();
        mPromoItem.setPid(c.getColumnIndex("PID")==-1?"":c.getString(c.getColumnIndex("PID")));
        mPromoItem.setStrDt(c.getColumnIndex("strDt")==-1?"":c.getString(c.getColumnIndex("strDt")));
        mPromoItem.setExpDt(c.getColumnIndex("expDt")==-1?"":c.getString(c.getColumnIndex("expDt")));
        mPromoItem.setState(c.getColumnIndex("state")==-1?"":c.getString(c.getColumnIndex("state")));
        mPromoItem.setCategory(c.getColumnIndex("category")==-1?"":c.getString(c.getColumnIndex("category")));
        mPromoItem.setTitle(c.getColumnIndex("title")==-1?"":c.getString(c.getColumnIndex("title")));
        mPromoItem.setLink(c.getColumnIndex("link")==-1?"":c.getString(c.getColumnIndex("link")));
        mPromoItem.setPubDate(c.getColumnIndex("pubDate")==-1?"":c.getString(c.getColumnIndex("pubDate")));
        mPromoItem.setCreator(c.getColumnIndex("creator")==-1?"":c.getString(c.getColumnIndex("creator")));
        mPromoItem.setDescription(c.getColumnIndex("description")==-1?"":c.getString(c.getColumnIndex("description")));
        mPromoItem.setEmb_url(c.getColumnIndex("emburl")==-1?"":c.getString(c.getColumnIndex("emburl")));
        mPromoItem.setTn(c.getColumnIndex("TN")==-1?"":c.getString(c.getColumnIndex("TN")));
        mPromoItem.setFavReadUnreadState(c.getColumnIndex("favReadUnreadState")==-1?"":c.getString(c.getColumnIndex("favReadUnreadState")));
        mPromoItem.setRdm_point(c.getColumnIndex("rdm_point")==-1?"":c.getString(c.getColumnIndex("rdm_point")));
        mPromoItem.setPriority(c.getColumnIndex("priority")==-1?"":c.getString(c.getColumnIndex("priority")));
        mPromoItem.setFeed_id(c.getColumnIndex("feed_id")==-1?"":c.getString(c.getColumnIndex("feed_id")));
        mPromoItem.setGalleryData(c.getColumnIndex("gallery_data")==-1?"":c.getString(c.getColumnIndex("gallery_data")));
        mPromoItem.setSubtitle(c.getColumnIndex("subtitile")==-1?"":c.getString(c.getColumnIndex("subtitile")));
        mPromoItem.setPubDates(c.getColumnIndex("pubDates")==-1?"":c.getString(c.getColumnIndex("pubDates")));
        return mPromoItem;

    }
    private List<Promotion_Item> readColumnDataArray(String[] columns, String selection, String[] selectionArgs,
                                                     String groupBy, String having, String orderBy, String limit){
        List<Promotion_Item> mArrayList = new ArrayList<Promotion_Item>();
        Cursor c = read(columns,selection,selectionArgs,groupBy,having,orderBy,limit);
        // moveToFirst restarts the walk even though read already positioned the cursor, and the
        // loop stops at isAfterLast, so each row is mapped once and an empty result gives an empty
        // list.
        for(c.moveToFirst();!c.isAfterLast();c.moveToNext()){
            mArrayList.add(readPromotionRecord(c));
        }
        c.close();
        return mArrayList;
    }
    private void update(ContentValues cv, String whereClause, String[] whereArgs){
        mdatabase.update(TABLE,cv,whereClause,whereArgs);
    }

    /**
     * Rewrites every column except PID on rows whose PID matches the item's; if no row has that
     * PID, zero rows change and nothing is inserted.
     */
    private void updatePromotionRecord(Promotion_Item promotionItem) {
        ContentValues cv = new ContentValues();
        cv.put("strDt",promotionItem.getStrDt());
        cv.put("expDt",promotionItem.getExpDt());
        cv.put("state",promotionItem.getState());
        cv.put("category",promotionItem.getCategory());
        cv.put("title",promotionItem.getTitle());
        cv.put("link",promotionItem.getLink());
        cv.put("pubDate",promotionItem.getPubDate());
        cv.put("creator",promotionItem.getCreator());
        cv.put("description",promotionItem.getDescription());
        cv.put("emburl",promotionItem.getEmb_url());
        cv.put("TN",promotionItem.getTn());
        cv.put("favReadUnreadState",promotionItem.getFavReadUnreadState());
        cv.put("rdm_point",promotionItem.getRdm_point());
        cv.put("priority",promotionItem.getPriority());
        cv.put("feed_id",promotionItem.getFeed_id());
        cv.put("gallery_data",promotionItem.getGalleryData());
        cv.put("subtitile",promotionItem.getSubtitle());
        cv.put("pubDates",promotionItem.getPubDates());
        update(cv,
                "PID = ?", new String[]{promotionItem.getPid()});
    }
    private void delete(String whereClause, String[] whereArgs){
        mdatabase.delete(TABLE,whereClause,whereArgs);
    }
    /**
     * Fetches all columns of the rows with this PID only to count them: one or more rows gives
     * true, none gives false.
     */
    private boolean checkPromotionRecordExisted(String pid){
        Boolean return_value = null;
        Cursor c = read(null,"PID=?",new String[]{pid},null,null,null,null);
        if (c.getCount() > 0){
            return_value = true;
        }
        else{
            return_value = false;
        }
        c.close();
        return return_value;
    }
    /**
     * Because the transaction is marked successful only after insert returns, an exception from
     * insert makes endTransaction roll back.
     */
    public void createPromotionItem(Promotion_Item promotionItem){
        mdatabase.beginTransaction();
        try{
            insert(promotionItem);
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
    }
    /**
     * The whole list goes in under one transaction, so an exception part way through rolls back
     * the items already inserted in this call.
     */
    public void createPromotionItem(List<Promotion_Item> promoArrayData){
        mdatabase.beginTransaction();
        try{
            for(Promotion_Item mPromoItem:promoArrayData){
                insert(mPromoItem);
            }
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
    }
    public void updatePromotionItem(Promotion_Item promotionItem){
        mdatabase.beginTransaction();
        try{
            updatePromotionRecord(promotionItem);
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
    }
    /**
     * Returns every row mapped through readPromotionRecord, in whatever order the query yields
     * since no orderBy is given.
     */
    public List<Promotion_Item> readAllPromotionItem(){
        List<Promotion_Item> mPromotionList = new ArrayList<Promotion_Item>();
        mdatabase.beginTransaction();
        mPromotionList = readColumnDataArray(null,null,null,null,null,null,null);
        try{
            mdatabase.setTransactionSuccessful();
        }finally{
            mdatabase.endTransaction();
        }
        return mPromotionList;
    }
    /**
     * A null where clause and null arguments make delete remove every row in the table.
     */
    public void deleteAllPromotion(){
        mdatabase.beginTransaction();
        try{
            delete(null,null);
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
    }
    /**
     * Matches on feed_id rather than PID, so every row sharing that feed_id is removed in one
     * call.
     */
    public void deletePromotion(String feed_id){
        mdatabase.beginTransaction();
        try{
            delete("feed_id = ?",new String[]{feed_id});
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
    }
    /**
     * Upserts by PID: each item updates the row with its PID if one exists and is inserted
     * otherwise. The check runs per item inside the one transaction, so it sees rows written
     * earlier in the same list. For example, with no stored PID 7 and a list holding A then B,
     * both with PID 7, A is inserted, B's check finds it, and B's values overwrite A's, leaving
     * one row.
     */
    public void insertORupdateWeb_ArrayData(List<Promotion_Item> promoArrayData){
        mdatabase.beginTransaction();
        try{
            for(Promotion_Item mPromoItem:promoArrayData){
                if(checkPromotionRecordExisted(mPromoItem.getPid())){
                    updatePromotionRecord(mPromoItem);
                }else{
                    insert(mPromoItem);
                }
            }
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }

    }
}
