/*
 * Keeps the signed-in user's profile as rows of the login table, and the presence of any row
 * stands for being logged in. userLogin inserts a row, updateUserProfile rewrites it by uid,
 * getUserProfile reads it back, isUserLogIn tests whether any row exists and userLogOut deletes
 * all rows. Each public method runs inside its own transaction on the handle given to the
 * constructor. Nothing here stops a second insert, so the table keeps to one row only if callers
 * log out before logging in again.
 */
package com.galvadex.icuberewards.sqlitedatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvadex.icuberewards.model.Login_UserItem;

public class Deals_UserLogin {
    private final String TABLE = "login";
    private SQLiteDatabase mdatabase;

    public Deals_UserLogin(SQLiteDatabase database){
        mdatabase = database;
    }
    /**
     * Writes every field, uid included, as a new row; existing rows are left in place, so this
     * adds rather than replaces.
     */
    private void insert(Login_UserItem userInfo){
        ContentValues cv = new ContentValues();
        cv.put("uid", userInfo.getUid());
        cv.put("name", userInfo.getName());
        cv.put("gender", userInfo.getGender());
        cv.put("birthday", userInfo.getBirthday());
        cv.put("email", userInfo.getEmail());
        cv.put("facebook_name", userInfo.getFacebookName());
        cv.put("facebook_id", userInfo.getFacebookId());
        cv.put("token_id", userInfo.getTokenId());
        cv.put("phone_number", userInfo.getPhoneNumber());
        cv.put("created_at", userInfo.getCreatedAt());
        cv.put("updated_at", userInfo.getUpdatedAt());
        cv.put("platform", userInfo.getPlatform());
        cv.put("card_number", userInfo.getCardNumber());
        cv.put("expiry_date", userInfo.getExpiryDate());
        cv.put("class_cd", userInfo.getClassCd());
        cv.put("nfc_tag_id", userInfo.getNfcTagId());
        cv.put("android_id", userInfo.getAndroidId());
        cv.put("location", userInfo.getLocation());
        mdatabase.insert(TABLE, null, cv);
    }
    /**
     * Returns a cursor on the login table already moved to its first row, or past the end when
     * empty; the caller closes it.
     */
    private Cursor read(String[] columns, String selection, String[] selectionArgs,
                               String groupBy, String having, String orderBy, String limit){
        Cursor c = mdatabase.query(TABLE, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if(c != null)
            c.moveToFirst();
        return c;
    }
    /**
     * uid is read as an int and defaults to 0 when the projection omits it; each other field
     * defaults to an empty string.
     */
    private Login_UserItem readUserInfo(Cursor c){
        Login_UserItem userInfo = new Login_UserItem();
        userInfo.setUid(c.getColumnIndex("uid") == -1 ? 0 : c.getInt(c.getColumnIndex("uid")));
        userInfo.setName(c.getColumnIndex("name") == -1 ? "" : c.getString(c.getColumnIndex("name")));
        userInfo.setGender(c.getColumnIndex("gender") == -1 ? "" : c.getString(c.getColumnIndex("gender")));
        userInfo.setBirthday(c.getColumnIndex("birthday") == -1 ? "" : c.getString(c.getColumnIndex("birthday")));
        userInfo.setEmail(c.getColumnIndex("email") == -1 ? "" : c.getString(c.getColumnIndex("email")));
        userInfo.setFacebookName(c.getColumnIndex("facebook_name") == -1 ? "" : c.getString(c.getColumnIndex("facebook_name")));
        userInfo.setFacebookId(c.getColumnIndex("facebook_id") == -1 ? "" : c.getString(c.getColumnIndex("facebook_id")));
        userInfo.setTokenId(c.getColumnIndex("token_id") == -1 ? "" : c.getString(c.getColumnIndex("token_id")));
        userInfo.setPhoneNumber(c.getColumnIndex("phone_number") == -1 ? "" : c.getString(c.getColumnIndex("phone_number")));
        userInfo.setCreatedAt(c.getColumnIndex("created_at") == -1 ? "" : c.getString(c.getColumnIndex("created_at")));
        userInfo.setUpdatedAt(c.getColumnIndex("updated_at") == -1 ? "" : c.getString(c.getColumnIndex("updated_at")));
        userInfo.setPlatform(c.getColumnIndex("platform") == -1 ? "" : c.getString(c.getColumnIndex("platform")));
        userInfo.setCardNumber(c.getColumnIndex("card_number") == -1 ? "" : c.getString(c.getColumnIndex("card_number")));
        userInfo.setExpiryDate(c.getColumnIndex("expiry_date") == -1 ? "" : c.getString(c.getColumnIndex("expiry_date")));
        userInfo.setClassCd(c.getColumnIndex("class_cd") == -1 ? "" : c.getString(c.getColumnIndex("class_cd")));
        userInfo.setNfcTagId(c.getColumnIndex("nfc_tag_id") == -1 ? "" : c.getString(c.getColumnIndex("nfc_tag_id")));
        userInfo.setAndroidId(c.getColumnIndex("android_id") == -1 ? "" : c.getString(c.getColumnIndex("android_id")));
        userInfo.setLocation(c.getColumnIndex("location") == -1 ? "" : c.getString(c.getColumnIndex("location")));
        return userInfo;
    }
    private void update(ContentValues cv, String whereClause, String[] whereArgs){
        mdatabase.update(TABLE, cv, whereClause, whereArgs);
    }

    /**
     * Rewrites every field except uid on the row whose uid matches, with the int turned into a
     * string argument; a uid that matches no row updates nothing.
     */
    private void updateUserRecord(Login_UserItem userInfo) {
        ContentValues cv = new ContentValues();
        cv.put("name", userInfo.getName());
        cv.put("gender", userInfo.getGender());
        cv.put("birthday", userInfo.getBirthday());
        cv.put("email", userInfo.getEmail());
        cv.put("facebook_name", userInfo.getFacebookName());
        cv.put("facebook_id", userInfo.getFacebookId());
        cv.put("token_id", userInfo.getTokenId());
        cv.put("phone_number", userInfo.getPhoneNumber());
        cv.put("created_at", userInfo.getCreatedAt());
        cv.put("updated_at", userInfo.getUpdatedAt());
        cv.put("platform", userInfo.getPlatform());
        cv.put("card_number", userInfo.getCardNumber());
        cv.put("expiry_date", userInfo.getExpiryDate());
        cv.put("class_cd", userInfo.getClassCd());
        cv.put("nfc_tag_id", userInfo.getNfcTagId());
        cv.put("android_id", userInfo.getAndroidId());
        cv.put("location", userInfo.getLocation());
        update(cv,
                "uid = ?", new String[]{Integer.toString(userInfo.getUid())});
    }
    private void delete(String whereClause, String[] whereArgs){
        mdatabase.delete(TABLE, whereClause, whereArgs);
    }
    /**
     * Inserts without clearing the table first. For example, two calls with no userLogOut between
     * them leave two rows, after which isUserLogIn returns true while getUserProfile returns null.
     */
    public void userLogin(Login_UserItem userInfo){
        mdatabase.beginTransaction();
        try{
            insert(userInfo);
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
    }
    /**
     * Runs updateUserRecord in a transaction, so an exception from it leaves the stored row
     * unchanged.
     */
    public void updateUserProfile(Login_UserItem userInfo){
        mdatabase.beginTransaction();
        try{
            updateUserRecord(userInfo);
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
    }
    /**
     * Returns null when more than one row exists, and an empty profile (uid 0) when none does.
     * The null return happens before
     * setTransactionSuccessful, so finally ends the transaction without the success mark.
     */
    public Login_UserItem getUserProfile(){
        Login_UserItem userInfo = new Login_UserItem();
        mdatabase.beginTransaction();
        try{
            Cursor c = read(null,null,null,null,null,null,null);
            if(c.getCount() > 1){
                c.close();
                return null;
            }
            else if(c.getCount() == 1){
                // With zero rows the empty profile made above is returned.
                c.moveToFirst();
                // The row is mapped only when exactly one exists; moveToFirst repeats the
                // positioning that read already did.
                userInfo = readUserInfo(c);
            }
            c.close();
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
        return userInfo;
    }
    /**
     * True when the table holds one row or more; only the count decides, not the contents of the
     * row.
     */
    public boolean isUserLogIn(){
        boolean mLogin = false;
        mdatabase.beginTransaction();
        try{
            Cursor c = read(null,null,null,null,null,null,null);
            if (c.getCount() > 0){
                mLogin = true;
            }
            else{
                mLogin = false;
            }
            c.close();
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
        return mLogin;
    }
    /**
     * A null where clause and null arguments remove every row, which makes isUserLogIn false and
     * leaves getUserProfile with nothing to read.
     */
    public void userLogOut(){
        mdatabase.beginTransaction();
        try{
            delete(null,null);
            mdatabase.setTransactionSuccessful();
        }finally {
            mdatabase.endTransaction();
        }
    }
}
