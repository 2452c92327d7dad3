/*
 * Shows an About screen as a preference fragment built from the app_settings_about XML resource.
 * onCreate inflates the preferences, finds four by key, fills three summaries with the app's
 * version name, version code and package name, then gives the store entry a click listener that
 * opens a download page in an external viewer. While this screen is active the drawer indicator is
 * off, and the home button is handled here as Back.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import galvadex.custom.prefrencefragmentv4.PreferenceFragmentV4;

import com.galvadex.icuberewards.utils.AppFunctions;
import com.galvadex.icuberewards.utils.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Fragment_Settings_About extends PreferenceFragmentV4
{
	/**
	 * Same value as the settings screen's FRAGMENT_NAME.
	 */
	public static final String FRAGMENT_NAME = "Setting";
	private static final String ARG_SECTION_TITLE = "title";
	private static Fragment_Settings_About mFragment;
	
	private Preference pref_about_versionNumber;
	private Preference pref_about_versionCode;
	private Preference pref_about_packageName;
	private Preference pref_about_googlePlay;
	
	/**
	 * Each call replaces mFragment with the new instance and stores the title for the action bar.
	 */
	public static Fragment_Settings_About newInstance(String title)
	{
		mFragment = new Fragment_Settings_About();		
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		mFragment.setArguments(args);
		return mFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);   
		// Turning the shared indicator off makes the home button act as up for this screen.
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);
		setHasOptionsMenu(true);
		addPreferencesFromResource(R.xml.app_settings_about);
		
		/** Find Ref*/
		pref_about_versionNumber = findPreference("settings_about_Version");
		pref_about_versionCode = findPreference("settings_about_VersionCode");
		pref_about_packageName = findPreference("settings_about_PackageName");
		pref_about_googlePlay = findPreference("settings_about_PlayStore");
		
		// Summaries are filled before listeners are attached.
		setSummary();
		addListeners();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{		
		View view = super.onCreateView(inflater, container, savedInstanceState);
	    view.setBackgroundColor(Color.WHITE);	    
		return view;
	}
	
	private void setSummary()
	{
		pref_about_versionNumber.setSummary(AppFunctions.getAppVersionName(getActivity()));
		pref_about_versionCode.setSummary(AppFunctions.getAppVersionCode(getActivity()));
		pref_about_packageName.setSummary(AppFunctions.getAppPackageName(getActivity()));		
	}
	
	private void addListeners()
	{
		/** Add Event Listeners */				
		pref_about_googlePlay.setOnPreferenceClickListener(new OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {
            	List<NameValuePair> parameter = new ArrayList<NameValuePair>();
            	parameter.add(new BasicNameValuePair("id", AppFunctions.getAppPackageName(getActivity())));
            	
            	// Opens the URL built by HttpRequest.setupURL with no parameters in whichever app
            	// handles ACTION_VIEW for it.
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HttpRequest.setupURL("http://app-download.example/qrdownload", null, HttpRequest.HTTP_GET)));
				startActivity(intent);
			
                return true;
            }
        });	
	}
	
	/**
	 * Last instance built by newInstance, or null before any.
	 */
	public static PreferenceFragmentV4 getFragment()
	{
		return mFragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);	
		// Set again once the activity exists, so the indicator stays off.
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);
		setHasOptionsMenu(true);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		// Title comes from newInstance, e.g. "About " followed by the app name when opened from
		// settings.
		actionBar.setTitle(getArguments().getString(ARG_SECTION_TITLE));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{		
		boolean result = true;
		// The keyboard is hidden before any item is handled.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	    
	    switch (item.getItemId())
		{
    		case android.R.id.home :
    			((Activity_Base)getActivity()).onBackPressed();
    			break;
    			
			default:
				result =  super.onOptionsItemSelected(item);
		}
		// True for home, otherwise whatever the base class returns.
		return result;		
		
	}
}
