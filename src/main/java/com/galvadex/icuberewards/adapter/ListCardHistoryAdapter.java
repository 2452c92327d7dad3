/*
 * Binds a list of card history records to rows, each showing four text fields: date and time,
 * merchant, spend amount and points. A view holder kept as the row's tag lets recycled rows reuse
 * their looked-up views. The list passed to the constructor is kept by reference and returned
 * unchanged by getHistoryItem.
 */
package com.galvadex.icuberewards.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvadex.icuberewards.R;
import com.galvadex.icuberewards.model.CardInfoHistoryList;

import java.util.ArrayList;
import java.util.List;

public class ListCardHistoryAdapter extends BaseAdapter{

	private Context mContext;

	private List<CardInfoHistoryList> mHistoryItem = new ArrayList<CardInfoHistoryList>();

	public ListCardHistoryAdapter(Context context, List<CardInfoHistoryList> historyItem){
		mContext = context;	
		mHistoryItem = historyItem; 
	}

	private class ViewHolder {
		TextView dateTime, merchant, amount, points;
	}

	@Override
	public int getCount() {
		return mHistoryItem.size();
	}

	@Override
	public CardInfoHistoryList getItem(int position) {
		return mHistoryItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// Only a missing convertView is inflated; otherwise the holder saved in the tag is reused.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   

			convertView = inflater.inflate(R.layout.list_card_history, parent, false);

			holder = new ViewHolder();

			holder.dateTime = (TextView) convertView.findViewById(R.id.cardHstr_Dt);
			holder.merchant = (TextView) convertView.findViewById(R.id.cardHstr_Merchant);
			holder.amount = (TextView) convertView.findViewById(R.id.cardHstr_Amount);
			holder.points = (TextView) convertView.findViewById(R.id.cardHstr_Point);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// All four fields are set on every bind, so a recycled row never keeps text from its
		// earlier position.
		holder.dateTime.setText(mHistoryItem.get(position).getDateTime());
		holder.merchant.setText(mHistoryItem.get(position).getMerchant());
		holder.amount.setText(mHistoryItem.get(position).getSpend_amnt());
		holder.points.setText(mHistoryItem.get(position).getPoint());

		return convertView;
	}

	public List<CardInfoHistoryList> getHistoryItem(){

		return mHistoryItem;

	}
}
