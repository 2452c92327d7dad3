/*
 * Binds promotion rows from a database cursor. newView inflates a row and caches its child views
 * and the cursor column indexes in a tag holder. The cursor adapter then calls bindView for each
 * position, which reads the title and subtitle through those indexes. The image is always filled
 * with a solid purple colour resource.
 */
package com.galvadex.icuberewards.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import galvadex.custom.imageview.Width3_Height2;

import com.galvadex.icuberewards.R;

public class OLD_MenuPromotionListAdapterCursor extends CursorAdapter
{
    
    public OLD_MenuPromotionListAdapterCursor(Context context, Cursor c, int flags) 
    {
        super(context, c, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) 
    {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.image.setImageResource(android.R.color.holo_purple);
        // The title text is prefixed with Shop and a space.
        holder.title.setText("Shop "+cursor.getString(holder.titleIndex));
        holder.subtitle.setText(cursor.getString(holder.subtitleIndex));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) 
    {
        View view = LayoutInflater.from(context).inflate(R.layout.list_promotion, parent, false);    
        ViewHolder holder = new ViewHolder();
        holder.image = (Width3_Height2) view.findViewById(R.id.list_promotion_image);
        holder.title = (TextView) view.findViewById(R.id.list_promotion_title);
        holder.subtitle = (TextView) view.findViewById(R.id.list_promotion_subtitle);    
        
        // Indexes are resolved once per inflated view, so reused views expect the cursor to keep
        // the same columns.
        holder.imageIndex = cursor.getColumnIndex("title");
        holder.titleIndex = cursor.getColumnIndex("title");
        holder.subtitleIndex = cursor.getColumnIndex("title");
        view.setTag(holder);
        return view;
    }
    
    private class ViewHolder
    {
        Width3_Height2 image;
        TextView title;
        TextView subtitle;    
        
        int imageIndex;
        int titleIndex;
        int subtitleIndex;
    }

}
