/*
 * Stores merchant branches in the SQLite table "branch" and reads them back as Merchant_Item
 * objects, keyed by the BID column. The private helpers hold the SQL work: row mapping, querying,
 * update, delete and existence checks. Each public method wraps those helpers in its own
 * transaction on the shared SQLiteDatabase. Some public methods call other public methods, and
 * SQLiteDatabase then nests the inner transaction inside the outer one. The web_load column holds
 * the categories a branch was loaded under, each followed by "|". Loading under a category appends
 * to it, updateCategoryDataToLocal removes from it, and deleteWebDataCategory drops rows whose
 * list is empty and that are not favourites.
 */
package com.galvadex.icuberewards.sqlitedatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.model.Merchant_MenuItem;
import com.galvadex.icuberewards.utils.CommonFunctions;

import java.util.ArrayList;
import java.util.List;

public class Deals_BranchList {
	private final String TABLE = "branch";
	private SQLiteDatabase mdatabase;

	// Constructor
	public Deals_BranchList(SQLiteDatabase database) {
		mdatabase = database;
	}

	// Provide methods for accessing data with the underlying table

	private void insert(Merchant_Item mBranchItem) {
		// Writes every column including BID. feature_cd and favourite go in as booleans, and
		// readBranchRecord reads them back as integers.
		final ContentValues cv = new ContentValues();
		cv.put("BID", mBranchItem.getBid());
		cv.put("L1", mBranchItem.getL1());
		cv.put("L2", mBranchItem.getL2());
		cv.put("longitude", mBranchItem.getLongitude());
		cv.put("latitude", mBranchItem.getLatitude());
		cv.put("name", mBranchItem.getName());
		cv.put("image", mBranchItem.getImage());
		cv.put("imagethumb", mBranchItem.getImageThumb());
		cv.put("postcode", mBranchItem.getPostcode());
		cv.put("state", mBranchItem.getState());
		cv.put("telephone", mBranchItem.getTelephone());
		cv.put("type", mBranchItem.getType());
		cv.put("extrainfo", mBranchItem.getExtrainfo());
		cv.put("tag", mBranchItem.getTag());
		cv.put("fax", mBranchItem.getFax());
		cv.put("desc", mBranchItem.getDescs());
		cv.put("feature_cd", mBranchItem.isFeature_cd());
		cv.put("status_cd", mBranchItem.getStatus_cd());
		cv.put("distance", mBranchItem.getDistance());
		cv.put("favourite", mBranchItem.isFavourite());
		cv.put("gallery", mBranchItem.getGallery());
		cv.put("web_load", mBranchItem.getWebLoad());

		mdatabase.insert(TABLE, null, cv);

	}

	private Cursor read(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		// The cursor is moved to its first row before it is returned, so single-row readers can
		// use it at once. The caller owns the cursor and must close it. On an empty result
		// getCount() is 0 and the cursor stays off any row.
		final Cursor c = mdatabase.query(TABLE, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	private Merchant_Item readBranchRecord(Cursor c) {
		// Each column is looked up by name, and the cursor must already be on a row. A column
		// missing from the projection gives a default instead of an error: "" for text, 0.0 for
		// coordinates and distance, false for the flags.
		final Merchant_Item mBranchItem = new Merchant_Item();
		mBranchItem.setBid(c.getColumnIndex("BID") == -1 ? "" : c
				.getString(c.getColumnIndex("BID")));
		mBranchItem.setL1(c.getColumnIndex("L1") == -1 ? "" : c.getString(c
				.getColumnIndex("L1")));
		mBranchItem.setL2(c.getColumnIndex("L2") == -1 ? "" : c.getString(c
				.getColumnIndex("L2")));
		mBranchItem.setLatitude(c.getColumnIndex("latitude") == -1 ? 0.00 : c
				.getDouble(c.getColumnIndex("latitude")));
		mBranchItem.setLongitude(c.getColumnIndex("longitude") == -1 ? 0.00 : c
				.getDouble(c.getColumnIndex("longitude")));
		mBranchItem
				.setName(c.getColumnIndex("name") == -1 ? "" : c.getString(c
						.getColumnIndex("name")));
		mBranchItem.setImage(c.getColumnIndex("image") == -1 ? "" : c
				.getString(c.getColumnIndex("image")));
		mBranchItem.setImageThumb(c.getColumnIndex("imagethumb") == -1 ? ""
				: c.getString(c.getColumnIndex("imagethumb")));
		mBranchItem.setPostcode(c.getColumnIndex("postcode") == -1 ? "" : c
				.getString(c.getColumnIndex("postcode")));
		mBranchItem.setState(c.getColumnIndex("state") == -1 ? "" : c
				.getString(c.getColumnIndex("state")));
		mBranchItem.setTelephone(c.getColumnIndex("telephone") == -1 ? "" : c
				.getString(c.getColumnIndex("telephone")));
		mBranchItem
				.setType(c.getColumnIndex("type") == -1 ? "" : c.getString(c
						.getColumnIndex("type")));
		mBranchItem.setExtrainfo(c.getColumnIndex("extrainfo") == -1 ? "" : c
				.getString(c.getColumnIndex("extrainfo")));
		mBranchItem
				.setTag(c.getColumnIndex("tag") == -1 ? "" : c.getString(c
						.getColumnIndex("tag")));
		mBranchItem
				.setFax(c.getColumnIndex("fax") == -1 ? "" : c.getString(c
						.getColumnIndex("fax")));
		mBranchItem.setDescs(c.getColumnIndex("desc") == -1 ? "" : c.getString(c
				.getColumnIndex("desc")));
		// Both flags are stored as integers, and any value above 0 reads as true.
		mBranchItem
				.setFeature_cd(c.getColumnIndex("feature_cd") == -1 ? false
						: c.getInt(c.getColumnIndex("feature_cd")) > 0 ? true
								: false);
		mBranchItem.setStatus_cd(c.getColumnIndex("status_cd") == -1 ? "" : c
				.getString(c.getColumnIndex("status_cd")));
		mBranchItem.setDistance(c.getColumnIndex("distance") == -1 ? 0.00 : c
				.getDouble(c.getColumnIndex("distance")));
		mBranchItem
				.setFavourite(c.getColumnIndex("favourite") == -1 ? false
						: c.getInt(c.getColumnIndex("favourite")) > 0 ? true
								: false);
		mBranchItem.setGallery(c.getColumnIndex("gallery") == -1 ? "" : c
				.getString(c.getColumnIndex("gallery")));
		mBranchItem.setWebLoad(c.getColumnIndex("web_load") == -1 ? "" : c
				.getString(c.getColumnIndex("web_load")));

		return mBranchItem;
	}

	// returns null when no row or more than one row matches
	private Merchant_Item readBranchItem(String bid) {
		Merchant_Item mBranchItem = null;
		final Cursor c = read(null, "BID=?", new String[] { bid }, null,
				null, null, null);
		// A count of 0, or of two or more rows for the same BID, leaves the result null.
		if (c.getCount() == 1) {
			c.moveToFirst();
			mBranchItem = readBranchRecord(c);
		}
		c.close();
		return mBranchItem;
	}

	// read all matching rows
	private List<Merchant_Item> readColumnDataArray(String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		final List<Merchant_Item> mArrayList = new ArrayList<Merchant_Item>();
		final Cursor c = read(columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
		// On an empty cursor isAfterLast() is already true, so the loop is skipped and an empty
		// list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			mArrayList.add(readBranchRecord(c));
			c.moveToNext();
		}
		c.close();
		return mArrayList;
	}

	private void update(ContentValues cv, String whereClause,
			String[] whereArgs) {
		mdatabase.update(TABLE, cv, whereClause, whereArgs);
	}

	private void updateBranchItem(Merchant_Item mBranchItem) {
		// Rewrites every column except BID, which is used only to pick the row. A BID with no
		// stored row changes nothing and inserts nothing.
		final ContentValues cv = new ContentValues();
		cv.put("L1", mBranchItem.getL1());
		cv.put("L2", mBranchItem.getL2());
		cv.put("longitude", mBranchItem.getLongitude());
		cv.put("latitude", mBranchItem.getLatitude());
		cv.put("name", mBranchItem.getName());
		cv.put("image", mBranchItem.getImage());
		cv.put("imagethumb", mBranchItem.getImageThumb());
		cv.put("postcode", mBranchItem.getPostcode());
		cv.put("state", mBranchItem.getState());
		cv.put("telephone", mBranchItem.getTelephone());
		cv.put("type", mBranchItem.getType());
		
		cv.put("extrainfo", mBranchItem.getExtrainfo());
		cv.put("tag", mBranchItem.getTag());
		cv.put("fax", mBranchItem.getFax());
		cv.put("desc", mBranchItem.getDescs());
		cv.put("feature_cd", mBranchItem.isFeature_cd());
		cv.put("status_cd", mBranchItem.getStatus_cd());
		cv.put("distance", mBranchItem.getDistance());
		cv.put("favourite", mBranchItem.isFavourite());
		cv.put("gallery", mBranchItem.getGallery());
		cv.put("web_load", mBranchItem.getWebLoad());
		update(cv, "BID = ?", new String[] { mBranchItem.getBid() });
	}

	private void updateRecordFavourite(String bid, boolean favourite) {
		final ContentValues cv = new ContentValues();
		cv.put("favourite", favourite);

		update(cv, "BID = ?", new String[] { bid });
	}

	private void updateRecordLocal(String bid, String webLoad) {
		final ContentValues cv = new ContentValues();
		cv.put("web_load", webLoad);

		update(cv, "BID = ?", new String[] { bid });
	}

	private void delete(String whereClause, String[] whereArgs) {
		mdatabase.delete(TABLE, whereClause, whereArgs);
	}

	private boolean checkBranchRecordExisted(String bid) {
		final Cursor c = read(null, "BID=?", new String[] { bid }, null, null,
				null, null);
		final Boolean return_value = c.getCount() > 0 ? true : false;

		c.close();

		return return_value;
	}

	private boolean checkBranchRecordFavourite(String bid) {
		final Cursor c = read(null, "BID=?", new String[] { bid }, null, null,
				null, null);
		// read() has already moved to the first row; with no row for this bid the value is false.
		final Boolean return_value = c.getCount() > 0 && c.getInt(c.getColumnIndex("favourite")) > 0 ? true
				: false;

		c.close();

		return return_value;
	}

	public void createBranchItem(Merchant_Item mBranchItem) {

		mdatabase.beginTransaction();
		try {
			insert(mBranchItem);
			mdatabase.setTransactionSuccessful();
		} finally {

			mdatabase.endTransaction();
		}

	}

	public void toogleFavourite(String bid) {

		mdatabase.beginTransaction();
		try {
			// The read and the write share this transaction, so the flip is based on the value
			// stored now. For an unknown bid the read gives false, and the update to true matches
			// no row.
			boolean favouriteStatus = !checkBranchRecordFavourite(bid);
			updateRecordFavourite(bid, favouriteStatus);
			mdatabase.setTransactionSuccessful();
		} finally {

			mdatabase.endTransaction();
		}

	}
	
	public void updateFavourite(String bid,boolean isfavourite) {

		mdatabase.beginTransaction();
		try {
			
			updateRecordFavourite(bid, isfavourite);
			mdatabase.setTransactionSuccessful();
		} finally {

			mdatabase.endTransaction();
		}

	}

	public void removeAllFavouriteToNoFavourite() {

		// readAllCategoryFavouriteList and updateFavourite open transactions that nest inside this
		// one. Nothing is committed until this outer transaction ends successfully.
		mdatabase.beginTransaction();
		try {
			List<Merchant_Item> favouriteBranchList = new ArrayList<Merchant_Item>();
			favouriteBranchList = readAllCategoryFavouriteList();
			for (Merchant_Item mMerchantItem : favouriteBranchList) {
				updateFavourite(mMerchantItem.getBid(), false);
			}
			mdatabase.setTransactionSuccessful();
		} finally {

			mdatabase.endTransaction();
		}

	}

	public boolean isRecordExist(String bid) {
		boolean isExist;
		mdatabase.beginTransaction();
		try {
			isExist = checkBranchRecordExisted(bid);
			mdatabase.setTransactionSuccessful();
		} finally {
			mdatabase.endTransaction();
		}
		return isExist;
	}

	public List<Merchant_Item> readCategoryWebList(String category) {
		List<Merchant_Item> mMerchantList = new ArrayList<Merchant_Item>();
		mdatabase.beginTransaction();
		try {
			String selection;

			// Both tests are substring matches. For category "food", a row with tag "food" and
			// web_load "drink|food|" matches because web_load contains "food|".
			selection = "tag LIKE ? AND web_load LIKE ?";

			final String[] selectionArg = { "%" + category + "%",
					"%" + category + "|%" };
			mMerchantList = readColumnDataArray(null, selection, selectionArg,
					null, null, "distance ASC", null);
			mdatabase.setTransactionSuccessful();
		} finally {

			mdatabase.endTransaction();
		}
		return mMerchantList;
	}

	public List<Merchant_Item> readAllCategoryFavouriteList() {
		List<Merchant_Item> mMerchantList = new ArrayList<Merchant_Item>();
		mdatabase.beginTransaction();
		try {
			String selection;
			selection = "favourite = ?";
			// favourite is written from a boolean, and "1" is the value compared for a favourited
			// row.
			final String[] selectionArg = { "1" };
			mMerchantList = readColumnDataArray(null, selection, selectionArg,
					null, null, "name ASC", null);
			mdatabase.setTransactionSuccessful();
		} finally {

			mdatabase.endTransaction();
		}

		return mMerchantList;
	}

	public List<Merchant_Item> readCategoryFavouriteList(List<Merchant_MenuItem> menuList) {
		List<Merchant_Item> mMerchantList = new ArrayList<Merchant_Item>();
		mdatabase.beginTransaction();
		try {
			String selection;
			final String selection_pre = "favourite = ?";
			final String selection_header = " AND (";
			String selection_body = "";
			final String selection_footer = ")";
			String[] favouriteArg;
			final String[] filter_selection= new String[menuList.size()];
			
			
			int i;
			// Adds one "tag LIKE ?" term, joined by OR, for each menu item whose filter is
			// selected.
			for (i=0;i<menuList.size();i++) {
				if(menuList.get(i).isFilter_selection()){
					selection_body += "tag" + " LIKE ? OR ";
					// Unselected positions stay null. The array passes through
					// CommonFunctions.clean_stringArray, and the length returned sizes the
					// argument array, which must match the number of placeholders in
					// selection_body.
					filter_selection[i]= "%" + menuList.get(i).getCategory() + "%";
				}
			}
			
			favouriteArg = CommonFunctions.clean_stringArray(filter_selection);
			String[] selectionArg = new String[favouriteArg.length + 1];
			selectionArg[0] = "1";
			if (selection_body.trim().length() > 0) {
				// Trimming the last three characters drops the trailing "OR ". With items 0 and 2
				// selected, the selection becomes "favourite = ? AND (tag LIKE ? OR tag LIKE ? )"
				// with arguments "1", "%cat0%", "%cat2%".
				selection = selection_pre
						+ selection_header
						+ selection_body.substring(0,
								selection_body.length() - 3)
						+ selection_footer;
				for (i = 0; i < favouriteArg.length; i++) {
					selectionArg[i + 1] = favouriteArg[i];
				}
			} else {
				selection = selection_pre + selection_header + "tag"
						+ " = ?" + selection_footer;
				// With no item selected, the query asks for favourites whose tag equals the empty
				// string, not for all favourites.
				selectionArg = new String[] { "1", "" };
			}
			mMerchantList = readColumnDataArray(null, selection, selectionArg,
					null, null, "name ASC", null);
			mdatabase.setTransactionSuccessful();
		} finally {

			mdatabase.endTransaction();
		}

		return mMerchantList;
	}

	public Merchant_Item getBranchItem(String bid) {
		Merchant_Item mMerchantItem = new Merchant_Item();
		mdatabase.beginTransaction();
		try {

			// readBranchItem can return null, which replaces the item built above. Callers then
			// receive null for a missing or duplicated BID.
			mMerchantItem = readBranchItem(bid);
			mdatabase.setTransactionSuccessful();
		} finally {
			mdatabase.endTransaction();
		}

		return mMerchantItem;
	}

	public void deleteAllData() {

		mdatabase.beginTransaction();
		try {
			// A null where clause deletes every row in the table.
			delete(null, null);
			mdatabase.setTransactionSuccessful();
		} finally {

			mdatabase.endTransaction();
		}

	}

	public void deleteWebDataCategory(String category) {

		mdatabase.beginTransaction();
		try {
			// Deletes only rows that are listed under no category (web_load exactly "") and are
			// not favourites. A favourite, or a row still listed under another category, is kept.
			String whereClause = "tag LIKE ? AND web_load = ? AND favourite = ?";
			final String[] whereArgs = { "%" + category + "%", "","0" };
			delete(whereClause, whereArgs);
			mdatabase.setTransactionSuccessful();
		} finally {

			mdatabase.endTransaction();
		}

	}

	public void insertORupdateFavourite_ArrayData(
			List<Merchant_Item> branchArrayData) {
		mdatabase.beginTransaction();
		try {
			for (Merchant_Item mMerchantItem : branchArrayData) {
				if (checkBranchRecordExisted(mMerchantItem.getBid())) {
					// An existing row keeps its stored web_load, so refreshing favourites keeps
					// the categories it was loaded under. A new row is inserted with whatever
					// web_load the item carries.
					mMerchantItem.setWebLoad(readBranchItem(mMerchantItem.getBid()).getWebLoad());
					updateBranchItem(mMerchantItem);
				} else {
					insert(mMerchantItem);
				}
			}
			mdatabase.setTransactionSuccessful();
		} finally {
			mdatabase.endTransaction();
		}

	}

	public void insertORupdateWeb_ArrayData(List<Merchant_Item> branchArrayData,
			String category) {

		mdatabase.beginTransaction();
		try {
			for (Merchant_Item mMerchantItem : branchArrayData) {
				if (checkBranchRecordExisted(mMerchantItem.getBid())) {
					// The category is appended with a trailing "|". A row at "food|" loaded under
					// "drink" becomes "food|drink|", and a new row starts at "drink|".
					String newWebLoad = readBranchItem(mMerchantItem.getBid())
							.getWebLoad() + category + "|";
					mMerchantItem.setWebLoad(newWebLoad);
					updateBranchItem(mMerchantItem);
				} else {
					mMerchantItem.setWebLoad(category + "|");
					insert(mMerchantItem);
				}
			}
			mdatabase.setTransactionSuccessful();
		} finally {
			mdatabase.endTransaction();
		}

	}

	/**
	 * @param category
	 *            to remove all browse category in category
	 */
	public void updateCategoryDataToLocal(String category) {

		mdatabase.beginTransaction();
		try {

			List<Merchant_Item> mlist = new ArrayList<Merchant_Item>();
			// readCategoryWebList opens its own transaction, which nests inside this one.
			mlist = readCategoryWebList(category);

			for (Merchant_Item merchantItem : mlist) {
				String local = merchantItem.getWebLoad();
				String newLocal = local;
				String cat = category + "|";
				// Removes the first occurrence of category plus "|". With "drink|food|" and
				// category "food", indexOf gives 6, so "drink|" + "" leaves "drink|".
				if (local.contains(cat)) {
					newLocal = local.substring(0, local.indexOf(cat))
							+ local.substring(local.indexOf(cat) + cat.length());

				}
				// Every listed row is written back, even when nothing was removed. Rows left with
				// an empty web_load that are not favourites are the ones deleteWebDataCategory
				// deletes.
				updateRecordLocal(merchantItem.getBid(), newLocal);

			}
			mdatabase.setTransactionSuccessful();
		} finally {
			mdatabase.endTransaction();
		}

	}

}
