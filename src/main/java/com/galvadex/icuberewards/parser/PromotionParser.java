/*
 * Reads a promotion feed through SAX callbacks into two lists: one Promotion_Item for each item
 * element, and one GPSInfoArea_Item for each GPSName, lat and long group inside it. Text is
 * buffered between a start tag and its end tag, then endElement passes it to the setter chosen by
 * tag name. startParse is true only from an item's start to its end, so totalresultCount is read
 * between items. Each area copies its enclosing item's id, feed_id and category when GPSName
 * closes, and is added to its list when long closes.
 */
package com.galvadex.icuberewards.parser;

import com.galvadex.icuberewards.model.GPSInfoArea_Item;
import com.galvadex.icuberewards.model.Promotion_Item;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PromotionParser extends DefaultHandler
{
	/**
	 * True from a start tag until the next end tag; characters only buffers text while it is set.
	 */
	private boolean mCurrentElement;
	private String mCurrentValue = "";
	
	private Promotion_Item mPromotionItem = null;
	private List<Promotion_Item> mPromotionList = new ArrayList<Promotion_Item>();
	
	/**
	 * The area being filled; a new one starts at each GPSName tag, so one item can yield several
	 * areas.
	 */
	private GPSInfoArea_Item mPromotionGPSItem = null;
	private List<GPSInfoArea_Item> mPromotionGPSList = new ArrayList<GPSInfoArea_Item>();
	
	/**
	 * Stays 0 if the feed has no totalresultCount outside an item.
	 */
	private int totalItem = 0;
	
	private boolean startParse = false;
	
	public List<Promotion_Item> getPromoList() 
	{
        return mPromotionList;
    }
	
	public List<GPSInfoArea_Item> getPromoGPSList() 
	{
        return mPromotionGPSList;
    }
	
	public int getTotalItem()
	{
		return totalItem;
	}
	
    public void startElement(String uri, String localName,
            String qName, Attributes attributes) throws SAXException
	{
		mCurrentElement = true;	
		// Text before this start tag (indentation) is not part of this element's value.
		mCurrentValue = "";
		if(localName.equalsIgnoreCase("item"))
		{
			//init object;
			mPromotionItem = new Promotion_Item();			
			startParse = true;
		}
		else if(localName.equalsIgnoreCase("GPSName"))
		{
			//init object;
			mPromotionGPSItem = new GPSInfoArea_Item();	
		}
		
		
	}
    
    public void endElement(String uri, String localName, String qName)
			throws SAXException 
	{
		mCurrentElement = false;		
		
		if(!startParse)
		{
			//retrieve the total count result
			if(localName.equalsIgnoreCase("totalresultCount"))
			{
				// The untrimmed text goes to Integer.parseInt, so "5" sets 5, while " 5" or empty
				// text throws NumberFormatException.
				totalItem =  Integer.parseInt(mCurrentValue);
				
			}
		}
		else
		{
			//Promotion information
			if(localName.equalsIgnoreCase("Id"))
			{
				mPromotionItem.setPid(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("strDt"))
			{
				mPromotionItem.setStrDt(mCurrentValue);
					
			}
			else if(localName.equalsIgnoreCase("expDt"))
			{
				mPromotionItem.setExpDt(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("state"))
			{
				mPromotionItem.setState(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("category"))
			{
				mPromotionItem.setCategory(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("title"))
			{
				mPromotionItem.setTitle(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("link"))
			{
				mPromotionItem.setLink(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("pubDate"))
			{
				mPromotionItem.setPubDate(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("description"))
			{
				mPromotionItem.setDescription(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("emb_url"))
			{
				mPromotionItem.setEmb_url(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("tn"))
			{
				mPromotionItem.setTn(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("priority"))
			{
				mPromotionItem.setPriority(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("feed_id"))
			{
				mPromotionItem.setFeed_id(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("gallerydata"))
			{
				mPromotionItem.setGalleryData(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("subtitle"))
			{
				mPromotionItem.setSubtitle(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("merchant_info"))
			{
				mPromotionItem.setMerchantId(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("seller_info"))
			{
				mPromotionItem.setSellerId(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("item"))
			{
				//add prepared item into array list
				mPromotionList.add(mPromotionItem);
				mPromotionItem = null;
				// Back in header mode, tags such as Id or title outside an item are ignored until
				// the next item starts.
				startParse = false;				
				
			}
			else if(localName.equalsIgnoreCase("GPSName"))
			{
				//fill the promotion area from the current item
				mPromotionGPSItem.setId(mPromotionItem.getPid());
				// Like the id copied above, feed_id and category are taken from the item as it
				// stands when GPSName closes, so Id, feed_id and category need to close before
				// GPSName within the item.
				mPromotionGPSItem.setFeed_id(mPromotionItem.getFeed_id());
				mPromotionGPSItem.setCategory(mPromotionItem.getCategory());
				mPromotionGPSItem.setName(mCurrentValue);
				
			}
			
			else if(localName.equalsIgnoreCase("lat"))
			{
				// If lat appears twice before long, the second value replaces the first.
				mPromotionGPSItem.setLatitude(Double.parseDouble(mCurrentValue));
			}
			
			else if(localName.equalsIgnoreCase("long"))
			{
				//longitude completes the area, add it into array list
				mPromotionGPSItem.setLongitude(Double.parseDouble(mCurrentValue));
				// The long tag closes the group, so an area whose long never arrives is not added
				// to the list.
				mPromotionGPSList.add(mPromotionGPSItem);
				mPromotionGPSItem = null;
			}
			
			
		}
		mCurrentValue = "";
		
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException
	{	
		if(mCurrentElement)
		{
			mCurrentValue = mCurrentValue + new String(ch, start, length);
		}
	} 

}
