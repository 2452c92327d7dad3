/*
 * Defines the SQLite schema for the local Deals.db file and exposes every table and column name as
 * public constants, so other classes build queries against the same strings. SQLiteOpenHelper
 * calls onCreate the first time the database is opened, and it runs the five CREATE TABLE
 * statements built from those constants. onUpgrade runs when DB_VERSION is raised, and it drops
 * every table and recreates it. Stored data therefore survives app restarts but not a schema
 * version change.
 */
package com.galvadex.icuberewards.sqlitedatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLite_DealsDatabase extends SQLiteOpenHelper{

	/**
	 * These instance fields can use static constants declared further down because static final
	 * Strings with literal values are compile-time constants that the compiler inlines. Every
	 * table has an autoincrement "_id" primary key, the column name Android's CursorAdapter
	 * expects. Dates such as strDt, expDt and pubDate are stored as TEXT, so any SQL ordering or
	 * comparison on them is by string.
	 */
	private final String CREATE_TABLE_PROMOLIST = "create table " + TABLE_PROMOLIST + "( "
			+ PROMO_SYSTEM_ID + " integer primary key autoincrement, "
			+ PROMO_PID +" TEXT,  "
			+ PROMO_STRDT +" TEXT,  "
			+ PROMO_EXPDT +" TEXT,  "
			+ PROMO_STATE +" TEXT,  "
			+ PROMO_CATEGORY +" TEXT,  "
			+ PROMO_TITLE +" TEXT,  "
			+ PROMO_LINK +" TEXT,  "
			+ PROMO_PUBDATE +" TEXT,  "
			+ PROMO_CREATOR +" TEXT,  "
			+ PROMO_DESCRIPTION +" TEXT,  "
			+ PROMO_EMBURL +" TEXT,  "
			+ PROMO_TN +" TEXT,  "
			+ PROMO_FAVREADUNREADSTATE +" TEXT,  "
			+ PROMO_REDEEMPOINT +" TEXT,  "
			+ PROMO_PRIORITY +" TEXT,  "
			+ PROMO_FEED_ID +" TEXT,  "
			+ PROMO_GALLERY_DATA +" TEXT,  "
			+ PROMO_SUBTITLE +" TEXT,  "
			+ PROMO_PUBDATES+" TEXT );";

	/**
	 * Location rows for promotions. Latitude and longitude are REAL so distance arithmetic works
	 * on numbers, while PID, category and feed_id use the same column names as promolist.
	 */
	private final String CREATE_TABLE_PROMOGPSLIST = "create table " + TABLE_PROMOGPSLIST + "( "
			+ PROMO_GPS_SYSTEM_ID + " integer primary key autoincrement, "
			+ PROMO_GPS_PID +" TEXT,  "			
			+ PROMO_GPS_CATEGORY +" TEXT,  "
			+ PROMO_GPS_FEED_ID +" TEXT,  "
			+ PROMO_GPS_NAME +" TEXT,  "
			+ PROMO_GPS_LATITUDE +" REAL,  "
			+ PROMO_GPS_LONGITUDE +" REAL );";
	
	/**
	 * Mixes TEXT with numeric columns: feature_cd and favourite are INTEGER and distance is REAL,
	 * so values bound to them get numeric affinity and sort numerically.
	 */
	private final String CREATE_TABLE_BRANCH = "create table " + TABLE_BRANCH + "( "
			+ BRANCH_SYSTEM_ID + " integer primary key autoincrement, "
			+ BRANCH_BID +" TEXT,  "
			+ BRANCH_L1 +" TEXT,  "
			+ BRANCH_L2 +" TEXT,  "
			+ BRANCH_LONGITUDE +" REAL,  "
			+ BRANCH_LATITUDE +" REAL,  "
			+ BRANCH_NAME +" TEXT,  "
			+ BRANCH_IMAGE +" TEXT,  "
			+ BRANCH_IMAGETHUMB +" TEXT,  "
			+ BRANCH_POSTCODE +" TEXT,  "
			+ BRANCH_STATE +" TEXT,  "
			+ BRANCH_TELEPHONE +" TEXT,  "
			+ BRANCH_TYPE +" TEXT,  "
			+ BRANCH_EXTRAINFO +" TEXT,  "
			+ BRANCH_TAG +" TEXT,  "
			+ BRANCH_FAX +" TEXT,  "
			+ BRANCH_DESC +" TEXT,  "
			+ BRANCH_FEATURECD +" INTEGER,  "
			+ BRANCH_STATUSCD +" TEXT,  "
			+ BRANCH_DISTANCE +" REAL,  "
			+ BRANCH_FAVOURITE +" INTEGER,  "
			+ BRANCH_GALLERY +" TEXT,  "
			+ BRANCH_WEB_LOAD +" TEXT );";
	
	
	/**
	 * In the login row, uid is INTEGER while every other profile field, including dates and card
	 * details, is TEXT.
	 */
	private final String CREATE_TABLE_LOGIN = "create table " + TABLE_LOGIN + "( "
			+ LOGIN_SYSTEM_ID + " integer primary key autoincrement, "
			+ LOGIN_UID +" INTEGER,  "
			+ LOGIN_NAME +" TEXT,  "
			+ LOGIN_GENDER +" TEXT,  "
			+ LOGIN_BIRTHDAY +" TEXT,  "
			+ LOGIN_EMAIL +" TEXT,  "
			+ LOGIN_FACEBOOK_NAME +" TEXT,  "
			+ LOGIN_FACEBOOK_ID +" TEXT,  "
			+ LOGIN_TOKEN_ID +" TEXT,  "
			+ LOGIN_PHONE_NUMBER +" TEXT,  "
			+ LOGIN_CREATED_AT +" TEXT,  "
			+ LOGIN_UPDATED_AT +" TEXT,  "
			+ LOGIN_PLATFROM +" TEXT,  "
			+ LOGIN_CARD_NUMBER +" TEXT,  "
			+ LOGIN_EXPIRY_DATE +" TEXT,  "
			+ LOGIN_CLASS_CD +" TEXT,  "
			+ LOGIN_NFC_TAG_ID +" TEXT,  "
			+ LOGIN_ANDROID_ID +" TEXT,  "
			+ LOGIN_LOCATION +" TEXT );";
	
	/**
	 * The column names here are tag, id, count, user_id, timestamp and server_batch, and several
	 * differ from their Java constant names, so queries must use the constants rather than guess
	 * the strings.
	 */
	private final String CREATE_TABLE_LOG = "create table " + TABLE_LOG + "( "
			+ LOG_SYSTEM_ID + " integer primary key autoincrement, "
			+ LOG_NAME +" TEXT,  "
			+ LOG_ID +" TEXT,  "
			+ LOG_COUNT +" TEXT,  "
			+ LOG_USER_ID +" INTEGER,  "
			+ LOG_TIMESTAMP +" TEXT,  "
			+ LOG_TIME_BATCH +" TEXT );";

	/**
	 * File name in the app's database directory; changing it makes the helper open a new, empty
	 * database instead of the existing one.
	 */
	private static final String DB_NAME = "Deals.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which in this
	 * class wipes all five tables.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * These strings are part of the stored schema. Editing one changes what queries look for,
	 * while tables already on the device keep the old column names until DB_VERSION is raised and
	 * onUpgrade recreates them.
	 */
	public static final String TABLE_PROMOLIST = "promolist";
	public static final String PROMO_SYSTEM_ID = "_id";
	public static final String PROMO_PID = "PID";
	public static final String PROMO_STRDT = "strDt";
	public static final String PROMO_EXPDT = "expDt";
	public static final String PROMO_STATE = "state";
	public static final String PROMO_CATEGORY = "category";
	public static final String PROMO_TITLE = "title";
	public static final String PROMO_LINK = "link";
	public static final String PROMO_PUBDATE = "pubDate";
	public static final String PROMO_CREATOR = "creator";
	public static final String PROMO_DESCRIPTION = "description";
	public static final String PROMO_EMBURL = "emburl";	
	public static final String PROMO_TN = "TN";
	public static final String PROMO_FAVREADUNREADSTATE = "favReadUnreadState";
	public static final String PROMO_REDEEMPOINT = "rdm_point";
	public static final String PROMO_PRIORITY = "priority";
	public static final String PROMO_FEED_ID = "feed_id";
	public static final String PROMO_GALLERY_DATA = "gallery_data";
	public static final String PROMO_SUBTITLE = "subtitile";
	public static final String PROMO_PUBDATES = "pubDates";
	
	public static final String TABLE_PROMOGPSLIST = "promogpslist";
	public static final String PROMO_GPS_SYSTEM_ID = "_id";
	public static final String PROMO_GPS_PID = "PID";	
	public static final String PROMO_GPS_CATEGORY = "category";
	public static final String PROMO_GPS_FEED_ID = "feed_id";
	public static final String PROMO_GPS_NAME = "name";
	public static final String PROMO_GPS_LATITUDE = "latitude";
	public static final String PROMO_GPS_LONGITUDE = "longitude";
	
	public static final String TABLE_BRANCH = "branch";
	public static final String BRANCH_SYSTEM_ID = "_id";
	public static final String BRANCH_BID = "BID";
	public static final String BRANCH_L1 = "L1";
	public static final String BRANCH_L2 = "L2";
	public static final String BRANCH_LONGITUDE = "longitude";
	public static final String BRANCH_LATITUDE = "latitude";
	public static final String BRANCH_NAME = "name";
	public static final String BRANCH_IMAGE= "image";
	public static final String BRANCH_IMAGETHUMB = "imagethumb";
	public static final String BRANCH_POSTCODE = "postcode";
	public static final String BRANCH_STATE = "state";
	public static final String BRANCH_TELEPHONE = "telephone";
	public static final String BRANCH_TYPE = "type";
	public static final String BRANCH_EXTRAINFO = "extrainfo";
	public static final String BRANCH_TAG = "tag";
	public static final String BRANCH_FAX = "fax";
	public static final String BRANCH_DESC = "desc";
	public static final String BRANCH_FEATURECD = "feature_cd";
	public static final String BRANCH_STATUSCD = "status_cd";
	public static final String BRANCH_DISTANCE = "distance";
	public static final String BRANCH_FAVOURITE = "favourite";
	public static final String BRANCH_GALLERY = "gallery";
	public static final String BRANCH_WEB_LOAD = "web_load";
	
	public static final String TABLE_LOGIN = "login";
	public static final String LOGIN_SYSTEM_ID = "_id";
	public static final String LOGIN_UID = "uid";
	public static final String LOGIN_NAME = "name";
	public static final String LOGIN_GENDER = "gender";
	public static final String LOGIN_BIRTHDAY = "birthday";
	public static final String LOGIN_EMAIL = "email";
	public static final String LOGIN_FACEBOOK_NAME = "facebook_name";
	public static final String LOGIN_FACEBOOK_ID = "facebook_id";
	public static final String LOGIN_TOKEN_ID = "token_id";
	public static final String LOGIN_PHONE_NUMBER = "phone_number";
	public static final String LOGIN_CREATED_AT = "created_at";
	public static final String LOGIN_UPDATED_AT = "updated_at";
	public static final String LOGIN_PLATFROM = "platform";
	public static final String LOGIN_CARD_NUMBER = "card_number";
	public static final String LOGIN_EXPIRY_DATE = "expiry_date";
	public static final String LOGIN_CLASS_CD = "class_cd";
	public static final String LOGIN_NFC_TAG_ID = "nfc_tag_id";
	public static final String LOGIN_ANDROID_ID = "android_id";
	public static final String LOGIN_LOCATION = "location";
	
	public static final String TABLE_LOG = "log";
	public static final String LOG_SYSTEM_ID = "_id";
	public static final String LOG_NAME = "tag";
	public static final String LOG_ID = "id";
	public static final String LOG_COUNT = "count";
	public static final String LOG_USER_ID = "user_id";
	public static final String LOG_TIMESTAMP = "timestamp";
	public static final String LOG_TIME_BATCH = "server_batch";
	
	/**
	 * Passing null as the CursorFactory selects the default cursor. The file is not opened here
	 * but on the first getReadableDatabase or getWritableDatabase call.
	 */
	public SQLite_DealsDatabase(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once per new database file. None of the tables declares a foreign key, so the
		// creation order does not matter.
		db.execSQL(CREATE_TABLE_PROMOLIST);
		db.execSQL(CREATE_TABLE_PROMOGPSLIST);
		db.execSQL(CREATE_TABLE_BRANCH);
		db.execSQL(CREATE_TABLE_LOGIN);
		db.execSQL(CREATE_TABLE_LOG);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are ignored: every upgrade drops all five tables, discarding
		// stored promotions, branches, login and log rows, then rebuilds the current schema
		// through onCreate. IF EXISTS keeps a drop from failing when a table is absent.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROMOLIST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROMOGPSLIST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BRANCH);	
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG);
		onCreate(db);
	}
	

}
