/*
 * Stores promotion GPS points in the SQLite table "promogpslist" and reads them back as
 * GPSInfoArea_Item objects. Several rows may share one PID, and readPromotionGPS_Id returns every
 * row for an id. Public methods wrap the private insert, query, update and delete helpers in a
 * transaction on the shared SQLiteDatabase. insertORupdatePromotionGPS_ArrayData replaces all
 * stored rows for each PID in an incoming batch with that batch's rows.
 */
package com.galvadex.icuberewards.sqlitedatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvadex.icuberewards.model.GPSInfoArea_Item;

import java.util.ArrayList;
import java.util.List;

public class Deals_PromotionGPSList {
	private final String TABLE = "promogpslist";
	private SQLiteDatabase mdatabase;

	// Constructor
	public Deals_PromotionGPSList(SQLiteDatabase database) {
		mdatabase = database;
	}
	

	// Provide methods for accessing data with the underlying table

	private void insert(GPSInfoArea_Item mPromotionGPSItem) {
		// Inserts never check for an existing PID, so repeated inserts add more rows under the
		// same id.
		final ContentValues cv = new ContentValues();

		cv.put("PID", mPromotionGPSItem.getId());
		cv.put("category", mPromotionGPSItem.getCategory());
		cv.put("feed_id", mPromotionGPSItem.getFeed_id());
		cv.put("name", mPromotionGPSItem.getName());
		cv.put("latitude", mPromotionGPSItem.getLatitude());
		cv.put("longitude", mPromotionGPSItem.getLongitude());

		mdatabase.insert(TABLE, null, cv);
	
	}

	private Cursor read(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		final Cursor c = mdatabase.query(TABLE, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	private GPSInfoArea_Item readPromotionGPSRecord(Cursor c) {
		// A column missing from the cursor gives "" for text or 0.0 for coordinates. The cursor
		// must already be on a row.
		final  GPSInfoArea_Item mPromotionGPSItem = new GPSInfoArea_Item();
		mPromotionGPSItem.setId(c.getColumnIndex("PID") == -1 ? "" : c
				.getString(c.getColumnIndex("PID")));
		mPromotionGPSItem.setCategory(c.getColumnIndex("category") == -1 ? "" : c
				.getString(c.getColumnIndex("category")));
		mPromotionGPSItem.setFeed_id(c.getColumnIndex("feed_id") == -1 ? "" : c
				.getString(c.getColumnIndex("feed_id")));
		mPromotionGPSItem.setName(c.getColumnIndex("name") == -1 ? "" : c
				.getString(c.getColumnIndex("name")));
		mPromotionGPSItem.setLatitude(c.getColumnIndex("latitude") == -1 ? 0.00
				: c.getDouble(c.getColumnIndex("latitude")));
		mPromotionGPSItem.setLongitude(c.getColumnIndex("longitude") == -1 ? 0.00
				: c.getDouble(c.getColumnIndex("longitude")));
		return mPromotionGPSItem;
	}



	// read all matching rows
	private List<GPSInfoArea_Item> readColumnDataArray(String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		final List<GPSInfoArea_Item> mArrayList = new ArrayList<GPSInfoArea_Item>();
		final Cursor c = read(columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
		// On an empty cursor the loop is skipped and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			mArrayList.add(readPromotionGPSRecord(c));
			c.moveToNext();
		}
		c.close();
		return mArrayList;
	}

	private void update(ContentValues cv, String whereClause,
			String[] whereArgs) {
		mdatabase.update(TABLE, cv, whereClause, whereArgs);
	}

	private void updatePromotionRecord(
			GPSInfoArea_Item mPromotionGPSItem) {
		// Every row whose PID matches gets these same values.
		final ContentValues cv = new ContentValues();
		cv.put("category", mPromotionGPSItem.getCategory());
		cv.put("feed_id", mPromotionGPSItem.getFeed_id());
		cv.put("name", mPromotionGPSItem.getName());
		cv.put("latitude", mPromotionGPSItem.getLatitude());
		cv.put("longitude", mPromotionGPSItem.getLongitude());

		update(cv, "PID = ?", new String[] { mPromotionGPSItem.getId() });
	}

	private void delete(String whereClause, String[] whereArgs) {
		mdatabase.delete(TABLE, whereClause, whereArgs);
	}

	

	private boolean checkPromotionGPSRecordExisted(String pid) {
		final Cursor c = read(null, "PID=?", new String[] { pid }, null, null,
				null, null);
		final Boolean return_value = c.getCount() > 0 ? true : false;
		/* Remember to close cursor */
		c.close();
		return return_value;
	}

	public void createPromotionGPSItem(List<GPSInfoArea_Item> promoGPSArrayData) {

		mdatabase.beginTransaction();
		try {
			// Inserting the same list twice stores every point twice.
			for(GPSInfoArea_Item mPromoGPSItem:promoGPSArrayData){
			insert(mPromoGPSItem);
			}
			mdatabase.setTransactionSuccessful();
		} finally {
			mdatabase.endTransaction();
		}
	

	}



	public List<GPSInfoArea_Item> readPromotionGPS_Id(String id) {

		List<GPSInfoArea_Item> promotionGPSList = new ArrayList<GPSInfoArea_Item>();
		mdatabase.beginTransaction();
		try {
			promotionGPSList = readColumnDataArray(null, "PID= ?",
					new String[] { id }, null, null, null, null);
			mdatabase.setTransactionSuccessful();
		} finally {
			mdatabase.endTransaction();
		}

		return promotionGPSList;
	}

	public void deleteAllPromotionGPS() {

		mdatabase.beginTransaction();
		try {
			// A null where clause deletes every row in the table.
			delete(null, null);
			mdatabase.setTransactionSuccessful();
		} finally {
			mdatabase.endTransaction();
		}
	

	}
	public void insertORupdatePromotionGPS_ArrayData(
			List<GPSInfoArea_Item> promoGPSArrayData) {
		mdatabase.beginTransaction();
		try {
			// Holds the ids already handled in this batch, so stored rows for an id are deleted
			// only once.
			List<String> promoId = new ArrayList<String>();
			for (GPSInfoArea_Item mPromoGPSItem : promoGPSArrayData) {
				if (checkPromotionGPSRecordExisted(mPromoGPSItem.getId())) {
					// For a batch [A1, A2] with old rows for A: A1 deletes the old rows and is
					// inserted. A2 then finds A already handled and is only inserted, leaving
					// exactly A1 and A2.
					if (!promoId.contains(mPromoGPSItem.getId())) {
						delete("PID = ?", new String[]{mPromoGPSItem.getId()});
					}
					insert(mPromoGPSItem);
				} else {
					insert(mPromoGPSItem);
				}
				if (!promoId.contains(mPromoGPSItem.getId()))
					promoId.add(mPromoGPSItem.getId());
			}
			mdatabase.setTransactionSuccessful();
		} finally {
			mdatabase.endTransaction();
		}

	}

}
