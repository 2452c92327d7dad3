/*
 * Shows a dialog listing merchant categories with checkboxes, with a final "Show All" row, and on
 * OK filters the merchant list on the calling screen to the chosen categories. newInstance must be
 * called first, because it stores the category list and the target MerchantAdapter in static
 * fields that onCreateDialog and the click listeners read. Row clicks toggle selections inside
 * FavouriteFilterList_Adapter and keep the "Show All" row and the OK button in step. OK queries
 * Deals_BranchList with the final selections and pushes the matching merchants into the
 * MerchantAdapter.
 */
package com.galvadex.icuberewards.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.galvadex.icuberewards.Activity_Base;
import com.galvadex.icuberewards.R;
import com.galvadex.icuberewards.adapter.FavouriteFilterList_Adapter;
import com.galvadex.icuberewards.adapter.MerchantAdapter;
import com.galvadex.icuberewards.model.Merchant_Item;
import com.galvadex.icuberewards.model.Merchant_MenuItem;
import com.galvadex.icuberewards.sqlitedatabase.Deals_BranchList;

import java.util.List;

public class FilterDialogFragment extends DialogFragment {
	private static final String TITLE = "title";
	private AlertDialog mAlertDialog;
	private FavouriteFilterList_Adapter mFavouriteAdapter;
	/**
	 * Static, not stored in the arguments Bundle, so every instance uses whatever the most recent
	 * newInstance call supplied.
	 */
	private static MerchantAdapter mMerchantAdapter;
	private static List<Merchant_MenuItem> mMerchantItem;
	
	/**
	 * Only the title goes into the arguments; the list and adapter are written to the shared
	 * static fields before the fragment is returned.
	 */
	public static FilterDialogFragment newInstance(String title, List<Merchant_MenuItem> mMerchantItems, MerchantAdapter mAdapter) {
		FilterDialogFragment frag = new FilterDialogFragment();
		
		Bundle args = new Bundle();
		args.putString(TITLE, title);
		mMerchantItem = mMerchantItems;
		mMerchantAdapter = mAdapter;
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

		// The title is optional; with no title argument the dialog is built without one.
		if (getArguments().get(TITLE) != null) {
			adb.setTitle(getArguments().getString(TITLE));
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with no parent because AlertDialog.Builder attaches the view itself through
		// setView below.
		View v = inflater.inflate(R.layout.dialog_list, null);
		
		ListView mFilterList = (ListView) v.findViewById(R.id.dialog_list_view);
		mFavouriteAdapter = new FavouriteFilterList_Adapter(getActivity(), mMerchantItem);
		
		mFilterList.setAdapter(mFavouriteAdapter);
		
		mFilterList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last entry of this list is always treated as the "Show All" row; every other
				// index is a category.
				List<Merchant_MenuItem> activeFavouriteList = mFavouriteAdapter.getFavouriteFilterList();
				
				// Toggling a category recomputes "Show All": it is set true, then cleared if any
				// category before it is unselected. Example with three categories all selected:
				// clicking index 1 unselects it, so "Show All" becomes false; clicking it again
				// restores all three and "Show All" becomes true.
				if (position != activeFavouriteList.size() - 1) {
					activeFavouriteList.get(position).setFilter_selection(!activeFavouriteList.get(position).isFilter_selection());
					activeFavouriteList.get(activeFavouriteList.size() - 1).setFilter_selection(true);
					for (int i = 0; i < activeFavouriteList.size() - 1; i++) {
						if (!activeFavouriteList.get(i).isFilter_selection()){
							activeFavouriteList.get(activeFavouriteList.size() - 1).setFilter_selection(false);
						}
					}

				} else {
					/*
					 * If user clicked on the Show All
					 */
					boolean selectAll = !activeFavouriteList.get(activeFavouriteList.size() - 1).isFilter_selection(); 
					// Clicking "Show All" flips its own state and copies that new state to every
					// row, so it either selects or clears everything.
					for (int i = 0; i < activeFavouriteList.size(); i++) {	
						activeFavouriteList.get(i).setFilter_selection(selectAll);
					}
				}
				
				// OK is enabled only while at least one row, counting "Show All", is selected, so
				// the filter query is never run with nothing chosen. mAlertDialog is assigned at
				// the end of onCreateDialog, before any click can arrive.
				mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				for (int i = 0; i < activeFavouriteList.size(); i++) {
					if (activeFavouriteList.get(i).isFilter_selection())
						mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);	
				}
				
				// Writes the changed selections back into the adapter and redraws the list so the
				// checkboxes match the new state.
				mFavouriteAdapter.replaceFavouriteSelection(activeFavouriteList);
				mFavouriteAdapter.notifyDataSetChanged();
			}
		});
		
		adb.setView(v);
		
		adb.setPositiveButton(getActivity().getResources().getString(R.string.dlg_btn_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				Deals_BranchList branchlist_table = new Deals_BranchList(Activity_Base.getDealDb(getActivity()));
				// The current selections from the dialog adapter drive the database query; the
				// result replaces the data of the adapter passed to newInstance, so the caller's
				// list updates without any return value.
				List<Merchant_Item> filterFavouriteList = branchlist_table.readCategoryFavouriteList(mFavouriteAdapter.getFavouriteFilterList());
				mMerchantAdapter.replaceBranchItem(filterFavouriteList);
				mMerchantAdapter.notifyDataSetChanged();
				
				dialog.dismiss();		
			}
		});
		
		adb.setNegativeButton(getActivity().getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// Back press or an outside touch closes the dialog like Cancel, leaving the merchant list
		// unchanged.
		setCancelable(true);
		mAlertDialog = adb.create();
		return mAlertDialog;
	}
}
