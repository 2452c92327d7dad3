/*
 * Sends a forgotten-password request made up of a card number and the nric field. The submit
 * button checks that the card is filled in and the nric has at least 12 characters, then passes a
 * JSON request to a background task. The task sends it through LoginFunctions and reduces the
 * reply to a result code plus a message. On the UI thread it then shows an error dialog, or on
 * success shows the reply's message and steps back. The e-mail login screen pushes this screen
 * onto the back stack above itself.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import galvadex.custom.textview.FloatLabel;

import com.galvadex.icuberewards.utils.AlertDialogFragment;
import com.galvadex.icuberewards.utils.LoginFunctions;
import com.galvadex.icuberewards.utils.ProgressDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_LoginForgotPassword extends Fragment
{

	private static final String ARG_SECTION_TITLE	= "title";
	public static final String FRAGMENT_NAME		= "Forgot Password";

	private LoadDataTask mLoadDataTask				= null;
	/**
	 * Holds the instance most recently built by newInstance, which is the value getFragment
	 * returns.
	 */
	private static Fragment_LoginForgotPassword mFragment = null;

	public static Fragment_LoginForgotPassword newInstance(String title)
	{
		mFragment = new Fragment_LoginForgotPassword();
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		mFragment.setArguments(args);
		return mFragment;
	}

	public Fragment_LoginForgotPassword()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login_forgotpass, container, false);

		final FloatLabel forgot_card = (FloatLabel)rootView.findViewById(R.id.login_forgotpass_card);
		final FloatLabel forgot_ic = (FloatLabel)rootView.findViewById(R.id.login_forgotpass_ic);
		Button forgotpass_submit = (Button)rootView.findViewById(R.id.login_forgotpass_submit);

		forgotpass_submit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) 
			{
				String fcard = forgot_card.getEditText().getText().toString();
				String fic = forgot_ic.getEditText().getText().toString();

				// A tap while an earlier request is pending or running is ignored. A finished task
				// is replaced, because an AsyncTask cannot be executed twice.
				if((mLoadDataTask == null)||(mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED))
				{
					// The checks stop at the first failure, so an empty card number is reported
					// before the nric field is looked at.
					if(fcard.equals(""))
					{
						//Call show error dialog fragment
						AlertDialogFragment mAlertDialogFragment = 
								AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err), getStrResource(R.string.dlg_msg_invalid_cardno));
						mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");
					}
					else
					{
						// Any value shorter than 12 characters fails, so an 11-character entry is
						// rejected and a 12-character one is sent.
						if((fic.equals(""))||(fic.length() < 12))
						{
							//Call show error dialog fragment
							AlertDialogFragment mAlertDialogFragment = 
									AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err), getStrResource(R.string.dlg_msg_invalid_nric));
							mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");
						}
						else
						{
							JSONObject mJObj = new JSONObject();

							try {
								// forgotpass_card selects this action in the same LoginFunctions
								// request call that the e-mail screen uses with the tag login.
								mJObj.put("tag", "forgotpass_card");
								mJObj.put("card_number", fcard);
								mJObj.put("nric", fic);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Start background thread to load data from net
							mLoadDataTask = new LoadDataTask(getActivity(), mJObj);
							// execute runs onPreExecute at once on the UI thread, so the loading
							// dialog is up before the request leaves.
							mLoadDataTask.execute();
						}
					}
				}
			}
		});

		return rootView;
	}

	public String getStrResource(int id)
	{
		return getActivity().getResources().getString(id);
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Replaces the drawer icon with the Up indicator and opts this fragment into the menu
		// callbacks below.
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);
		setHasOptionsMenu(true);

		//Hide Soft Keyboard
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// getView is non-null here because onCreateView has already returned.
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		menu.clear();

		ActionBar mActionBar = getActivity().getActionBar();
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.setDisplayShowTitleEnabled(true);
		// The title comes from a string resource and not from the arguments bundle.
		mActionBar.setTitle(getActivity().getResources().getString(R.string.forgot_passwrd));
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
		// The Up tap is routed to the activity's Back handling.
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
	 * Runs the reset request off the UI thread, in the same order as the e-mail login task. The
	 * difference is that success keeps the reply's text instead of storing any data.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Integer>
	{
		private Context mContext;
		private ProgressDialogFragment mProgressDialog;
		private AlertDialogFragment mAlertDialogFragment;
		private JSONObject	mJObj;
		private String mErrorMessage;
		/**
		 * Set in doInBackground from success_msg and read in onPostExecute for the success dialog.
		 */
		private String mSuccessMessage;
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

			// An empty reply counts as no connection. error_msg is tested before success_msg, so a
			// reply holding both is treated as a failure.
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
					mErrorMessage = getStrResource(R.string.title_dlg_err);
				}

				resultCode = FAILED_ERROR_MESSAGE;
			}
			else if(jObj.has("success_msg"))
			{
				//Got back success message
				try {
					mSuccessMessage = jObj.getString("success_msg");
				} catch(JSONException e) {
					// When success_msg cannot be read as a string, the error title text becomes
					// the message.
					mSuccessMessage = getStrResource(R.string.title_dlg_err);
				}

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
			// Once the fragment is detached, no dialog can be shown, so the method stops here.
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
			// The success dialog is shown through the activity's fragment manager before Back is
			// triggered. This is the only result that leaves this screen.
			case SUCCESS_GET_DATA:

				//Show Success Message
				mAlertDialogFragment = 
				AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_success), mSuccessMessage);
				mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "success");

				//Go back to previous fragment
				// Returns to the screen the reset was opened from (login or e-mail).
				((Activity_Base)getActivity()).onBackPressed();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns the instance built most recently by newInstance, or null before the first call.
	 */
	public static Fragment getFragment()
	{
		return mFragment;
	}
}
