/*
 * Builds a list of Merchant_Item branches from an XML response through SAX callbacks. startElement
 * clears the text buffer and creates a fresh item on each Branch tag. characters collects the
 * element's text, and endElement hands that text to the setter picked by tag name, appending the
 * item to the list when Branch closes. Before the first Branch, only totalresultCount is read. The
 * list and the count are read through the getters once parsing has finished.
 */
package com.galvadex.icuberewards.parser;

import com.galvadex.icuberewards.model.Merchant_Item;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MerchantParser extends DefaultHandler
{
	/**
	 * Set by startElement and cleared by endElement, so whitespace between an end tag and the next
	 * tag is not buffered.
	 */
	private boolean mCurrentElement;
	/**
	 * SAX can split one element's text over several characters calls, so the chunks are appended
	 * here, and the buffer is cleared at every start and end tag.
	 */
	private String mCurrentValue = "";
	
	private Merchant_Item mMerchantItem = null;
	private List<Merchant_Item> mMerchantList = new ArrayList<Merchant_Item>();
	private int totalItem = 0;
	
	/**
	 * Turns true at the first Branch start tag and stays true for the rest of the parse, so
	 * totalresultCount is no longer read after that point.
	 */
	private boolean startParse = false;
	
	public List<Merchant_Item> getBranchList() 
	{
        return mMerchantList;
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
		if(localName.equalsIgnoreCase("Branch"))
		{
			//init object;
			mMerchantItem = new Merchant_Item();			
			startParse = true;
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
				// The text is not trimmed, so Integer.parseInt throws NumberFormatException on ""
				// or on "12 ", and the exception propagates out of the handler.
				totalItem =  Integer.parseInt(mCurrentValue);
				
			}
		}
		else
		{
			//Branch information
			if(localName.equalsIgnoreCase("Id"))
			{
				mMerchantItem.setBid(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("Typ"))
			{
				mMerchantItem.setType(mCurrentValue);
					
			}
			else if(localName.equalsIgnoreCase("Nm"))
			{
				mMerchantItem.setName(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("Lat"))
			{
				// Double.parseDouble ignores surrounding whitespace, so " 3.15" gives 3.15, but
				// empty text throws NumberFormatException.
				mMerchantItem.setLatitude(Double.parseDouble(mCurrentValue));
			}
			else if(localName.equalsIgnoreCase("Lon"))
			{
				mMerchantItem.setLongitude(Double.parseDouble(mCurrentValue));
			}
			else if(localName.equalsIgnoreCase("L1"))
			{
				mMerchantItem.setL1(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("L2"))
			{
				mMerchantItem.setL2(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("Pc"))
			{
				mMerchantItem.setPostcode(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("St"))
			{
				mMerchantItem.setState(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("Tel"))
			{
				mMerchantItem.setTelephone(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("Img"))
			{
				mMerchantItem.setImage(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("ImgThumb"))
			{
				mMerchantItem.setImageThumb(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("Tag"))
			{
				mMerchantItem.setTag(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("ExtraInfo"))
			{
				mMerchantItem.setExtrainfo(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("descs"))
			{
				mMerchantItem.setDescs(mCurrentValue);
			}
			else if(localName.equalsIgnoreCase("feature_cd"))
			{
				// Only Y, in either case, gives true; N, empty text or anything else gives false.
				mMerchantItem.setFeature_cd(mCurrentValue.equalsIgnoreCase("Y")?true:false);
			}
			else if(localName.equalsIgnoreCase("status_cd"))
			{
				mMerchantItem.setStatus_cd(mCurrentValue);
			}
			
			else if(localName.equalsIgnoreCase("distance"))
			{
				mMerchantItem.setDistance(Double.parseDouble(mCurrentValue));
			}
			
			else if(localName.equalsIgnoreCase("fav_cd"))
			{
				mMerchantItem.setFavourite(mCurrentValue.equalsIgnoreCase("Y")?true:false);
			}	
			
			else if(localName.equalsIgnoreCase("gallery"))
			{
				mMerchantItem.setGallery(mCurrentValue);
			}	
			else if(localName.equalsIgnoreCase("Branch"))
			{
				//add prepared item into array list
				mMerchantList.add(mMerchantItem);
				mMerchantItem = null;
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
