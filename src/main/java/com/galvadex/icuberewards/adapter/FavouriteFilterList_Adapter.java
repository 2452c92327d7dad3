package com.galvadex.icuberewards.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.galvadex.icuberewards.R;
import com.galvadex.icuberewards.model.Merchant_MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the favourite filter: one checked row per category, with its icon when it has
 * one (the last row, "Show All", has none).
 */
public class FavouriteFilterList_Adapter extends BaseAdapter{

	private Context mContext;

	private List<Merchant_MenuItem> mMenuItem = new ArrayList<Merchant_MenuItem>();

	/**
	 * The list is kept by reference; row clicks change its selections in place.
	 */
	public FavouriteFilterList_Adapter(Context context, List<Merchant_MenuItem> menuItem){
		mContext = context;
		mMenuItem = menuItem;
	}

	@Override
	public int getCount() {
		return mMenuItem.size();
	}

	@Override
	public Merchant_MenuItem getItem(int position) {
		return mMenuItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.list_favourite_filter, parent, false);

		}

		// There is no view holder here, so findViewById runs on every bind.
		CheckedTextView row = (CheckedTextView) convertView.findViewById(R.id.list_favourite_filter_text);
		row.setText(getItem(position).getName());
		// Set on every bind, so a recycled row never keeps another category's icon. Resource 0
		// shows none.
		row.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getImageResource(), 0, 0, 0);
		// Likewise reset from the item each time, because a recycled row keeps its old checked
		// state.
		row.setChecked(getItem(position).isFilter_selection());

		return convertView;
	}

	/**
	 * Returns the list the adapter shows, including the selections changed through its rows.
	 */
	public List<Merchant_MenuItem> getFavouriteFilterList(){

		return mMenuItem;

	}

	/**
	 * Swaps the reference only; call notifyDataSetChanged afterwards.
	 */
	public void replaceFavouriteSelection(List<Merchant_MenuItem> new_menu_items){

		mMenuItem = new_menu_items;

	}
}
