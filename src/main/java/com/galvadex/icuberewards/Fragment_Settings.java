/*
 * Shows the app's settings screen as a preference fragment built from the app_settings XML
 * resource. onCreate looks up each preference by key, then copies saved values from AppSettings
 * and the login table into the widgets, writes summaries from those values, and attaches listeners
 * last. Each change listener writes the new value back through AppSettings and, for list settings,
 * refreshes its summary. Click listeners swap fragments in the container view or show a dialog. A
 * static field keeps the latest instance built by newInstance, and a language change replaces the
 * screen with a freshly built one.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import galvadex.custom.prefrencefragmentv4.PreferenceFragmentV4;

import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.AppSettings;
import com.galvadex.icuberewards.utils.ClearAllAlertDialogFragment;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;

import java.io.File;

public class Fragment_Settings extends PreferenceFragmentV4
{
	/**
	 * Tag used when a language change puts a new settings fragment in the container, and the
	 * back-stack name used when About is pushed on top.
	 */
	public static final String FRAGMENT_NAME = "Setting";
	
	private PreferenceCategory pref_account_category;
	private Preference pref_account_login;
	private Preference pref_account_logout;
	
	private CheckBoxPreference pref_outlet_nearbyLocation;
	private ListPreference pref_outlet_loadLimit;
	private ListPreference pref_promotion_loadLimit;
	private Preference pref_application_clearAll;
	private CheckBoxPreference pref_application_pushNotification;
	private ListPreference pref_gallery_timeout;
	private ListPreference pref_lang;
	private Preference pref_about;
	
	private static final String ARG_SECTION_TITLE = "title";
	/**
	 * Holds the instance most recently built by newInstance; getFragment returns it. The About
	 * click hides the instance it belongs to.
	 */
	private static Fragment_Settings mFragment;	
	
	/**
	 * Stores the action bar title in the arguments and records the fragment in mFragment; each
	 * call overwrites the previous record.
	 */
	public static Fragment_Settings newInstance(String title)
	{
		mFragment = new Fragment_Settings();		
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		mFragment.setArguments(args);
		return mFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);   
		// The drawer toggle is static and shared; the About screen turns its indicator off, so
		// this screen turns it on.
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(true);			
		setHasOptionsMenu(true);
		// Preferences must be inflated before the findPreference lookups below, which return them
		// by key.
		addPreferencesFromResource(R.xml.app_settings);
		
		/** Find Ref*/
		pref_account_category = (PreferenceCategory) findPreference("settings_account_category");
		pref_account_login = findPreference("settings_account_login");
		pref_account_logout = findPreference("settings_account_logout");		
		pref_outlet_nearbyLocation = (CheckBoxPreference) findPreference("settings_outlet_nearbyLocation");
		pref_outlet_loadLimit = (ListPreference) findPreference("settings_outlet_loadLimit");
		pref_promotion_loadLimit = (ListPreference) findPreference("settings_promotion_loadLimit");
		pref_application_clearAll = findPreference("settings_application_clearAll");
		pref_application_pushNotification = (CheckBoxPreference) findPreference("settings_application_pushNotification");
		pref_gallery_timeout = (ListPreference) findPreference("settings_gallery_timeout");
		pref_about = findPreference("settings_about");
		pref_lang = (ListPreference) findPreference("settings_language");
		
		// Order matters: setSummary reads the values loadSavedPreferences has just set, and
		// listeners are attached only after both.
		loadSavedPreferences();
		setSummary();
		addListeners();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{		
		View view = super.onCreateView(inflater, container, savedInstanceState);
	    // White background, the same as the About screen.
	    view.setBackgroundColor(Color.WHITE);	    
		return view;
	}
	
	private void loadSavedPreferences()
	{
		Deals_UserLogin tbl = new Deals_UserLogin(Activity_Base.getDealDb(getActivity()));
		// Exactly one of login or logout stays in the account category: login state decides which
		// is added and which is removed.
		if(tbl.isUserLogIn())
		{
			pref_account_category.removePreference(pref_account_login);
	        pref_account_category.addPreference(pref_account_logout);	        
		}				
		else
		{
			pref_account_category.addPreference(pref_account_login);
			pref_account_category.removePreference(pref_account_logout);
		}
        
		pref_outlet_nearbyLocation.setChecked(AppSettings.isShowOutletDistance(getActivity()));
		// ListPreference holds string values, so integer settings are converted; a stored outlet
		// limit of 20 is set as "20".
		pref_outlet_loadLimit.setValue(Integer.toString(AppSettings.getOutletPageLimit(getActivity())));
		pref_promotion_loadLimit.setValue(Integer.toString(AppSettings.getPromotionPageLimit(getActivity())));
		pref_application_pushNotification.setChecked(AppSettings.isAllowPushNotification(getActivity()));
		pref_gallery_timeout.setValue(Integer.toString(AppSettings.getGalleryTimeOut(getActivity())));
		// Language is kept as its display name, such as "English", the same string the language
		// listener compares against.
		pref_lang.setValue(AppSettings.getAppLanguage(getActivity()));	
	}
	
	private void setSummary()
	{
		// Each summary format string receives the current value, e.g. "20" for an outlet limit of
		// 20; the change listeners repeat this with the new value.
		pref_outlet_loadLimit.setSummary(String.format(getResources().getString(R.string.sSetting_Outlet_items_summary),pref_outlet_loadLimit.getValue().toString()));
		pref_promotion_loadLimit.setSummary(String.format(getResources().getString(R.string.sSetting_Promo_items_summary),pref_promotion_loadLimit.getValue().toString()));
		pref_application_clearAll.setSummary(getActivity().getResources().getString(R.string.sSetting_app_clear_summary));
		pref_gallery_timeout.setSummary(String.format(getResources().getString(R.string.sSetting_gallery_summary),pref_gallery_timeout.getValue().toString()));
	}
	
	private void addListeners()
	{		
		/** Add Event Listeners */				
		pref_account_login.setOnPreferenceClickListener(new OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {
            	// Swaps the whole container to the login screen; this transaction adds no
            	// back-stack entry.
            	getActivity().getSupportFragmentManager().beginTransaction()
    			.replace(R.id.container, Fragment_Login.newInstance("Login"),"Login")
    			.commit();            	
                // Returning true marks the click as handled.
                return true;
            }
        });		
			
		pref_account_logout.setOnPreferenceClickListener(new OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {		
            	Deals_UserLogin tbl = new Deals_UserLogin(Activity_Base.getDealDb(getActivity()));	           
	            // The login record is cleared first; the saved picture, drawer image and account
	            // entries are then brought in line with the logged-out state.
	            tbl.userLogOut();		
            	/*Clear user profile picture*/            	
            	File file_directory = ImageLoaderSettings.getFileDirectory(
            			getActivity(), 
						ImageLoaderSettings.STORAGE_LOGIN_PROFILE,
						null,
						null,
						null
            			);
				// Removes the saved profile picture before the drawer image is refreshed.
				ImageLoaderSettings.deleteFile(file_directory);
				
            	Fragment_NavigationDrawer.updateProfileImage(getActivity()); 	            
	            // Mirrors the logged-out branch of loadSavedPreferences, so the screen updates
	            // without being rebuilt.
	            pref_account_category.addPreference(pref_account_login);
	            pref_account_category.removePreference(pref_account_logout);
	            Toast.makeText(getActivity(), getResources().getString(R.string.toast_succes_logout),Toast.LENGTH_SHORT).show();
                return true;
            }
        });	
        
		pref_outlet_nearbyLocation.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
		{				
            public boolean onPreferenceChange(Preference preference,Object newValue) 
            {	            	
                // The checkbox supplies a Boolean, read back here through its string form.
                AppSettings.setShowOutletDistance(getActivity(), Boolean.parseBoolean(newValue.toString()));
                // Returning true lets the preference accept and keep the new value.
                return true;
            }			
        });  
		
		pref_outlet_loadLimit.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
		{				
            public boolean onPreferenceChange(Preference preference,Object newValue) 
            {            	
            	// newValue is the chosen entry value as a string; it must parse as an integer, or
            	// parseInt throws NumberFormatException.
            	preference.setSummary(String.format(getResources().getString(R.string.sSetting_Outlet_items_summary),newValue.toString()));
            	AppSettings.setOutletPageLimit(getActivity(), Integer.parseInt(newValue.toString()));
            	return true;
            }
        });
		  
		pref_promotion_loadLimit.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
		{				
            public boolean onPreferenceChange(Preference preference,Object newValue) 
            {           
            	// Same pattern as the outlet limit: summary first, then the parsed limit is saved.
            	preference.setSummary(String.format(getResources().getString(R.string.sSetting_Promo_items_summary),newValue.toString()));
            	AppSettings.setPromotionPageLimit(getActivity(), Integer.parseInt(newValue.toString()));
            	return true;
            }
        });
		
		pref_application_clearAll.setOnPreferenceClickListener(new OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {
            	// Confirmation and any clearing are left to the dialog; this click only shows it.
            	ClearAllAlertDialogFragment clrdialog = ClearAllAlertDialogFragment.newInstance(getActivity());
				clrdialog.show(getActivity().getSupportFragmentManager(), "Clear All Data");	            		
                return true;
            }
        });	
		
		pref_application_pushNotification.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
		{				
            public boolean onPreferenceChange(Preference preference,Object newValue) 
            {
            	// Stores the checkbox state as the push notification setting.
            	AppSettings.setAllowPushNotification(getActivity(), Boolean.parseBoolean(newValue.toString()));
            	return true;
            }
        }); 		
		
		pref_gallery_timeout.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
		{				
            public boolean onPreferenceChange(Preference preference,Object newValue) 
            {            	
            	// The timeout entry must also be an integer string, as with the page limits.
            	preference.setSummary(String.format(getResources().getString(R.string.sSetting_gallery_summary),newValue.toString()));
            	AppSettings.setGalleryTimeOut(getActivity(), Integer.parseInt(newValue.toString()));
            	return true;
            }
        });
		
		pref_lang.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
		{				
            public boolean onPreferenceChange(Preference preference,Object newValue) 
            {            	
            	// Summary is the fixed label followed by the raw display name.
            	preference.setSummary(getResources().getString(R.string.sSetting_lang_summary)+newValue.toString());
            	
            	// Display names map case-insensitively to locale codes: "English" to en, "Bahasa
            	// Malaysia" to ms, and any other value to zh.
            	if(newValue.toString().equalsIgnoreCase("English"))
            	{
            		((App) getActivity().getApplicationContext()).changeLang("en");
                }
            	else if(newValue.toString().equalsIgnoreCase("Bahasa Malaysia"))
            	{
            		((App) getActivity().getApplicationContext()).changeLang("ms");
                }
            	else 
            	{
            		((App) getActivity().getApplicationContext()).changeLang("zh");
                }
            	// Saved as the display name, so loadSavedPreferences can select the same list
            	// entry next time.
            	AppSettings.setAppLanguage(getActivity(), newValue.toString());
            	// Drawer items are rebuilt after the language call.
            	Fragment_NavigationDrawer.refreshNavigationList(getActivity());
            	// A fresh settings fragment replaces this one, so its preferences are inflated
            	// again from resources after the language call; newInstance also points mFragment
            	// at it.
            	FragmentTransaction tr = getFragmentManager().beginTransaction().
						  				replace(R.id.container, Fragment_Settings.newInstance("Setting"), FRAGMENT_NAME);
            	tr.commit();
            	
            	return true;
            }
        });
		
		pref_about.setOnPreferenceClickListener(new OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {            	
            	// About is added over this hidden fragment rather than replacing it, and the
            	// back-stack entry named FRAGMENT_NAME lets Back remove About and show this screen
            	// again.
            	getActivity().getSupportFragmentManager().beginTransaction()                            								
								.hide(Fragment_Settings.this)
								.addToBackStack(FRAGMENT_NAME)
								.add(R.id.container, Fragment_Settings_About.newInstance("About "+getActivity().getResources().getString(R.string.app_name)), "Edit Profile")
								.commit();
                return true;
            }
        });	
	}
	
	/**
	 * Returns the last instance from newInstance, which can differ from the one on screen and is
	 * null before the first call.
	 */
	public static PreferenceFragmentV4 getFragment()
	{
		return mFragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);	
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(true);
		setHasOptionsMenu(true);
		// Hides any soft keyboard still open when this screen appears; getView is non-null here
		// because onCreateView has already run.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// No menu items are inflated; the callback only sets the action bar title from the title
		// argument given to newInstance.
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getArguments().getString(ARG_SECTION_TITLE));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
		// No items of its own; the base class handles every selection.
		return super.onOptionsItemSelected(item);
	}
}
