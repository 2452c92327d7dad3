/*
 * Feeds a grid with one cell per Merchant_MenuItem, reusing cell views through a ViewHolder kept
 * as each view's tag, so a bind only sets the image and the text. The list passed in is kept by
 * reference, so changes made to it show after notifyDataSetChanged.
 */
package com.galvadex.icuberewards.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvadex.icuberewards.R;
import com.galvadex.icuberewards.model.Merchant_MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for the home categories: the category icon over its name.
 */
public class Menu_Adapter extends BaseAdapter{

	private Context mContext;

	/**
	 * The constructor replaces this starting list with the caller's list.
	 */
	private List<Merchant_MenuItem> mMenuItem = new ArrayList<Merchant_MenuItem>();

	public Menu_Adapter(Context context, List<Merchant_MenuItem> menuItem){
		mContext = context;
		mMenuItem = menuItem;
	}

	/**
	 * Holds the two child views of a cell, so a recycled cell needs no findViewById.
	 */
	private class ViewHolder {
		ImageView image;
		TextView name;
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
		// The position doubles as the id, since the items carry none.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// A null convertView means there is no cell to recycle: inflate grid_menu and cache its
		// children.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.grid_menu, parent, false);

			holder = new ViewHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.grid_menu_image);
			holder.name = (TextView) convertView.findViewById(R.id.grid_menu_name);

			convertView.setTag(holder);

		} else {

			// A recycled cell still carries the holder set when it was inflated.
			holder = (ViewHolder) convertView.getTag();

		}

		// Both values are set on every bind, because a recycled cell still shows the category it
		// had before.
		holder.image.setImageResource(getItem(position).getImageResource());
		holder.name.setText(getItem(position).getName());

		return convertView;
	}
}
