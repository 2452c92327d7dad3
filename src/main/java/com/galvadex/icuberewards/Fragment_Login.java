/*
 * Shows the login screen and turns each login route into a server request. The email, register and
 * forgot-password buttons hide this fragment and stack another screen over it under the back-stack
 * name "Login". The card form and the Facebook login each build a tagged JSON request, and one
 * LoadDataTask sends it and stores the returned user in the local database. On success it unwinds
 * those stacked screens and shows the profile pager. The Facebook session is kept by a
 * UiLifecycleHelper that this fragment's lifecycle callbacks forward to, and the shared
 * mLoadDataTask field lets only one request run at a time.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.AlertDialogFragment;
import com.galvadex.icuberewards.utils.LoginFunctions;
import com.galvadex.icuberewards.utils.ProgressDialogFragment;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Login extends Fragment {

    /**
     * Holds the instance most recently built by newInstance so other fragments can reach it
     * through getFragment; it is null until newInstance is first called.
     */
    private static Fragment_Login mFragment;
    private static final String ARG_SECTION_TITLE = "title";
    private UiLifecycleHelper uiHelper;
    /**
     * The request in flight, or the last one sent; a new request starts only while this is null or
     * its status is FINISHED, so taps or session events during a request are dropped without any
     * feedback.
     */
    private LoadDataTask mLoadDataTask = null;
    /**
     * Back-stack entry name for every screen opened from here; a successful login pops back
     * through the entry with this name.
     */
    public static final String FRAGMENT_NAME = "Login";

    public Fragment_Login() {
    }

    /**
     * Puts the title in the arguments bundle, which the framework keeps when it recreates the
     * fragment, and records the new instance in the static field.
     */
    public static Fragment_Login newInstance(String title) {
        mFragment = new Fragment_Login();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        mFragment.setArguments(args);
        return mFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        Button login_email = (Button) rootView.findViewById(R.id.login_email);
        login_email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides rather than replaces this fragment, so its view and typed text survive;
                // popping this back-stack entry shows it again.
                getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(Fragment_Login.this)
                    .addToBackStack(Fragment_Login.FRAGMENT_NAME)
                    .add(R.id.container,
                            Fragment_LoginEmail.newInstance("Login Using Email"),
                            "Login Using Email").commit();
            }
        });

        final EditText login_card = (EditText) rootView.findViewById(R.id.login_card_no);
        final EditText login_password = (EditText) rootView.findViewById(R.id.login_card_password);

        Button login_card_button = (Button) rootView.findViewById(R.id.login_card);
        login_card_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String cardno = login_card.getText().toString();
                String password = login_password.getText().toString();

                // While a previous request is pending or running, the click does nothing at all.
                if ((mLoadDataTask == null)
                        || (mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED)) {

                    // Only the password length is checked: "12345" (5 characters) shows the error
                    // dialog and sends nothing, "123456" passes, and the card number is sent as
                    // typed, even when empty.
                    if (password.length() < 6) {
                        AlertDialogFragment mAlertDialogFragment = AlertDialogFragment
                                .newInstance(getStrResource(R.string.title_dlg_err),
                                        getStrResource(R.string.dlg_msg_pass_not_enough));
                        mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");
                    } else {
                        JSONObject jobj = new JSONObject();
                        try {
                            Log.d("On Click", "Trying to put...");
                            jobj.put("tag", "login_card");
                            jobj.put("card_number", cardno);
                            jobj.put("password", password);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The activity context is what LoginFunctions and the database helper
                        // receive inside the task.
                        mLoadDataTask = new LoadDataTask(
                                getActivity(), jobj);
                        mLoadDataTask.execute();
                    }
                }

            }
        });


        Button login_register = (Button) rootView
                .findViewById(R.id.login_register);
        login_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(Fragment_Login.this)
                    .addToBackStack(FRAGMENT_NAME)
                    .add(R.id.container,
                            Fragment_LoginRegister.newInstance("Register"),
                            "Register").commit();
            }
        });

        Button login_forgotcardpass = (Button) rootView.findViewById(R.id.login_forgotcardpass);
        login_forgotcardpass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                .hide(
                        Fragment_Login.this)
                        .addToBackStack(FRAGMENT_NAME)
                        .add(R.id.container,
                                Fragment_LoginForgotPassword.newInstance("Forgot Password"),
                                "Forgot Password").commit();
            }
        });

        // setFragment(this) starts the authorization from this fragment, so its result arrives in
        // onActivityResult below and is passed on to the helper.
        LoginButton authButton = (LoginButton) rootView.findViewById(R.id.login_facebook_auth);
        authButton.setFragment(this);
        // Set permissions
        authButton.setReadPermissions(Arrays.asList("user_birthday", "email", "user_location"));

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback field is set by its initializer before this runs; the helper is created
        // here because the other lifecycle overrides use uiHelper without a null check.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);
    }

    /**
     * Receives each session state change from the helper and hands it on unchanged to
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Needs the fragment to be attached, since getActivity() is null after detach.
     */
    public String getStrResource(int id) {
        return getActivity().getResources().getString(id);
    }

    /**
     * An opened session triggers an asynchronous profile fetch that is sent as an "updateFB"
     * request; a closed session has its cached token cleared; any other state, such as opening,
     * does nothing.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            Log.i("facebook", "Logged in...");
            Request.newMeRequest(session, new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser user, Response response) {
                    // A null user, as when the profile request fails, sends nothing.
                    if (user != null) {
                        Log.d("users", user.toString());

                        // Same single-request guard as the card login; a profile that arrives
                        // while a request runs is dropped.
                        if ((mLoadDataTask == null)
                                || (mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED)) {
                            JSONObject jObj = new JSONObject();
                            try {
                                // Wrapping user.asMap() in a JSONObject lets each optional field
                                // be tested with has; every absent field is sent as an empty
                                // string.
                                JSONObject userJSONObject = new JSONObject(user.asMap());
                                String birthday = userJSONObject.has("birthday") ? userJSONObject.get("birthday").toString() : "";
                                if (!birthday.equalsIgnoreCase("")) {
                                    // MM/DD/YYYY -> YYYY-MM-DD
                                    String[] birthdayArray = birthday.split("/");
                                    // Worked example: "07/04/1990" splits into ["07", "04",
                                    // "1990"], and indexes 2, 0, 1 give "1990-07-04".
                                    birthday = birthdayArray[2] + "-" + birthdayArray[0] + "-" + birthdayArray[1];
                                }
                                jObj.put("tag", "updateFB");
                                jObj.put("email", userJSONObject.has("email") ? userJSONObject.get("email") : "");
                                jObj.put("fbname", userJSONObject.has("name") ? userJSONObject.get("name") : "");
                                jObj.put("gender", userJSONObject.has("gender") ? userJSONObject.get("gender") : "");
                                jObj.put("birthday", birthday);
                                jObj.put("facebookid", userJSONObject.has("id") ? userJSONObject.get("id") : "");
                                // Location is a nested object; only its "name" string is sent, and
                                // a location without a name is sent as "".
                                jObj.put("location", userJSONObject.has("location") &&
                                        userJSONObject.getJSONObject("location").has("name") ? userJSONObject.getJSONObject("location").getString("name") : "");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mLoadDataTask = new LoadDataTask(
                                    getActivity(), jObj);
                            mLoadDataTask.execute();
                        }
                    }
                }
            }).executeAsync();
        } else if (state.isClosed()) {
            Log.i("facebook", "Logged out...");
            // Clears the cached token as well as closing, so a later session cannot reopen from
            // it.
            session.closeAndClearTokenInformation();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what lets the helper finish a Facebook login whose result came back
        // through this fragment.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This screen turns the drawer icon on; the card screen turns it off.
        Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(true);

        setHasOptionsMenu(true);

        // Hides any keyboard left open by the previous screen; getView() is non-null here because
        // onCreateView has already returned.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes items left by other fragments, so this screen shows only its title.
        menu.clear();

        ActionBar actionBar = getActivity().getActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getActivity().getResources().getString(
                R.string.sSetting_accnt_login));

    }

    /**
     * Returns null until newInstance has run.
     */
    public static Fragment getFragment(){
        return mFragment;
    }

    // Background task that sends the login request and stores the logged-in user
    private class LoadDataTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Result codes returned by doInBackground and switched on in onPostExecute; their values
         * matter only to that switch.
         */
        private static final int FAILED_NO_CONNECTION = 0;
        private static final int FAILED_ERROR_MESSAGE = 1;
        private static final int FAILED_INVALID_RESPONSE = 2;
        private static final int SUCCESS_GET_DATA = 3;

        private Context mContext;
        private JSONObject mJObj;
        private AlertDialogFragment mAlertDialogFragment;
        private ProgressDialogFragment mProgressDialog;
        private String mErrorMessage;
        private Deals_UserLogin userLoginTable;
        private LoginFunctions mLoginFunctions;

        public LoadDataTask(Context context, JSONObject jObj) {
            mContext = context;
            mJObj = jObj;
        }

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts and dismissed in onPostExecute.
            mProgressDialog = ProgressDialogFragment.newInstance(null, "Loading...");
            mProgressDialog.show(getActivity().getSupportFragmentManager(), "loading");

        }

        @Override
        protected Integer doInBackground(Void... params) {

            mLoginFunctions = new LoginFunctions(mContext);
            // Runs on the worker thread, and the checks below decide by their order: an empty
            // object means no connection, "error_msg" wins over "success_msg" when both are
            // present, and anything else is an invalid response.
            JSONObject jObj = mLoginFunctions.request(mJObj);

            // No response
            if (jObj.length() == 0) {
                return FAILED_NO_CONNECTION;
            }

            // Server response error
            if (jObj.has("error_msg")) {
                try {
                    mErrorMessage = jObj.getString("error_msg");
                } catch (JSONException e) {
                    // The generic error title then doubles as the dialog message.
                    mErrorMessage = getStrResource(R.string.title_dlg_err);
                }
                return FAILED_ERROR_MESSAGE;
            }

            // Check success_msg for success data retrieval
            if (jObj.has("success_msg")) {

                // The parsed user is written to the local table while still off the UI thread, and
                // only then is success reported.
                userLoginTable = new Deals_UserLogin(
                        Activity_Base.getDealDb(mContext));
                userLoginTable.userLogin(mLoginFunctions.parseJSONObjectToModal(jObj));
                return SUCCESS_GET_DATA;

            }

            // Other failed cases
            return FAILED_INVALID_RESPONSE;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // If the fragment was detached meanwhile, returns without dismissing the dialog or
            // showing any result.
            if (getActivity() == null)
                return;

            mProgressDialog.dismiss();
            
            // Every finished request, card or Facebook, successful or not, closes the active
            // session and clears its token.
            if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
                Session.getActiveSession().closeAndClearTokenInformation();
            }

            switch (result) {
                case FAILED_NO_CONNECTION:

                    mAlertDialogFragment = AlertDialogFragment
                            .newInstance(getStrResource(R.string.title_dlg_err),
                                    getStrResource(R.string.dlg_msg_no_conn));
                    mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");

                    break;

                case FAILED_ERROR_MESSAGE:

                    mAlertDialogFragment = AlertDialogFragment
                            .newInstance(getStrResource(R.string.title_dlg_err),
                                    mErrorMessage);
                    mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");

                    break;

                case FAILED_INVALID_RESPONSE:

                    mAlertDialogFragment = AlertDialogFragment
                            .newInstance(getStrResource(R.string.title_dlg_err),
                                    getStrResource(R.string.dlg_msg_invalid_response));
                    mAlertDialogFragment.show(getActivity().getSupportFragmentManager(), "error");

                    break;

                case SUCCESS_GET_DATA:

                    // Pops every back-stack entry down to and including the one named "Login", so
                    // the screens stacked over the login screen are gone before the profile
                    // replaces the container's contents.
                    getActivity().getSupportFragmentManager().popBackStack(FRAGMENT_NAME,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container,
                                    Viewpager_Profile.newInstance(),
                                    "Profile Details").commit();

                    break;

                // Not reached: doInBackground returns only the four codes above.
                default:

                    break;

            }

        }

    }
}
