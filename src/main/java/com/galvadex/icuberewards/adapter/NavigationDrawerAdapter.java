/*
 * Builds navigation drawer rows from a list of NavigationPanel_ListItem, each a text view with a
 * left icon, using layout and text view ids supplied by the caller. A static selected position
 * decides which row shows its alternate icon. It is shared by every instance and starts at 1. Code
 * that changes it must redraw the list before the change shows.
 */
package com.galvadex.icuberewards.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvadex.icuberewards.model.NavigationPanel_ListItem;

import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter
{

    private Context mContext;
    private int mLayoutId;
    private int mTextViewId;
    private LayoutHolder mLayoutHolder;
    private List<NavigationPanel_ListItem> mNavigationListItem;
    /**
     * Static, so every adapter instance highlights the same index; row 1, the second entry, is
     * selected until something changes it.
     */
    public static int mCurrentSelectedPosition = 1;
    
    public NavigationDrawerAdapter(
                                    Context context,
                                    int layoutId, 
                                    int textViewId,
                                    List<NavigationPanel_ListItem> navigation_item) 
    {
        mContext = context;
        mLayoutId = layoutId;
        mTextViewId = textViewId;                
        mNavigationListItem = navigation_item;
    }
    
    @Override
    public int getCount() 
    {
        return mNavigationListItem.size();
    }

    @Override
    public NavigationPanel_ListItem getItem(int position) 
    {
        return mNavigationListItem.get(position);
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View view = convertView;
        if (view == null)
        {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(mLayoutId, parent, false);
            
            mLayoutHolder = new LayoutHolder();
            mLayoutHolder.mtextView = (TextView) view.findViewById(mTextViewId);
            // The colour is set only when the row is inflated, and reused rows keep it.
            mLayoutHolder.mtextView.setTextColor(Color.WHITE);
            view.setTag(mLayoutHolder);
        }
        else
        {
            mLayoutHolder = (LayoutHolder) view.getTag();
        }
            
        mLayoutHolder.mtextView.setText(getItem(position).getName());
        // Height and padding are in pixels, so they do not scale with screen density.
        mLayoutHolder.mtextView.setHeight(80);
        mLayoutHolder.mtextView.setCompoundDrawablePadding(20);
        
        // The selected row uses getImageResource_after and the others use getImageResource. The
        // icon is set on every bind because rows are reused.
        if (mCurrentSelectedPosition == position)
            mLayoutHolder.mtextView.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getImageResource_after(), 0, 0, 0);
        else
            mLayoutHolder.mtextView.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getImageResource(), 0, 0, 0);

        return view;
    }
    
    
    private class LayoutHolder
    {
        TextView mtextView;
    }
    
    /**
     * Swaps the list only; call notifyDataSetChanged afterwards for the drawer to redraw.
     */
    public void replaceNavigationItem(List<NavigationPanel_ListItem> mListItem)
    {
        this.mNavigationListItem = mListItem;
    }
}
