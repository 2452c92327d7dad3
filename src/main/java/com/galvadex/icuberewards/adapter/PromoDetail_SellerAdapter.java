/*
 * Shows the seller rows of a promotion detail list from a list of string arrays. Each array holds
 * the seller id at index 0 and the seller name at index 1, so every array needs at least two
 * elements or getView throws. Rows are reused through a tag holder, and both texts are set again
 * on every bind.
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

import java.util.List;

public class PromoDetail_SellerAdapter extends BaseAdapter
{
    private List<String[]> mSellerDetail;
    private Context mContext;

    public PromoDetail_SellerAdapter(Context context, List<String[]> i_sellerDetail)
    {
        mContext = context;
        mSellerDetail = i_sellerDetail;
    }

    @Override
    public int getCount() {
        return mSellerDetail.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        ViewHolder holder;

        // reuse views
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_promotion_detail_items, parent, false);

            // Child views are looked up once per inflated row and kept in the tag.
            holder = new ViewHolder();
            holder.arrow = (ImageView) view.findViewById(R.id.list_promotion_detail_imgArrow);
            holder.txtSellerName = (TextView) view.findViewById(R.id.list_promotion_detail_sellerName);
            holder.txtSellerId = (TextView) view.findViewById(R.id.list_promotion_detail_sellerId);
            view.setTag(holder);
        } 
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Both texts are set on every bind so a reused row shows the current seller.
        holder.txtSellerId.setText(mSellerDetail.get(position)[0]);
        holder.txtSellerName.setText(mSellerDetail.get(position)[1]);

        return view;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the raw String[] for the row, with the id at index 0 and the name at index 1.
        return mSellerDetail.get(position);
    }
    
    private class ViewHolder
    {
        ImageView arrow;
        TextView txtSellerId;
        TextView txtSellerName;
    }
}
