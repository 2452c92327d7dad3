/*
 * Signs a user in with e-mail and password. The submit button checks the address format and a
 * minimum password length, then builds a JSON request and hands it to a background task. The task
 * sends the request through LoginFunctions and sorts the reply into one of four result codes. On
 * success it stores the parsed user in the local deal database, and the UI thread then clears the
 * login back stack and shows the profile pager. Any failure shows an error dialog.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import galvadex.custom.textview.FloatLabel;

import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.AlertDialogFragment;
import com.galvadex.icuberewards.utils.LoginFunctions;
import com.galvadex.icuberewards.utils.ProgressDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_LoginEmail extends Fragment {

	public String		TAG					= getClass().toString();
	private static final String ARG_SECTION_TITLE			= "title";
	public static final String  FRAGMENT_NAME				= "Login Using Email";
	private LoadDataTask		mLoadDataTask					= null;
	private static Fragment_LoginEmail	mFragment = null;

	/**
	 * The title goes into the arguments bundle so that onCreateOptionsMenu can read it back, and
	 * the bundle survives the system recreating the fragment.
	 */
	public static Fragment_LoginEmail newInstance(String title)
	{
		mFragment = new Fragment_LoginEmail();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		mFragment.setArguments(args);
		return mFragment;
	}

	public Fragment_LoginEmail()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login_email, container, false);
		final FloatLabel login_email = (FloatLabel)rootView.findViewById(R.id.login_email_email);
		final FloatLabel login_password = (FloatLabel)rootView.findViewById(R.id.login_email_password);
		Button login_email_submit = (Button)rootView.findViewById(R.id.login_email_submit);

		login_email_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String email = login_email.getEditText().getText().toString();
				String password = login_password.getEditText().getText().toString();

				// Only one request may be in flight, so a tap while the previous task is pending
				// or running is ignored without feedback. A finished task is replaced because an
				// AsyncTask runs only once.
				if((mLoadDataTask == null)||(mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED))
				{
					// The checks stop at the first failure, so a bad address is reported even when
					// the password is also too short.
					if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) 
					{
						//Call show error dialog fragment
						AlertDialogFragment mAlertDialogFragment = 
								AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err), getStrResource(R.string.dlg_msg_invalid_email));
						mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");			
					}
					else
					{
						// A five-character password such as abc12 is rejected, while abc123 goes
						// on to the request.
						if(password.length() < 6)
						{
							//Call show error dialog fragment
							AlertDialogFragment mAlertDialogFragment = 
									AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err), getStrResource(R.string.dlg_msg_pass_not_enough));
							mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");
						}
						else
						{
							JSONObject mJObj = new JSONObject();

							try {
								// These keys form the body that LoginFunctions.request sends. The
								// reset screen uses the same call with the tag forgotpass_card.
								mJObj.put("tag", "login");
								mJObj.put("email", email);
								mJObj.put("password", password);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Start background thread to load data from net
							mLoadDataTask = new LoadDataTask(getActivity(), mJObj);
							// execute calls onPreExecute here on the UI thread, so the loading
							// dialog is shown before this listener returns.
							mLoadDataTask.execute();
						}
					}
				}
			}
		});

		// Opens the reset screen in place of this e-mail screen and records the step on the back
		// stack, so Back pops it and shows the e-mail screen again.
		TextView login_forgotpass = (TextView)rootView.findViewById(R.id.login_forgotpass);

		// hide keeps this fragment added along with its view, so the typed address is still there
		// after Back pops the reset screen.
		login_forgotpass.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				//Load Fragment_LoginForgotPassword
				getActivity().getSupportFragmentManager()
				.beginTransaction()
				.hide(Fragment_LoginEmail.this)
				.addToBackStack(FRAGMENT_NAME)
				.add(R.id.container, Fragment_LoginForgotPassword.newInstance(Fragment_LoginForgotPassword.FRAGMENT_NAME), Fragment_LoginForgotPassword.FRAGMENT_NAME)
				.commit();
			}
		});

		return rootView;
	}

	/**
	 * This resolves through the host activity, so it works only while the fragment is attached.
	 * The background task also calls it from its worker thread.
	 */
	public String getStrResource(int id)
	{
		return getActivity().getResources().getString(id);
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Disabling the drawer indicator shows the normal Up icon in its place. setHasOptionsMenu
		// is what makes the framework call the two menu callbacks below.
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);
		setHasOptionsMenu(true);

		//Hide Soft Keyboard
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// getView is set by now because onActivityCreated runs after onCreateView has returned.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		// Clearing the menu drops items added by the activity or by other fragments.
		menu.clear();

		ActionBar mActionBar = getActivity().getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setTitle(getArguments().getString(ARG_SECTION_TITLE));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		//Hide Soft Keyboard
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

		// Handle action buttons
		boolean handled;

		switch(item.getItemId()) 
		{
		// The Up tap is handed to the activity's own Back handling.
		case android.R.id.home:

			((Activity_Base)getActivity()).onBackPressed();

			handled = true;      
			break;

		default:
			handled = super.onOptionsItemSelected(item);                    
		}

		return handled;

	}

	/**
	 * Runs the login off the UI thread. The loading dialog appears first, then doInBackground maps
	 * the reply to a result code. onPostExecute, on the UI thread, dismisses the dialog and acts
	 * on that code.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Integer>
	{
		private Context mContext;
		private ProgressDialogFragment mProgressDialog;
		private AlertDialogFragment mAlertDialogFragment;
		private JSONObject	mJObj;
		private String mErrorMessage;
		private LoginFunctions mLoginFunctions;

		private final int FAILED_NO_CONNECTION                = 0;
		private final int FAILED_ERROR_MESSAGE                = 1;
		private final int FAILED_INVALID_RESPONSE             = 2;
		private final int SUCCESS_GET_DATA                    = 3;

		public LoadDataTask(Context context, JSONObject obj)
		{
			mContext = context;
			mJObj = obj;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			//Show Loading Dialog
			mProgressDialog = ProgressDialogFragment.newInstance(null, "Loading...");
			mProgressDialog.show(getActivity().getSupportFragmentManager(), "loading");
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			Integer resultCode;
			
			mLoginFunctions = new LoginFunctions(mContext);
			JSONObject jObj = mLoginFunctions.request(mJObj);
			
			// error_msg is tested before success_msg, so a reply carrying both counts as a
			// failure. An empty reply means no connection, and a non-empty reply with neither key
			// becomes FAILED_INVALID_RESPONSE.
			if(jObj.length() == 0)
			{
				//No Connection
				resultCode = FAILED_NO_CONNECTION;
			}
			else if(jObj.has("error_msg"))
			{
				//Got back error message
				try {
					mErrorMessage = jObj.getString("error_msg");
				} catch(JSONException e) {
					// When error_msg exists but cannot be read as a string, the dialog title text
					// is used as the message.
					mErrorMessage = getStrResource(R.string.title_dlg_err);
				}
				
				resultCode = FAILED_ERROR_MESSAGE;
			}
			else if(jObj.has("success_msg"))
			{
				//Got back success message, parse data into local SQLite DB
				Deals_UserLogin mDeals_UserLogin = 
						new Deals_UserLogin(Activity_Base.getDealDb(mContext));
				
				// The database write happens on the worker thread, before onPostExecute navigates
				// away.
				mDeals_UserLogin.userLogin(mLoginFunctions.parseJSONObjectToModal(jObj));
				resultCode = SUCCESS_GET_DATA;
			}	
			else
			{
				//Unknown Error
				resultCode = FAILED_INVALID_RESPONSE;
			}

			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// A detached fragment has no activity to show dialogs on, so nothing further runs.
			if (getActivity() == null)
				return;

			//Dismiss Loading Dialog
			mProgressDialog.dismiss();

			switch(result)
			{
			case FAILED_NO_CONNECTION:
				mAlertDialogFragment = 
				AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err), getStrResource(R.string.dlg_msg_no_conn));
				mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");
				break;
			case FAILED_ERROR_MESSAGE:
				mAlertDialogFragment = 
				AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err), mErrorMessage);
				mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");
				break;
			case FAILED_INVALID_RESPONSE:
				mAlertDialogFragment = 
						AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err), getStrResource(R.string.dlg_msg_invalid_response));
				mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");
				break;
			case SUCCESS_GET_DATA:
				// The inclusive pop removes the entry named after the login screen and every entry
				// above it. The profile pager then replaces whatever is left in the container,
				// without adding a back stack entry.
				getActivity().getSupportFragmentManager().popBackStack(Fragment_Login.FRAGMENT_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, Viewpager_Profile.newInstance(), "Profile Details").commit();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the instance built most recently by newInstance, or null if none has been built yet.
	 */
	public static Fragment getFragment()
	{
		return mFragment;
	}
}
