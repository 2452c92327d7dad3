/*
 * Shows a form for editing a user's profile. When the view is created, it asks the server for the
 * profile of the user id passed as an argument and fills the form when the reply arrives. On
 * submit, it checks the input and sends an update request. Both requests run through the inner
 * LoadServerTask stored in mLoadServerTask, and a new one starts only when there is no task yet or
 * the last one has finished, so a fetch and an update never overlap. The task writes each
 * successful reply's profile to the local Deals_UserLogin table. The date picker and the server
 * reply share the birthday through mYear, mMonth and mDay, with the month held as 1 to 12.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import galvadex.custom.textview.FloatLabel;

import com.galvadex.icuberewards.model.Login_UserItem;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.AlertDialogFragment;
import com.galvadex.icuberewards.utils.LoginFunctions;
import com.galvadex.icuberewards.utils.ProgressDialogFragment;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_LoginEditProfile extends Fragment {

	/**
	 * Argument bundle keys, written by newInstance and read back through getArguments for the
	 * action bar title and the uid sent in both requests.
	 */
	private static final String ARG_SECTION_TITLE = "title";
	private static final String ARG_SECTION_USERID = "user_id";
	public static final String FRAGMENT_NAME = "Edit Profile";

	private LoadServerTask mLoadServerTask = null;
	/**
	 * Holds the fragment most recently built by newInstance, which getFragment returns; it stays
	 * null until newInstance has been called.
	 */
	private static Fragment_LoginEditProfile mFragment;

	private FloatLabel editprofile_name;
	private FloatLabel editprofile_email;
	private FloatLabel editprofile_handphone;
	private RadioGroup editprofile_gender;

	private Switch editprofile_change_password_switch;
	private TextView editprofile_birthday;
	private LinearLayout editprofile_password_layout;
	private FloatLabel editprofile_oldPassword;
	private FloatLabel editprofile_newPassword;
	private FloatLabel editprofile_confirmNewPassword;
	private RadioButton editprofile_gender_male;
	private RadioButton editprofile_gender_female;
	/**
	 * Birthday parts, filled either by the date picker or by setUpBirthdayValue from the server
	 * reply; mMonth is 1-based, so one is subtracted before it is handed to DatePickerDialog.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Puts the title and user id into the argument bundle, where onCreateView and
	 * onCreateOptionsMenu read them, and records the new instance in mFragment.
	 */
	public static Fragment_LoginEditProfile newInstance(String title, int user_id) {
		mFragment = new Fragment_LoginEditProfile();

		Bundle args = new Bundle();
		args.putString(ARG_SECTION_TITLE, title);
		args.putInt(ARG_SECTION_USERID, user_id);
		mFragment.setArguments(args);

		return mFragment;
	}

	public Fragment_LoginEditProfile() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.fragment_login_editprofile, container, false);
		// Starts a profile fetch only when no request is pending or running, so recreating the
		// view while a request is in flight does not start a second one.
		if (mLoadServerTask == null
				|| mLoadServerTask.getStatus() == AsyncTask.Status.FINISHED) {
			// The getProfile request carries only the tag and the user id taken from the
			// arguments.
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("tag", "getProfile");
				jObj.put("uid", getArguments().getInt(ARG_SECTION_USERID));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mLoadServerTask = new LoadServerTask(inflater.getContext(), jObj,
					LoadServerTask.GET_PROFILE);
			mLoadServerTask.execute();
		}

		editprofile_name = (FloatLabel)rootView.findViewById(R.id.login_editprofile_name);
		editprofile_email = (FloatLabel)rootView.findViewById(R.id.login_editprofile_email);
		editprofile_handphone = (FloatLabel)rootView.findViewById(R.id.login_editprofile_handphone);
		editprofile_oldPassword = (FloatLabel)rootView.findViewById(R.id.login_editprofile_oldpassword);
		editprofile_newPassword = (FloatLabel)rootView.findViewById(R.id.login_editprofile_newpassword);
		editprofile_confirmNewPassword = (FloatLabel)rootView.findViewById(R.id.login_editprofile_confirmnewpassword);

		editprofile_gender_male = (RadioButton)rootView.findViewById(R.id.login_editprofile_gender_male);
		editprofile_gender_female = (RadioButton)rootView.findViewById(R.id.login_editprofile_gender_female);
		editprofile_gender = (RadioGroup)rootView.findViewById(R.id.login_editprofile_gender);
		editprofile_birthday = (TextView)rootView.findViewById(R.id.login_editprofile_birthday);

		editprofile_password_layout = (LinearLayout)rootView.findViewById(R.id.login_editprofile_password_layout);
		editprofile_change_password_switch = (Switch)rootView.findViewById(R.id.login_editprofile_change_password_switch);
		// Turning the switch off empties the three password fields before hiding them, so the
		// fields start blank when it is turned on again.
		editprofile_change_password_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					editprofile_password_layout.setVisibility(View.VISIBLE);
				}
				else{
					editprofile_oldPassword.getEditText().setText("");
					editprofile_newPassword.getEditText().setText("");
					editprofile_confirmNewPassword.getEditText().setText("");
					editprofile_password_layout.setVisibility(View.GONE);
				}
			}
		});

		Button editprofile_birthday_change = (Button)rootView.findViewById(R.id.login_editprofile_birthday_change);
		editprofile_birthday_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the picker at the stored date; the month is passed 0-based, as
				// DatePickerDialog expects.
				new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear,
										  int dayOfMonth) {
						mYear = year;
						// DatePickerDialog reports months from 0, so one is added to keep mMonth
						// in the 1 to 12 range that setUpBirthdayValue also uses.
						mMonth = monthOfYear+1;
						mDay = dayOfMonth;
						// Each part is left-padded with zeros to a fixed width: year 987 gives
						// "0000987".substring(3) = "0987", and month 3 gives "003".substring(1) =
						// "03". The result has the yyyy-MM-dd form that setUpBirthdayValue splits
						// on "-".
						String display_year = Integer.toString(mYear);
						if(display_year.length() < 4)
							display_year = ("0000" + display_year).substring(display_year.length());
						String display_month = Integer.toString(mMonth);
						if(display_month.length() < 2)
							display_month = ("00" + display_month).substring(display_month.length());
						String display_day = Integer.toString(mDay);
						if(display_day.length() < 2)
							display_day = ("00" + display_day).substring(display_day.length());
						editprofile_birthday.setText(display_year + "-" + display_month + "-" + display_day);
					}
				}, mYear, mMonth-1, mDay).show();
			}
		});

		Button editprofile_submit = (Button)rootView.findViewById(R.id.login_editprofile_submit);
		editprofile_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a fetch or an update is still pending or running.
				if (mLoadServerTask == null
						|| mLoadServerTask.getStatus() == AsyncTask.Status.FINISHED) {
					String name = editprofile_name.getEditText().getText().toString();
					String email = editprofile_email.getEditText().getText().toString();
					String birthday = editprofile_birthday.getText().toString();
					// An empty gender is sent when no gender button is checked.
					int genderId = editprofile_gender.getCheckedRadioButtonId();
					// The label text of the checked button is sent as the gender; GET_PROFILE
					// later compares the reply case-insensitively against "male" and "female".
					String gender = genderId == -1 ? "" : ((RadioButton)rootView.findViewById(genderId)).getText().toString();
					String handphone = editprofile_handphone.getEditText().getText().toString();
					String oldPassword = editprofile_oldPassword.getEditText().getText().toString();
					String newPassword = editprofile_newPassword.getEditText().getText().toString();
					String confirmNewPassword = editprofile_confirmNewPassword.getEditText().getText().toString();
					boolean changePasswordSwitch = editprofile_change_password_switch.isChecked();

					// The name length is counted in UTF-8 bytes, not characters: "Ann" is 3 bytes
					// and fails, while two CJK characters take 6 bytes and pass. Every Java
					// platform must support UTF-8, so the fallback to a character count does not
					// run in practice.
					int nameSize;
					try {
						nameSize = name.getBytes("UTF-8").length;
					} catch (UnsupportedEncodingException e1) {
						nameSize = name.length();
					}
					// The checks run in order and only the first failure is shown: name length,
					// old password, matching new passwords, new password length, then email. The
					// request is sent only when every check passes.
					if(nameSize < 6) {
						AlertDialogFragment mAlertDialogFragment = AlertDialogFragment
								.newInstance(getStrResource(R.string.title_dlg_err), getStrResource(R.string.dlg_msg_name_not_enough));
						mAlertDialogFragment.show(getActivity().getSupportFragmentManager(),
								"error");
					}
					else if(changePasswordSwitch && editprofile_oldPassword.getVisibility() == View.VISIBLE && oldPassword.length() < 6) {
						AlertDialogFragment mAlertDialogFragment = AlertDialogFragment
								.newInstance(getStrResource(R.string.title_dlg_err), getStrResource(R.string.dlg_msg_old_pass_not_match));
						mAlertDialogFragment.show(getActivity().getSupportFragmentManager(),
								"error");
					}
					else if(changePasswordSwitch && !newPassword.equals(confirmNewPassword)) {
						AlertDialogFragment mAlertDialogFragment = AlertDialogFragment
								.newInstance(getStrResource(R.string.title_dlg_err), getStrResource(R.string.dlg_msg_new_pass_not_match));
						mAlertDialogFragment.show(getActivity().getSupportFragmentManager(),
								"error");
					}
					else if(changePasswordSwitch && newPassword.length() < 6) {
						AlertDialogFragment mAlertDialogFragment = AlertDialogFragment
								.newInstance(getStrResource(R.string.title_dlg_err), getStrResource(R.string.dlg_msg_pass_not_enough));
						mAlertDialogFragment.show(getActivity().getSupportFragmentManager(),
								"error");
					}
					else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
						AlertDialogFragment mAlertDialogFragment = AlertDialogFragment
								.newInstance(getStrResource(R.string.title_dlg_err), getStrResource(R.string.dlg_msg_invalid_email));
						mAlertDialogFragment.show(getActivity().getSupportFragmentManager(),
								"error");
					}
					else {
						// The editProfile body always carries every profile field; oldPassword is
						// added under the same visibility rule as its check, and password only
						// while the switch is on.
						JSONObject jObj = new JSONObject();
						try {
							jObj.put("tag", "editProfile");
							jObj.put("uid", getArguments().getInt(ARG_SECTION_USERID));
							jObj.put("name", name);
							jObj.put("email", email);
							jObj.put("birthday", birthday);
							jObj.put("gender", gender);
							jObj.put("phone_number", handphone);
							if(changePasswordSwitch && editprofile_oldPassword.getVisibility() == View.VISIBLE)
								jObj.put("oldPassword", oldPassword);
							if(changePasswordSwitch)
								jObj.put("password", newPassword);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mLoadServerTask = new LoadServerTask(getActivity(), jObj,
								LoadServerTask.UPDATE_PROFILE);
						mLoadServerTask.execute();
					}
				}
			}
		});

		return rootView;
	}

	/**
	 * Resolves the string through the hosting activity, so it works only while the fragment is
	 * attached; the task calls it both in doInBackground and in onPostExecute.
	 */
	public String getStrResource(int id){
		return getActivity().getResources().getString(id);
	}

	@Override
	public void onDestroy() {
		// A running request is cancelled with interruption when the fragment is destroyed;
		// AsyncTask does not call onPostExecute for a cancelled task, so no dialog is shown for
		// it.
		if(mLoadServerTask.getStatus() == AsyncTask.Status.RUNNING)
			mLoadServerTask.cancel(true);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With the drawer indicator off, the home button is handled as "up" in
		// onOptionsItemSelected.
		Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);
		setHasOptionsMenu(true);

		// Hides any soft keyboard left open by the previous screen.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu removes items contributed by other fragments, so only the title taken
		// from the arguments remains.
		menu.clear();
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getArguments().getString(ARG_SECTION_TITLE));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

		// The home button closes this screen through the activity's back handling.
		if (item.getItemId() == android.R.id.home) {
			((Activity_Base) getActivity()).onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static Fragment getFragment() {
		return mFragment;
	}

	private class LoadServerTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Result codes that doInBackground returns and onPostExecute switches on.
		 */
		private final int FAILED_NO_CONNECTION = 0;
		private final int FAILED_ERROR_MESSAGE = 1;
		private final int FAILED_INVALID_RESPONSE = 2;
		private final int SUCCESS_GET_DATA = 3;
		private JSONObject mJObj;
		private Context mContext;
		private LoginFunctions mLoginFunctions;
		private Login_UserItem mUserProfile;
		private ProgressDialogFragment mProgressDialog;
		private AlertDialogFragment mAlertDialogFragment;
		private String mErrorMessage;
		private String mSuccessMessage;
		private int mTask;
		/**
		 * Chooses what onPostExecute does with a successful reply: fill the form, or confirm the
		 * update and go back.
		 */
		public static final int GET_PROFILE = 0;
		public static final int UPDATE_PROFILE = 1;

		//Keeps the request object and which task (get or update profile) to run
		public LoadServerTask(Context context, JSONObject jObj, int task) {
			mContext = context;
			mJObj = jObj;
			mTask = task;
		}

		//Shows the progress dialog before the request starts
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialogFragment.newInstance(null, "Loading...");
			// The dialog is attached to the activity's fragment manager and dismissed in
			// onPostExecute whatever the result.
			mProgressDialog.show(getActivity().getSupportFragmentManager(), "loading");
		}

		//Sends the request and stores the returned profile in the local database
		@Override
		protected Integer doInBackground(Void ... params) {
			mLoginFunctions = new LoginFunctions(mContext);
			JSONObject jObj = mLoginFunctions.request(mJObj);

			// An empty reply object is treated as no connection.
			if (jObj.length() == 0) {
				return FAILED_NO_CONNECTION;
			}
			// error_msg is checked before success_msg, so a reply carrying both counts as a
			// failure.
			if (jObj.has("error_msg")) {
				try {
					mErrorMessage = jObj.getString("error_msg");
				} catch (JSONException e) {
					// If error_msg cannot be read as a string, the generic error title is used as
					// the message.
					mErrorMessage = getStrResource(R.string.title_dlg_err);
				}
				return FAILED_ERROR_MESSAGE;
			}
			if (jObj.has("success_msg")) {
				// Fetch and update replies are both parsed and saved, so the local user table
				// follows the server after either request.
				mUserProfile = mLoginFunctions.parseJSONObjectToModal(jObj);
				try {
					mSuccessMessage = jObj.getString("success_msg");
				} catch (JSONException e) {
					// If success_msg cannot be read, the generic success title is shown as the
					// message.
					mSuccessMessage = getStrResource(R.string.title_dlg_success);
				}

				Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(mContext));
				userLoginTable.updateUserProfile(mUserProfile);
				return SUCCESS_GET_DATA;
			}

			return FAILED_INVALID_RESPONSE;
		}

		//After completing the required task, the UI is updated to reflect
		// the change depending on the result received
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();

			switch(result) {
				case FAILED_NO_CONNECTION:
					mAlertDialogFragment = AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err),
							getStrResource(R.string.dlg_msg_no_conn));
					mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");
					break;
				case FAILED_ERROR_MESSAGE:
					mAlertDialogFragment = AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err),
							mErrorMessage);
					mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");
					break;
				case FAILED_INVALID_RESPONSE:
					mAlertDialogFragment = AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err),
							getStrResource(R.string.dlg_msg_invalid_response));
					mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");
					break;
				case SUCCESS_GET_DATA:
					switch(mTask) {
						case GET_PROFILE:
							String name;
							// When the profile name is empty, the Facebook name is shown instead.
							if(!mUserProfile.getName().equalsIgnoreCase(""))
								name = mUserProfile.getName();
							else
								name = mUserProfile.getFacebookName();
							editprofile_name.getEditText().setText(name);
							editprofile_email.getEditText().setText(mUserProfile.getEmail());
							editprofile_handphone.getEditText().setText(mUserProfile.getPhoneNumber());

							String birthday = mUserProfile.getBirthday();
							// The picker's date is set only from a birthday the server gave.
							if(birthday.length() > 0)
								setUpBirthdayValue(birthday);
							// The text is set even when the birthday is empty, which clears the
							// label; in that case the picker fields keep their earlier values.
							editprofile_birthday.setText(birthday);

							// A gender other than "male" or "female" leaves both buttons as they
							// were.
							if(mUserProfile.getGender().equalsIgnoreCase("male")) {
								editprofile_gender_male.setChecked(true);
							}
							else if(mUserProfile.getGender().equalsIgnoreCase("female")) {
								editprofile_gender_female.setChecked(true);
							}
							// This visibility decides both whether submit checks the old password
							// and whether it sends oldPassword.
							if(mUserProfile.isConsistOldPass()){
								editprofile_oldPassword.setVisibility(View.VISIBLE);
							}
							else{
								editprofile_oldPassword.setVisibility(View.GONE);
							}
							break;
						case UPDATE_PROFILE:
							mAlertDialogFragment = AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_success),
									mSuccessMessage);
							// The success dialog is shown, then the screen is closed through the
							// activity's back handling.
							mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "success");
							((Activity_Base)getActivity()).onBackPressed();
							break;
					}
					break;
			}
		}

		/**
		 * Expects three numeric parts joined by "-": "1990-07-15" sets 1990, 7 and 15, with the
		 * month kept 1-based. Fewer parts or non-numeric text throws.
		 */
		private void setUpBirthdayValue(String birthday) {
			String[] mBirthday = birthday.split("-");
			mYear = Integer.parseInt(mBirthday[0]);
			mMonth = Integer.parseInt(mBirthday[1]);
			mDay = Integer.parseInt(mBirthday[2]);
		}
	}
}
