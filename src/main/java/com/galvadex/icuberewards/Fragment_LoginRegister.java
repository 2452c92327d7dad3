/*
 * Collects registration details for a rewards card, checks them on the main thread and sends them
 * to the server in the background. When a user is already stored as logged in, the form opens with
 * that user's name, phone and email filled in. Pressing submit validates the fields in a fixed
 * order and stops at the first one that fails, showing its error dialog. If all pass, the fields
 * are sent through LoadDataTask, which stores the returned profile in the local login table. On
 * success it leaves the login screens and shows the profile pager.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import galvadex.custom.textview.FloatLabel;

import com.galvadex.icuberewards.model.Login_UserItem;
import com.galvadex.icuberewards.sqlitedatabase.Deals_UserLogin;
import com.galvadex.icuberewards.utils.AlertDialogFragment;
import com.galvadex.icuberewards.utils.LoginFunctions;
import com.galvadex.icuberewards.utils.ProgressDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_LoginRegister extends Fragment {

    private static final String ARG_SECTION_TITLE = "title";
    public static final String FRAGMENT_NAME = "Register";
    /**
     * Static, so it is shared by every instance: newInstance overwrites it each time and
     * getFragment hands back whichever instance was created last.
     */
    private static Fragment_LoginRegister mFragment = null;
    /**
     * Kept across clicks so a new request is only started when none exists yet or the previous one
     * has reached FINISHED.
     */
    private LoadDataTask mLoadDataTask = null;
    private Spinner country_code;
    private FloatLabel register_addr;

    /**
     * The title is stored in the arguments Bundle rather than a field, so the framework restores
     * it if it recreates the fragment.
     */
    public static Fragment_LoginRegister newInstance(String title) {
        mFragment = new Fragment_LoginRegister();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_TITLE, title);
        mFragment.setArguments(args);

        return mFragment;
    }

    public Fragment_LoginRegister() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_register,
                container, false);
        final FloatLabel register_name = (FloatLabel) rootView.findViewById(R.id.login_register_name);
        final FloatLabel register_ic = (FloatLabel) rootView.findViewById(R.id.login_register_ic);
        final FloatLabel register_handphone = (FloatLabel) rootView.findViewById(R.id.login_register_handphone);
        final FloatLabel register_email = (FloatLabel) rootView.findViewById(R.id.login_register_email);
        final FloatLabel register_introducer_no = (FloatLabel) rootView.findViewById(R.id.login_register_intro_card);
        country_code = (Spinner) rootView.findViewById(R.id.login_register_countrycode);

        register_addr = (FloatLabel) rootView.findViewById(R.id.login_register_address);
        // Lets the address box grow to six lines, since an address can span several lines.
        register_addr.getEditText().setMaxLines(6);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.registration_country_code, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country_code.setAdapter(adapter);

        // When a login record exists, fields the user already gave are filled in; NRIC, address
        // and introducer number stay blank.
        Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(getActivity().getBaseContext()));
        if (userLoginTable.isUserLogIn()) {
            Login_UserItem userItem = userLoginTable.getUserProfile();
            String name = "";
            // An empty stored name falls back to the Facebook name; for example, a record with
            // name "" and a Facebook name shows the Facebook name.
            if (!userItem.getName().equalsIgnoreCase("")) {
                name = userItem.getName();
            } else {
                name = userItem.getFacebookName();
            }
            register_name.getEditText().setText(name);
            register_handphone.getEditText().setText(userItem.getPhoneNumber());
            register_email.getEditText().setText(userItem.getEmail());
        }

        Button register_submit = (Button) rootView.findViewById(R.id.login_register_submit);
        register_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = register_name.getEditText().getText().toString();
                String email = register_email.getEditText().getText().toString();
                String ic = register_ic.getEditText().getText().toString();
                String ccode = country_code.getSelectedItem().toString();
                String handphone = register_handphone.getEditText().getText().toString();
                String introducer_no = register_introducer_no.getEditText().getText().toString();
                String addr = register_addr.getEditText().getText().toString();
                String phone = ccode + "" + handphone;
                AlertDialogFragment mAlertDialogFragment = null;

                // The minimum name length is measured in UTF-8 bytes rather than characters. For
                // example, "Ali" is 3 bytes and is rejected, while two CJK characters are 6 bytes
                // and pass. If encoding throws, the character count is used instead.
                int name_length = 0;
                try {
                    name_length = name.getBytes("UTF-8").length;
                } catch (Exception ex) {
                    name_length = name.length();
                }

                // A click that arrives while a task is still pending or running does nothing, so
                // one submit cannot start two requests.
                if (mLoadDataTask == null
                        || mLoadDataTask.getStatus() == AsyncTask.Status.FINISHED) {

                    // Checks run in this order: name at least 6 bytes, NRIC at least 12
                    // characters, handphone not empty, email matching the platform pattern,
                    // address not empty. Only the first failure is reported. The introducer number
                    // is never checked and may be empty.
                    if (name_length < 6) {
                        mAlertDialogFragment = AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err),
                                getStrResource(R.string.dlg_msg_name_not_enough));
                        mAlertDialogFragment.show(getActivity()
                                        .getSupportFragmentManager(),
                                "error");
                    } else if (ic.length() < 12) {
                        mAlertDialogFragment = AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err),
                                getStrResource(R.string.dlg_msg_nric_not_enough));
                        mAlertDialogFragment.show(getActivity()
                                        .getSupportFragmentManager(),
                                "error");
                    } else if (handphone.equals("")) {
                        mAlertDialogFragment = AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err),
                                getStrResource(R.string.dlg_msg_contactno_required));
                        mAlertDialogFragment.show(getActivity()
                                        .getSupportFragmentManager(),
                                "error");
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        mAlertDialogFragment = AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err),
                                getStrResource(R.string.dlg_msg_invalid_email));
                        mAlertDialogFragment.show(getActivity()
                                        .getSupportFragmentManager(),
                                "error");
                    } else if (addr.equals("")) {
                        mAlertDialogFragment = AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err),
                                getStrResource(R.string.dlg_msg_address_required));
                        mAlertDialogFragment.show(getActivity()
                                        .getSupportFragmentManager(),
                                "error");
                    } else {
                        // The country code and handphone go to the server as separate keys,
                        // "ctcode" and "phone_number". The "tag" key names the request type.
                        JSONObject jObj = new JSONObject();
                        try {
                            jObj.put("tag", "register_card");
                            jObj.put("name", name);
                            jObj.put("email", email);
                            jObj.put("nric", ic);
                            jObj.put("address", addr);
                            jObj.put("ctcode", ccode);
                            jObj.put("phone_number", handphone);
                            jObj.put("introducer_no", introducer_no);
                        } catch (JSONException e) {
                            // A failed put is only logged. The request is still sent with whatever
                            // keys were added before the failure.
                            e.printStackTrace();
                        }
                        //START LOAD DATA
                        mLoadDataTask = new LoadDataTask(getActivity(), jObj);
                        // Runs the task on the platform's default AsyncTask executor. From here
                        // on, the progress dialog and the result dialogs belong to the task.
                        mLoadDataTask.execute();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Reads the string from the host activity, so it needs the fragment to be attached.
     */
    public String getStrResource(int id) {
        return getActivity().getResources().getString(id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Turns off the drawer's hamburger icon so the home button works as "up", which
        // onOptionsItemSelected turns into a back press.
        Fragment_NavigationDrawer.mDrawerToggle.setDrawerIndicatorEnabled(false);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);

        // Hides any keyboard left open by the previous screen once this view is in the window.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes menu items added by the activity or earlier fragments, so this screen shows only
        // a titled action bar.
        menu.clear();

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getActivity().getResources().getString(R.string.btn_register));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden for every menu item before dispatch. Home is handled here as a
        // back press; other items go to the default handler.
        boolean res = false;
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        if (item.getItemId() == android.R.id.home) {
            ((Activity_Base) getActivity()).onBackPressed();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Returns the instance stored by the last newInstance call, or null if none has been created.
     */
    public static Fragment getFragment() {
        return mFragment;
    }

    /**
     * Inner class, so it reaches the fragment's getActivity and getStrResource. The Integer result
     * passes from doInBackground to onPostExecute and is one of the four codes below.
     */
    private class LoadDataTask extends
            AsyncTask<Void, Void, Integer> {
        private final int FAILED_NO_CONNECTION = 0;
        private final int FAILED_ERROR_MESSAGE = 1;
        private final int FAILED_INVALID_RESPONSE = 2;
        private final int SUCCESS_GET_DATA = 3;

        private Context mContext;
        private AlertDialogFragment mAlertDialogFragment;
        private ProgressDialogFragment mProgressDialog;
        private JSONObject mJObj;
        private LoginFunctions mLoginFunctions;
        private String mErrorMessage;

        public LoadDataTask(Context context, JSONObject jObj) {
            super();
            mContext = context;
            mJObj = jObj;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the UI thread before the request starts and dismissed in onPostExecute.
            mProgressDialog = ProgressDialogFragment.newInstance(null, "Loading...");
            mProgressDialog.show(getActivity()
                            .getSupportFragmentManager(),
                    "loading");
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result = SUCCESS_GET_DATA;
            mLoginFunctions = new LoginFunctions(mContext);

            // The reply is read in this order: an empty object means no connection, an "error_msg"
            // key means a server error, and a "success_msg" key means success. Anything else
            // counts as an invalid response.
            JSONObject jObj = mLoginFunctions.request(mJObj);
            if (jObj.length() == 0) {
                result = FAILED_NO_CONNECTION;
            } else if (jObj.has("error_msg")) {
                try {
                    // The server's own text is shown to the user. If it cannot be read as a
                    // string, the generic error title is used instead.
                    mErrorMessage = jObj.getString("error_msg");
                } catch (JSONException e) {
                    mErrorMessage = getStrResource(R.string.title_dlg_err);
                }
                result = FAILED_ERROR_MESSAGE;
            } else {
                if (jObj.has("success_msg")) {
                    Deals_UserLogin userLoginTable = new Deals_UserLogin(Activity_Base.getDealDb(mContext));
                    // The profile is updated when a login record already exists; otherwise the
                    // reply creates a new login record, so the user ends up logged in either way.
                    if (userLoginTable.isUserLogIn()) {
                        userLoginTable.updateUserProfile(mLoginFunctions.parseJSONObjectToModal(jObj));
                    } else {
                        userLoginTable.userLogin(mLoginFunctions.parseJSONObjectToModal(jObj));
                    }
                    result = SUCCESS_GET_DATA;
                } else {
                    result = FAILED_INVALID_RESPONSE;
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // If the fragment is no longer attached, the method returns before touching dialogs or
            // fragment transactions, since those need the activity.
            if (getActivity() == null)
                return;
            mProgressDialog.dismiss();
            switch (result) {
                case FAILED_NO_CONNECTION: {
                    mAlertDialogFragment = AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err),
                            getStrResource(R.string.dlg_msg_no_conn));
                    mAlertDialogFragment.show(getActivity()
                                    .getSupportFragmentManager(),
                            "error");
                }
                break;
                case FAILED_ERROR_MESSAGE: {
                    mAlertDialogFragment = AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err),
                            mErrorMessage);
                    mAlertDialogFragment.show(getActivity()
                                    .getSupportFragmentManager(),
                            "error");
                }
                break;
                case FAILED_INVALID_RESPONSE: {
                    mAlertDialogFragment = AlertDialogFragment.newInstance(getStrResource(R.string.title_dlg_err),
                            getStrResource(R.string.dlg_msg_invalid_response));
                    mAlertDialogFragment.show(getActivity()
                                    .getSupportFragmentManager(),
                            "error");

                }
                break;
                case SUCCESS_GET_DATA:
                    // Pops the back stack down to and including the entry named
                    // Fragment_Login.FRAGMENT_NAME, so back does not return to the login or
                    // register screens. Then the container is replaced with the profile pager.
                    getActivity().getSupportFragmentManager().popBackStack(Fragment_Login.FRAGMENT_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, Viewpager_Profile.newInstance(), "Profile Details").commit();
                    break;
                default:
                    break;
            }
        }
    }
}
