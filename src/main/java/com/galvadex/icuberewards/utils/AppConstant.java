package com.galvadex.icuberewards.utils;

/**
 * Build-time defaults. Interface fields are implicitly static and final, so AppSettings reads them
 * directly as fallbacks when nothing is stored yet.
 */
public interface AppConstant {
	
	public final int PROMOTION_LIST_LIMIT=10;/**Number of item to load in promotions list at one time **/
	public final int MERCHANT_LIST_LIMIT=10;/** Number of item to load in merchants list at one time**/	
	public final boolean MERCHANT_OUTLET_DISTANCE=true;/**Show outlet distance by default**/	

	public final boolean TOGGLE360 = false;
	/**Enable 360 view**/
	public final int DEFAULT_MENU_LOCATION = 0;
	/**Default menu location**/
	public final boolean ALLOW_PUSH_NOTIFICATION = true;
	/**Allow push notifications by default**/
	public final int GALLERY_TIMER_HIDE_ACTIONBAR = 4;
	/**Timer for Gallery, hiding action bar**/

	public final int TIME_UPDATE_LOCATION_HOUR = 0;
	public final int TIME_UPDATE_LOCATION_MINUTE = 15;
	public final int TIME_UPDATE_LOCATION_SECOND = 0;

}
