package com.galvadex.icuberewards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.widget.Toast;

import com.galvadex.icuberewards.sqlitedatabase.Deals_Singeleton;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.ExitAlertDialogFragment;
import com.galvadex.icuberewards.utils.ImageLoaderSettings;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The Base Activity for fragments
 *
 */
public class Activity_Base extends FragmentActivity implements Fragment_NavigationDrawer.NavigationDrawerCallbacks {

	/**
	 * Static so every fragment shares one open database; onDestroy closes it and resets this to
	 * null so the next getDealDb reopens it.
	 */
	private static SQLiteDatabase mDealDb;
	private static ImageLoader mImageLoader;

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private Fragment_NavigationDrawer mNavigationDrawerFragment;

	public final String TAG = getClass().toString();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);

		mNavigationDrawerFragment = (Fragment_NavigationDrawer) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		// Needs the drawer fragment present in activity_base; findFragmentById returning null
		// would crash here.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		// Handles the launch intent once, not again when the system recreates the activity;
		// onNewIntent repeats this for intents delivered while the activity is on top.
		if (savedInstanceState == null)
			setUpPushNotificationDialog(getIntent());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		setUpPushNotificationDialog(intent);
	}

	/**
	 * To show the AlertDialog when push notification is trigger.
	 *
	 * @param intent Intent passed from Activity_Choose
	 */
	private void setUpPushNotificationDialog(Intent intent)
	{
		// Push Notifications
		String mPushNotificationText = intent.getExtras().getString(Activity_Choose.PUSH_NOTIFICATION_TEXT, "");
		// Both values default to empty, so a missing extra falls through to no dialog; getExtras
		// itself must be non-null, as Activity_Choose always supplies extras.
		final String mPushNotificationItemId = intent.getExtras().getString(Activity_Choose.PUSH_NOTIFICATION_ITEM_ID, "");

		// If push notification contains item id and text to display
		if (mPushNotificationItemId.length() > 0 && mPushNotificationText.length() > 0) {

			// With an item id the dialog can open the promotion detail; with text only it just
			// shows an OK dialog.
			AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(this)

					.setTitle(getResources().getString(R.string.title_dialog_push))
					.setMessage(mPushNotificationText)
					.setCancelable(false)
					.setNeutralButton(getResources().getString(R.string.dlg_btn_hide), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
					.setPositiveButton(getResources().getString(R.string.dlg_btn_show), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							// The home fragment is hidden rather than replaced and the detail is
							// added to the back stack, so back returns to it.
							getSupportFragmentManager().beginTransaction()
									.hide(Viewpager_Menu.getFragment())
									.addToBackStack("Home")
									.add(R.id.container,
											Fragment_PromotionDetails.pushMessageInstance(
													getResources().getString(R.string.title_dialog_push),
													"rw_OFF",
													mPushNotificationItemId),
											"Promotion Detail")
									.commit();
						}
					});

			AlertDialog mAlertDialog = mAlertDialogBuilder.create();
			mAlertDialog.show();
		}
		// If push notification text alone
		else if (mPushNotificationText.length() > 0) {

			AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(this)

					.setTitle(getResources().getString(R.string.title_dialog_push))
					.setMessage(mPushNotificationText)
					.setCancelable(false)
					.setNeutralButton(getResources().getString(R.string.dlg_btn_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

			AlertDialog mAlertDialog = mAlertDialogBuilder.create();
			mAlertDialog.show();
		}
	}


	@Override
	public void onNavigationDrawerItemSelected(int position) {

		// Get the base activty fragment manager.
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Pop all the fragment in the back stack first.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Pops synchronously so getFragments below reflects the cleared stack.
        fragmentManager.executePendingTransactions();			// Execute the cached pending transaction
		// Get a list of the fragment that being add to the fragment manager.
		List<Fragment> fragment_list = fragmentManager.getFragments();
		String fragment_name;

        // DO Not continue if it is at top fragment (Aside from Viewpager_Menu since it is not in the back stack)
		if (fragment_list.size() > 1)
        {
            String[] titleArray = getResources().getStringArray(R.array.drawer_menu);

            fragment_name = fragment_list.get(1).getTag();	// Don't get the tag at index 0

            switch (position)
			{
				// Position -1 is the profile entry; skip if profile or login is already showing.
				case -1:
					if (fragment_name.equalsIgnoreCase(Viewpager_Profile.FRAGMENT_NAME) || fragment_name.equalsIgnoreCase("Login"))
						return;
					break;
				case 0:
				case 1:
					// Positions 0 and 1 are the two pages of the same pager; switch tab instead of
					// rebuilding. Position 0 maps to page 1 and position 1 to page 0.
					if (fragment_name.equalsIgnoreCase(titleArray[0]) ||
						fragment_name.equalsIgnoreCase(titleArray[1]))
					{
						if (position == 0)
							Viewpager_Menu.getViewPager().setCurrentItem(1);
						else
							Viewpager_Menu.getViewPager().setCurrentItem(0);
						return;
					}
					break;
				case 2:	// Favourites
					if (fragment_name.equalsIgnoreCase(titleArray[position]))
						return;
					break;
				case 3:	// About
					if (fragment_name.equalsIgnoreCase(titleArray[position]))
						return;
					break;
				case 4:	// Settings
					if (fragment_name.equalsIgnoreCase(titleArray[position]))
						return;
					break;
			}
        }

		// replace existing MenuFragment with new instance.
		FragmentTransaction f_transaction = fragmentManager.beginTransaction();
		Deals_UserLogin deals_userLogin = new Deals_UserLogin(getDealDb(getApplicationContext()));

        // Negative positions mean the profile entry; the destination depends on login state.
        if (position < 0)	// If it's user profile (login status is not determined by position value)
        {
            if (deals_userLogin.isUserLogIn())
                f_transaction.replace(R.id.container, Viewpager_Profile.newInstance(), "Profile Details").commit();
            else
                f_transaction.replace(R.id.container, Fragment_Login.newInstance("Login"), "Login").commit();
        }
        else
        {
            String title = getResources().getStringArray(R.array.drawer_menu)[position];
            switch (position)
            {
                case 0:
                {
					// The last argument is the initial pager page, matching the tab swap above:
					// position 0 opens page 1.
					f_transaction.replace(R.id.container,
                            Viewpager_Menu.newInstance(getResources().getStringArray(R.array.drawer_menu)[1],
                                                        getResources().getStringArray(R.array.drawer_menu)[0], 1), title)
                            .commit();
                    break;
                }
                case 1:
                {
					f_transaction.replace(R.id.container,
									Viewpager_Menu.newInstance(getResources().getStringArray(R.array.drawer_menu)[1],
															getResources().getStringArray(R.array.drawer_menu)[0], 0), title)
								.commit();
					break;
                }
                case 2:	// Favourites
                {
					// Favourites require login; otherwise the login screen replaces the container
					// with a notice.
					if (deals_userLogin.isUserLogIn())
						f_transaction.replace(R.id.container, Fragment_Merchant_Favourite.newInstance(title), title).commit();
					else
					{
						Toast.makeText(this, getResources().getString(R.string.toast_login_required), Toast.LENGTH_SHORT).show();
						f_transaction.replace(R.id.container, Fragment_Login.newInstance("Login"), "Login").commit();
					}
					break;
                }
				case 3:	// About
                {
					// The About page follows the current app language via the lang query
					// parameter.
					String url = "http://app.example/about.php?lang=" + ((App) getApplicationContext()).getLang();
					f_transaction.replace(R.id.container, Fragment_WebView.newInstance(title, url), title).commit();
					break;
                }


                case 4:	// Settings
                {
					f_transaction.replace(R.id.container, Fragment_Settings.newInstance(title), title).commit();
					break;
                }
            }
        }
	}

	/* Singleton - Deals_Database */
	public static SQLiteDatabase getDealDb(Context context) {
		// Lazily opened; reopened after onDestroy clears it.
		if (mDealDb == null) {
			mDealDb = Deals_Singeleton.getInstance(context);
		}
		return mDealDb;
	}
	public static ImageLoader getImageLoader(Context context) {
		// Any earlier ImageLoader setup is destroyed first, since init on an already initialised
		// instance would not apply the new configuration.
		if (mImageLoader == null) {
			/* Init only if ImageLoader is destroyed */
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().destroy();
			}
			ImageLoader.getInstance().init(ImageLoaderSettings.setupImagerLoaderConfiguration(context));
			mImageLoader = ImageLoader.getInstance();
		}
		return mImageLoader;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing here ends the shared database for all holders; the static reference is then
		// cleared so later calls reopen it.
		Deals_Singeleton.close();
		mDealDb = null;
	}


	/**
	 * rewrite the default <strong>onBackPressed()</strong> when press the back button
	 *
	 * <ol>
	 * 	<li>If there are more than 1 fragments in the backstack, the current fragment will be
	 * 			popped out and actionbar back indicator will be disabled
	 * 	<li>If there is only 1 fragment in backstack, that fragment will be popped out and
	 * 			actionbar indicator will be enabled
	 * 	<li>If there is no fragment in the backstack, it will check for the opening of navigation drawer
	 * 	<li>If the navigation drawer is open, it will be closed
	 * 	<li>If the navigation drawer is not open, exit alert dialog
	 * 			will show, asking if user intends to exit
	 * </ol>
	 */
	@Override
	public void onBackPressed()
	{
		FragmentManager fm = getSupportFragmentManager();
		// Back stack depth decides whether the drawer indicator shows: it returns only when the
		// last entry is popped.
		if (fm.getBackStackEntryCount() > 1)
		{
			fm.popBackStack();
			// Disable back indicator
			Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);
		}
		else if (fm.getBackStackEntryCount() == 1)
		{
			fm.popBackStack();
			// Enable back indicator
			Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(true);
		}
		// The following is when the topmost Fragment inside the stack has been popped out
		// and the currently displayed fragment come from the Fragments in Viewpager_Menu.
		else if (fm.getBackStackEntryCount() == 0)
		{
			// With nothing to pop, back first closes an open drawer and only then asks to exit.
			if (Fragment_NavigationDrawer.isDrawerOpen())
			{
				Fragment_NavigationDrawer.closeDrawer();
			}
			else
			{
				ExitAlertDialogFragment exitDialogFragment = ExitAlertDialogFragment.newInstance(this);
				exitDialogFragment.show(getSupportFragmentManager(), "exit");
			}
		}
	}


}
