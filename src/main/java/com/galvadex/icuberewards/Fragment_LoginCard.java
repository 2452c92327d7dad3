/*
 * Shows a card-number-and-password form and sends it as a "login_card" request through a
 * LoadDataTask; on success the user is stored locally and the container switches to the profile
 * pager. The task shows a progress dialog, calls LoginFunctions off the UI thread, and maps the
 * response to one of four result codes that choose the dialog or screen that follows. A
 * forgot-password link stacks another screen under this fragment's back-stack name, and the action
 * bar's home button goes through the host activity's back handling.
 */
package com.galvadex.icuberewards;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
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

public class Fragment_LoginCard extends Fragment {

    /**
     * Instance most recently built by newInstance; getFragment returns it, and it is null before
     * the first call.
     */
    private static Fragment_LoginCard mFragment;
    private static final String ARG_SECTION_TITLE = "title";
    public String TAG = this.getClass().toString();
    /**
     * A new request starts only while this is null or FINISHED, so taps during a request are
     * ignored.
     */
    private LoadDataTask mLoadDataTask = null;
    public static final String FRAGMENT_NAME = "Login Using Card";

    public Fragment_LoginCard() {
    }

    public static Fragment_LoginCard newInstance(String title) {
        mFragment = new Fragment_LoginCard();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_card, container, false);

        // FloatLabel wraps an EditText, so both values are read through getEditText().
        final FloatLabel login_card = (FloatLabel) rootView.findViewById(R.id.login_card_no);
        final FloatLabel login_password = (FloatLabel) rootView.findViewById(R.id.login_card_password);
        login_password.getEditText().setTypeface(Typeface.DEFAULT);

        Button login_card_submit = (Button) rootView
                .findViewById(R.id.login_card_submit);
        login_card_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String cardno = login_card.getEditText().getText().toString();
                String password = login_password.getEditText().getText().toString();
                
                if ((mLoadDataTask == null)
                        || (mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED)) {

                    // "abc12" (5 characters) is rejected with a dialog; six or more characters
                    // send the request, and the card number is not checked.
                    if (password.length() < 6) {
                        AlertDialogFragment mAlertDialogFragment = AlertDialogFragment
                                .newInstance(
                                        getStrResource(R.string.title_dlg_err),
                                        getStrResource(R.string.dlg_msg_pass_not_enough));
                        mAlertDialogFragment.show(getActivity()
                                .getSupportFragmentManager(), "error");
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
                        // Each request gets a new task, because an AsyncTask can be executed only
                        // once.
                        mLoadDataTask = new LoadDataTask(getActivity(),
                                jobj);
                        mLoadDataTask.execute();
                    }
                }

            }
        });

        TextView textView = (TextView) rootView
                .findViewById(R.id.login_forgotcardpass);
        textView.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Hides the instance held in Fragment_Login's static field, not this fragment, and
                // names the back-stack entry "Login Using Card".
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .hide(Fragment_Login.getFragment())
                        .addToBackStack(FRAGMENT_NAME)
                        .add(R.id.container,
                                Fragment_LoginForgotPassword.newInstance("Forgot Password"),
                                "Forgot Password")
                        .commit();

            }
        });
        return rootView;
    }

    public String getStrResource(int id) {
        return getActivity().getResources().getString(id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Turns the drawer icon off on this screen; home presses are handled in
        // onOptionsItemSelected.
        Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);
        setHasOptionsMenu(true);
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);   
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();

        ActionBar actionBar = getActivity().getActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        // The title is the argument given to newInstance; getArguments() is null if the fragment
        // was built with the bare constructor.
        actionBar.setTitle(getArguments().getString(ARG_SECTION_TITLE));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden before any menu action is handled, so it does not stay over the
        // next screen.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

        boolean handled;

        final int itemId = item.getItemId();
        switch (itemId) {

        // Home goes to the activity's back handling; the cast requires the host activity to be an
        // Activity_Base.
        case android.R.id.home:
            ((Activity_Base) getActivity()).onBackPressed();

            handled = true;
            break;

        default:

            // Other items fall through to the default handling, which reports them as not handled.
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;

    }

    public static Fragment getFragment() {
        return mFragment;
    }

    // Background task that sends the card login request and stores the logged-in user
    private class LoadDataTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Result codes returned by doInBackground and switched on in onPostExecute.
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
            mProgressDialog = ProgressDialogFragment.newInstance(null,
                    "Loading...");
            // Shown before the worker thread starts and dismissed in onPostExecute.
            mProgressDialog.show(getActivity().getSupportFragmentManager(),
                    "loading");

        }

        @Override
        protected Integer doInBackground(Void... params) {

            mLoginFunctions = new LoginFunctions(mContext);
            // The checks below decide by their order: an empty object means no connection,
            // "error_msg" wins over "success_msg" when both are present, and anything else is an
            // invalid response.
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

                // The parsed user is saved to the local table on the worker thread before success
                // is returned.
                Deals_UserLogin userLoginTable = new Deals_UserLogin(
                        Activity_Base.getDealDb(mContext));
                userLoginTable.userLogin(mLoginFunctions
                        .parseJSONObjectToModal(jObj));

                return SUCCESS_GET_DATA;

            }

            // Other failed cases
            return FAILED_INVALID_RESPONSE;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // If the fragment was detached meanwhile, returns without dismissing the dialog or
            // showing a result.
            if (getActivity() == null)
                return;

            // Unlike the login screen's task, this one leaves any Facebook session as it is.
            mProgressDialog.dismiss();

            switch (result) {
            case FAILED_NO_CONNECTION:

                mAlertDialogFragment = AlertDialogFragment
                        .newInstance(getStrResource(R.string.title_dlg_err),
                                getStrResource(R.string.dlg_msg_no_conn));
                mAlertDialogFragment.show(getActivity()
                        .getSupportFragmentManager(), "error");

                break;

            case FAILED_ERROR_MESSAGE:

                mAlertDialogFragment = AlertDialogFragment.newInstance(
                        getStrResource(R.string.title_dlg_err), mErrorMessage);
                mAlertDialogFragment.show(getActivity()
                        .getSupportFragmentManager(), "error");

                break;

            case FAILED_INVALID_RESPONSE:

                mAlertDialogFragment = AlertDialogFragment
                        .newInstance(
                                getStrResource(R.string.title_dlg_err),
                                getStrResource(R.string.dlg_msg_invalid_response));
                mAlertDialogFragment.show(getActivity()
                        .getSupportFragmentManager(), "error");

                break;

            case SUCCESS_GET_DATA:

                // Uses the login screen's back-stack name, so every entry above the one named
                // "Login", and that entry too, is popped before the profile replaces the
                // container's contents.
                getActivity().getSupportFragmentManager().popBackStack(
                        Fragment_Login.FRAGMENT_NAME,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getActivity()
                        .getSupportFragmentManager()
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
